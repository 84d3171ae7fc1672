/*
 * Stand-in for the IA92 MQTT client (com.ibm.mqtt), which no registry serves. It hands the work on
 * to Eclipse Paho. The client id is only known at connect, so the Paho client is made there; the
 * connection spec is checked at creation.
 */
package com.ibm.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.internal.NetworkModuleService;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClient implements IMqttClient, MqttCallback {

	private String connSpec;
	private org.eclipse.paho.client.mqttv3.MqttClient client;
	private MqttSimpleCallback handler;

	protected MqttClient(String connSpec) {
		this.connSpec = connSpec;
	}

	public static IMqttClient createMqttClient(String connSpec, MqttPersistence persistence) throws MqttException {
		try {
			NetworkModuleService.validateURI(connSpec);
		} catch (IllegalArgumentException e) {
			throw new MqttException(e);
		}
		return new MqttClient(connSpec);
	}

	public void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException {
		MqttConnectOptions options = new MqttConnectOptions();
		options.setCleanSession(cleanStart);
		options.setKeepAliveInterval(keepAlive);
		try {
			if (client == null) {
				client = new org.eclipse.paho.client.mqttv3.MqttClient(connSpec, clientId, new MemoryPersistence());
				client.setCallback(this);
			}
			client.connect(options);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public void disconnect() throws MqttException {
		try {
			client.disconnect();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public void terminate() {
		if (client == null)
			return;
		try {
			if (client.isConnected())
				client.disconnectForcibly();
			client.close();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			// the client is gone either way
		}
	}

	public void publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException {
		try {
			client.publish(topic, payload, qos, retained);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public void subscribe(String[] topics, int[] qos) throws MqttException {
		try {
			client.subscribe(topics, qos);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public void registerSimpleHandler(MqttSimpleCallback handler) {
		this.handler = handler;
	}

	public void connectionLost(Throwable cause) {
		try {
			if (handler != null)
				handler.connectionLost();
		} catch (Exception e) {
			// the handler's own failure is not the connection's
		}
	}

	public void messageArrived(String topic, MqttMessage message) throws Exception {
		if (handler != null)
			handler.publishArrived(topic, message.getPayload(), message.getQos(), message.isRetained());
	}

	public void deliveryComplete(IMqttDeliveryToken token) {
	}
}
