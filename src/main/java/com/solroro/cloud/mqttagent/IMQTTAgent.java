package com.solroro.cloud.mqttagent;

/**
 * The operations an MQTT agent offers; the outcome of each is reported through IMQTTEvent.
 */
public interface IMQTTAgent {

	public void connect();

	public void disconnect();

	public void terminate();

	public void publish(String msgid, String topicName, String payload);

	public void publish(String msgid, String topicName, String payload, boolean retain);

	public void publish(String msgid, String topicName, String payload, boolean retain, int publishQoS);

	public void sendKeepAlive();

	public void subscribeToTopic(String topicName);

	public void clearSession(String topicName);

	public MQTTConnectionStatus getStatus();

	public void setStatus(MQTTConnectionStatus newStatus);
}
