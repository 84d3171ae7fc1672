/*
 * Stand-in for the IA92 MQTT client's persistence type (com.ibm.mqtt), which no registry serves.
 * Only null is passed for it; the Paho client behind MqttClient keeps its state in memory.
 */
package com.ibm.mqtt;

public interface MqttPersistence {
}
