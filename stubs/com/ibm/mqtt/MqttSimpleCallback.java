/*
 * Stand-in for the IA92 MQTT client's callback (com.ibm.mqtt), which no registry serves.
 */
package com.ibm.mqtt;

public interface MqttSimpleCallback {

	public void connectionLost() throws Exception;

	public void publishArrived(String topicName, byte[] payload, int qos, boolean retained) throws Exception;
}
