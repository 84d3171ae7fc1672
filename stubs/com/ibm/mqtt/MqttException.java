/*
 * Stand-in for the IA92 MQTT client's exception (com.ibm.mqtt), which no registry serves.
 */
package com.ibm.mqtt;

public class MqttException extends Exception {

	public MqttException(Throwable cause) {
		super(cause);
	}
}
