package com.solroro.cloud.push;

/**
 * Receives the outcome of CCPushService.getDeviceTokenAsnyc.
 */
public interface DeviceTokenCallback {

	public void receivedDeviceToken(String deviceToken);

	public void failedReceiveDeviceToken(PushServiceException e);
}
