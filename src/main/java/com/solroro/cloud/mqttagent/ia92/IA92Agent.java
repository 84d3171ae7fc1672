package com.solroro.cloud.mqttagent.ia92;

import static com.solroro.cloud.mqttagent.PushConstants.DEFAULT_MQTT_PUBLISH_QOS;
import static com.solroro.cloud.mqttagent.PushConstants.DEFAULT_MQTT_RETAINED_PUBLISH;
import static com.solroro.cloud.mqttagent.PushConstants.DEFAULT_MQTT_SUBSCRIBE_QOS;
import static com.solroro.cloud.mqttagent.PushConstants.MQTT_CLEAN_START;
import static com.solroro.cloud.mqttagent.PushConstants.MQTT_KEEP_ALIVE;

import com.solroro.cloud.mqttagent.IMQTTAgent;
import com.solroro.cloud.mqttagent.IMQTTEvent;
import com.solroro.cloud.mqttagent.MQTTConnectionStatus;
import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttPersistence;
import com.ibm.mqtt.MqttSimpleCallback;

/**
 * MQTT agent built on the IBM IA92 client (com.ibm.mqtt).
 */
public class IA92Agent implements IMQTTAgent, MqttSimpleCallback {
	
	private String mqttHostName;
	private int mqttPort;
	private String clientID;
	private String initTopic;
	private IMQTTEvent mqttEvent;
	
	private MQTTConnectionStatus mqttStatus;
	/**
	 * Shared by all instances and passed as-is to createMqttClient; it is null and nothing in this
	 * class assigns it.
	 */
	private static MqttPersistence MQTT_PERSISTENCE = null;
	private IMqttClient mqttClient;
	
	/**
	 * Deferred requests; connect and disconnect act on them after a successful transition, and
	 * terminate takes precedence over the other.
	 */
	private boolean futureConnect;
	private boolean futureDisconnect;
	private boolean futureTerminate;
	
	/**
	 * Only a client-creation failure escapes, reported to generalFail and rethrown as
	 * IllegalArgumentException; a failed connect or subscribe is only reported, so construction
	 * can finish in Problematic status.
	 */
	public IA92Agent(String mqttHostName, int mqttPort, String clientID, String initTopic, IMQTTEvent mqttEvent) {
		super();
		this.mqttStatus = MQTTConnectionStatus.Disconnect;
		this.mqttClient = null;
		this.futureConnect = false;
		this.futureDisconnect = false;
		this.futureTerminate = false;
		this.mqttHostName = mqttHostName;
		this.mqttPort = mqttPort;
		this.clientID = clientID;
		this.initTopic = initTopic;
		this.mqttEvent = mqttEvent;
		
		String mqttConnSpec = "tcp://" + this.mqttHostName + ":" + this.mqttPort;
		
		try {
			mqttClient = MqttClient.createMqttClient(mqttConnSpec, MQTT_PERSISTENCE);
		} catch (MqttException e) {
			if(mqttEvent != null)
				mqttEvent.generalFail(e);
			throw new IllegalArgumentException("Unable to create the MQTT client for " + mqttConnSpec, e);
		} 
		this.connect();
		mqttClient.registerSimpleHandler(this);
		this.subscribeToTopic(this.initTopic);
	}

	public void connect() {
		// A connect asked for mid-disconnect is only recorded; disconnect replays it once the
		// broker disconnect succeeds.
		if(this.getStatus().equals(MQTTConnectionStatus.Disconnecting)) {
			futureConnect = true;
			return;
		}
		this.setStatus(MQTTConnectionStatus.Connecting);
		try {
			mqttClient.connect(clientID,MQTT_CLEAN_START,MQTT_KEEP_ALIVE);
			this.setStatus(MQTTConnectionStatus.Connected);
			if(mqttEvent != null) {
				mqttEvent.connected();
				// Deferred flags are cleared and replayed only inside this listener check.
				futureConnect = false;
				if(futureTerminate) {
					this.terminate();
				} else if(futureDisconnect) {
					this.disconnect();
				}
			}
		} catch (Exception e) {
			// Any exception, including one from a null client after terminate, leaves status
			// Problematic.
			this.setStatus(MQTTConnectionStatus.Problematic);
			if(mqttEvent != null) {
				mqttEvent.failConnect(e);
			}
		}
	}

