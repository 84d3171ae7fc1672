/*
 * Stand-in for the IA92 MQTT client interface (com.ibm.mqtt), which no registry serves: only the
 * members IA92Agent calls. MqttClient implements it on Eclipse Paho.
 */
package com.ibm.mqtt;

public interface IMqttClient {

	public void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException;

	public void disconnect() throws MqttException;

	public void terminate();

	public void publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException;

	public void subscribe(String[] topics, int[] qos) throws MqttException;

	public void registerSimpleHandler(MqttSimpleCallback handler);
}
