package com.solroro.cloud.mqttagent;

/**
 * The callbacks an MQTT agent makes to its user.
 */
public interface IMQTTEvent {

	public void generalFail(Exception e);

	public void connected();

	public void failConnect(Exception e);

	public void disconnected();

	public void messagePublished(String msgid);

	public void failPublish(String msgid, Exception e);

	public void topicSubscribed(String topicName, int qos);

	public void failSubscribe(String topicName, Exception e);

	public void messageArrived(String topicName, String payload);
}