	public void disconnect() {
		// A disconnect asked for mid-connect is only recorded; connect replays it after
		// connecting.
		if(this.getStatus().equals(MQTTConnectionStatus.Connecting)) {
			futureDisconnect = true;
			return;
		}
		this.setStatus(MQTTConnectionStatus.Disconnecting);
		try {
			mqttClient.disconnect();
			this.setStatus(MQTTConnectionStatus.Disconnect);
			if(mqttEvent != null) {
				mqttEvent.disconnected();
				futureDisconnect = false;
				if(futureTerminate) {
					this.terminate();
				} else if(futureConnect) {
					this.connect();
				}
			}
		} catch (Exception e) {
			// Disconnect failures are reported through failConnect as well.
			this.setStatus(MQTTConnectionStatus.Problematic);
			if(mqttEvent != null) {
				mqttEvent.failConnect(e);
			}
		}
	}

	public void terminate() {
		// During a transition terminate is only flagged; otherwise the client is terminated and
		// dropped, so later publish or connect calls fail into their catch blocks.
		if(this.getStatus().equals(MQTTConnectionStatus.Connecting)
			|| this.getStatus().equals(MQTTConnectionStatus.Disconnecting)) {
			futureTerminate = true;
		} else {
			mqttClient.terminate();
			mqttClient = null;
			this.setStatus(MQTTConnectionStatus.Disconnect);
		}
	}

	public void publish(String msgid, String topicName, String payload) {
		this.publish(msgid, topicName, payload, DEFAULT_MQTT_RETAINED_PUBLISH);
	}

	public void publish(String msgid, String topicName, String payload, boolean retain) {
		this.publish(msgid, topicName, payload, retain, DEFAULT_MQTT_PUBLISH_QOS);
	}

	public void publish(String msgid, String topicName, String payload, boolean retain, int publishQoS) {
		try {
			// getBytes uses the platform default charset; publishArrived decodes with it too.
			mqttClient.publish(topicName, payload.getBytes(), publishQoS, retain);
			if(mqttEvent != null)
				mqttEvent.messagePublished(msgid);
		} catch (Exception e) {
			if(mqttEvent != null)
				mqttEvent.failPublish(msgid, e);
		}
	}

	/**
	 * For clientID abc this publishes "keepalive" to keepalive/abc with default QoS, not retained.
	 */
	public void sendKeepAlive() {
		String msgid = "keepalive";
		String topicName = "keepalive/" + clientID;
		String payload = "keepalive";
		this.publish(msgid, topicName, payload, false);
	}

	public void subscribeToTopic(String topicName) {
		// One topic per call, at the default QoS of 2.
		int subscribedQoS = DEFAULT_MQTT_SUBSCRIBE_QOS;
		try {
			String topics [] = {topicName};
			int qos[] = {subscribedQoS};
			mqttClient.subscribe(topics, qos);
			if(mqttEvent != null)
				mqttEvent.topicSubscribed(topicName, subscribedQoS);
		} catch (Exception e) {
			if(mqttEvent != null)
				mqttEvent.failSubscribe(topicName, e);
		}
	}

	public void clearSession(String topicName) {
		// An empty retained message clears the retained message on the topic
		String msgid = "clearSession";
		String payload = "";
		// QoS 0 with retain set; the outcome reaches the listener under the msgid clearSession.
		final int MQTT_PUBLISH_QOS_ZERO = 0;
		final boolean retain = true;
		this.publish(msgid, topicName, payload, retain, MQTT_PUBLISH_QOS_ZERO);
	}

	public MQTTConnectionStatus getStatus() {
		return mqttStatus;
	}

	public void setStatus(MQTTConnectionStatus newStatus) {
		this.mqttStatus = newStatus;
	}

	/**
	 * The listener hears disconnected first; a reconnect is tried only if status still reads
	 * Connected, meaning no transition was under way.
	 */
	public void connectionLost() throws Exception {
		if(this.mqttEvent != null)
			this.mqttEvent.disconnected();
		//For Reconnection
		if(this.getStatus().equals(MQTTConnectionStatus.Connected)) {
			this.connect();
		}
	}

	/**
	 * Topic and decoded text are forwarded; qos and retained are dropped.
	 */
	public void publishArrived(String topicName, byte[] payload, int qos,
			boolean retained) {
		if(this.mqttEvent != null)
			this.mqttEvent.messageArrived(topicName, new String(payload));
	}
}
