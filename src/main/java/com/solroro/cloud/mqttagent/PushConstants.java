/*
 * Shared settings for the push client: coordinator endpoint paths, MQTT session options, and the
 * limits on device-token request attempts and retry delays.
 */
package com.solroro.cloud.mqttagent;

public class PushConstants {
	
	public static final String COORDINATOR_URL = 
		"https://push-coordinator.cloud.solroro.com/v1/";
	
	public static final String DEVICE_TOKEN_URL = "push_notification/device_token.json";

	public static final String HOST_URL = "push_notification/host.json";
	
	public static final String BROKER_CLIENTID_SUFFIX = "CF";
	
	/**
	 * Keep-alive interval in seconds: 60 * 15 = 900.
	 */
	public static final short MQTT_KEEP_ALIVE = 60 * 15;// 15 minutes
	
	public static final int MAX_REQUEST_TIME = 5;
	
	public static final int REQUEST_RETRY_TIME = 5;
	
	/**
	 * Upper bound in seconds on a retry delay: 30 * 60 = 1800.
	 */
	public static final int MAX_REQUEST_RETRY_TIME = 30 * 60; // 30 minutes
	
	public static final int DEFAULT_MQTT_PUBLISH_QOS = 2;
	
	public static final int DEFAULT_MQTT_SUBSCRIBE_QOS = 2;
	
	public static final boolean DEFAULT_MQTT_RETAINED_PUBLISH = false;
	
	public static final boolean MQTT_CLEAN_START = false;

}
