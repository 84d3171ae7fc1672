package com.solroro.cloud.mqttagent;

public enum MQTTConnectionStatus {
	Disconnect, Connecting, Connected, Disconnecting, Problematic
}
