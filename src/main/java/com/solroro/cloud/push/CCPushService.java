package com.solroro.cloud.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import com.solroro.cloud.mqttagent.PushConstants;

import ti.cloudpush.Settings;

/**    
 * CCPushService provide the interfaces for Cloud Connector Push Service.
 * CCPushService implements the singleton pattern. To obtain a reference to the singleton
 * instance of CCPushService service, the method getInstance() need to be called. This 
 * mechanism guarantees that there is only one CCPushService object in one process.
 */
public class CCPushService {
	private static final String LOG_TAG = CCPushService.class.getName();
	private static final String LOG_NAME = "PushClient";
	/**
	 * Created lazily on the first getInstance() call.
	 */
	protected static CCPushService instance = null;
	
	protected CCPushService() { } // Protect constructor since it is a singleton
	
	public static CCPushService getInstance() {
		if (instance == null) 
			instance = new CCPushService();
		return instance;
	}
	
	/**
	 * Returns the cached device token, or requests one from the push coordinator
	 * (retrying on failure) and caches it.
	 * 
	 * @param androidContext
	 *            needed to obtain 1) Application Name 2) Device ID
	 * @param appKey
	 *            application key sent to the coordinator
	 * @throws NullPointerException
	 * 			  It will throw the exception when Android Context is NULL.
	 * @return Device token, or null if the service was disabled while retrying
	 */
	private String getDeviceToken(Context androidContext, String appKey) throws PushServiceException {
		if(androidContext == null)
			throw new NullPointerException("Android Context could not be null!");
		
		// The token is cached under "deviceID" in the same preferences file that startService()
		// and ifEnabled() read.
		SharedPreferences pref = androidContext.getSharedPreferences(PushService.LOG_TAG, Context.MODE_PRIVATE);
		String token = pref.getString("deviceID", null);
		
		if (token == null) {
			String deviceID = ((TelephonyManager) androidContext.getSystemService(Context.TELEPHONY_SERVICE))
					.getDeviceId();

			// Detecting if the device does not provide device id
			// Some Android devices return null or empty device id.
			if(deviceID == null || deviceID.equals(""))
				deviceID = "000000000000000";
		
			
			HttpClient httpClient = new DefaultHttpClient();
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(Settings.coordinatorURL() + PushConstants.DEVICE_TOKEN_URL + "?key=" + appKey +
					"&package=" + androidContext.getPackageName() + "&client_id=" + deviceID);
			Map<String, String> phoneStatusMap = PushService.getPhoneStatus(androidContext);
			
			for(String key : phoneStatusMap.keySet()) {
				// Only the phone status values are URL-encoded; keys are appended as-is.
				urlBuilder.append("&" + key + "=" + URLEncoder.encode(phoneStatusMap.get(key)));
			}
			urlBuilder.append("&version=1.1");
			String url = urlBuilder.toString();

			HttpGet request;
			Map<String,Object> requestResult;

			int requestTime = 0;
			do {
				requestTime++;
				// Attempt number, starting at 1, is sent with each request.
				String urlplus = url + "&requesttime=" + requestTime;
				//Create HTTP GET request with parameters
				request = new HttpGet(urlplus);

				requestResult = requestForDeviceToken(httpClient, request);

				boolean valid = requestResult.get("valid").equals(true);
				if (valid)
					token = requestResult.get("token").toString();
				else {
					// Status -1 means the request or response parsing threw.
					int status = (Integer) requestResult.get("status");
					if(status == HttpStatus.SC_SERVICE_UNAVAILABLE) {
						String message = requestResult.get("message").toString();
						int retry_after = -1;
						try {
							// retry_after is -1 when the server omitted it, so the default applies
							// below.
							retry_after = (Integer) requestResult.get("retry_after");
						}
						catch (Exception ex) {
							// no usable retry_after; the default is used below
						}
						// Clamped to 1..1800 s. For example, -1 becomes 5 s and 7200 becomes 1800
						// s.
						if(retry_after <= 0)
							retry_after = PushConstants.REQUEST_RETRY_TIME;
						
						if(retry_after > PushConstants.MAX_REQUEST_RETRY_TIME)
							retry_after = PushConstants.MAX_REQUEST_RETRY_TIME;
						
						String warning_message = "Getting device token failed. StatusCode:" + status +
								", Message:" + message + ". Will try again in " + retry_after + "seconds.";
						LogToSDCard.getInstance().warn(LOG_TAG, LOG_NAME, warning_message);
						boolean enabled;
						try {
							// In milliseconds. The maximum is 1800 * 1000 = 1,800,000, which fits
							// in an int.
							Thread.sleep(retry_after * 1000);
							// Re-checked after sleeping. If push was disabled meanwhile, give up
							// with null and cache nothing.
							enabled = ifEnabled(androidContext);
						}
						catch (InterruptedException e) {
							throw new PushServiceException("Sleep Exception" , e);
						}
						if(!enabled)
							return null;
					}
					else if(status == HttpStatus.SC_BAD_REQUEST) {
						String message = requestResult.get("message").toString();
						String error_message = "Invalid token request. Message:" + message;
						LogToSDCard.getInstance().error(LOG_TAG, LOG_NAME, error_message);
						throw new PushServiceException(error_message);
					}
					else if(status == -1) {
						String error_message = "Invalid token request";
						Exception exception = (Exception) requestResult.get("exception");
						LogToSDCard.getInstance().error(LOG_TAG, LOG_NAME, error_message, exception);
						throw new PushServiceException(error_message, exception);
					}
					else {
						String data = requestResult.get("data").toString();
						String warning_message = "Getting device token failed. StatusCode:" + status +
								", Raw Data:" + data + ". Will try again in " + PushConstants.REQUEST_RETRY_TIME + "seconds.";
						LogToSDCard.getInstance().warn(LOG_TAG, LOG_NAME, warning_message);
						boolean enabled;
						try {
							Thread.sleep(PushConstants.REQUEST_RETRY_TIME * 1000);
							enabled = ifEnabled(androidContext);
						}
						catch (InterruptedException e) {
							throw new PushServiceException("Sleep Exception" , e);
						}
						if(!enabled)
							return null;
					}
				}
			}
			while (token == null && requestTime < PushConstants.MAX_REQUEST_TIME);
		
			if(token != null) { // save the token to the shared preferences
				SharedPreferences.Editor editor = androidContext
						.getSharedPreferences(PushService.LOG_TAG, Context.MODE_PRIVATE).edit();
				
				editor.putString("deviceID", token);
				// commit() writes synchronously, so the token is stored before it is returned.
				editor.commit();
			}
			else {
				// Every attempt failed without an error that ends the loop early.
				String error_message = "Invalid token request. Max retry time reaches.";
				LogToSDCard.getInstance().error(LOG_TAG, LOG_NAME, error_message);
				throw new PushServiceException(error_message);
			}
		}
		return token;
	}
	
	/**
	 * getDeviceToken can block for long sleeps, so it runs on a new thread per call. Callbacks are
	 * invoked on that thread. A null or empty token invokes neither callback.
	 */
	public void getDeviceTokenAsnyc(final Context androidContext, final String appKey, final DeviceTokenCallback callback) {
		if (androidContext == null)
			throw new NullPointerException("Android Context could not be null!");
		
		if (callback == null)
			throw new NullPointerException("DeviceTokenCallback could not be null!");
		
		Runnable getDeviceTokenThread =  new Runnable(){

			@Override
			public void run() {
				try {
					String deviceToken = getDeviceToken(androidContext, appKey);
					if (deviceToken == null || "".equals(deviceToken)) {
						LogToSDCard.getInstance().warn(LOG_TAG, LOG_NAME, "Device Token is null.");
						return;
					}
					callback.receivedDeviceToken(deviceToken);
				}
				catch (PushServiceException e) {
					callback.failedReceiveDeviceToken(e);
				}
			}
		};
		Thread thread = new Thread(getDeviceTokenThread);
		thread.start();
	}
	
	public boolean ifEnabled(Context androidContext) {
		if (androidContext == null)
			throw new NullPointerException("Android Context could not be null!");
		
		SharedPreferences settings = androidContext.getSharedPreferences(PushService.LOG_TAG, Context.MODE_PRIVATE);
		// Defaults to false when the flag was never stored.
		return settings.getBoolean("isEnabled", false);
	}
	
	/**
	 * Start push service, allow receive push notifications.
	 * 
	 * @param androidContext Android Context
	 * @throws NullPointerException It will throw the exception when Android Context is NULL. 
	 * @throws PushServiceException It will throw the exception when no device token is stored.
	 * 
	 */
	
	public void startService(Context androidContext) throws PushServiceException {
		if(androidContext == null)
			throw new NullPointerException("Android Context could not be null!");
		
		SharedPreferences settings = androidContext.getSharedPreferences(PushService.LOG_TAG, Context.MODE_PRIVATE);
		String token = settings.getString("deviceID", null);

		// Requires a token already cached by getDeviceToken.
		if(token == null || "".equals(token.trim()))
			throw new PushServiceException("Unable to start push service: no device token.");
		
		LogToSDCard.getInstance().debug(LOG_NAME, "Call PushService start.");

		String packageName = androidContext.getPackageName();
		SharedPreferences.Editor editor = androidContext
				.getSharedPreferences(PushService.LOG_TAG, Context.MODE_PRIVATE).edit();
		
		// The package name is stored as appID before the service starts.
		editor.putString("appID", packageName);
		editor.commit();
		
		PushService.actionStart(androidContext);
	}
	
	/**
	 * Stop push service, stop receiving push notifications.
	 * 
	 * @param androidContext Android Context
	 * 
	 */
	public void stopService(Context androidContext) {
		LogToSDCard.getInstance().debug(LOG_NAME, "Call PushService stop.");
		PushService.actionStop(androidContext);
	}
	
	public void keepaliveService(Context androidContext) {
		PushService.actionPing(androidContext);
	}
	
	/**
	 * Executes the device token request and collects the outcome
	 * ("valid", "status" and "token", "message", "retry_after", "data" or "exception").
	 */

	private static Map<String,Object> requestForDeviceToken(HttpClient httpClient, HttpGet request) {
		// Never throws. The map always has "valid" and "status". A 200 response without
		// device_token parses with an error and comes back as status -1.
		Map<String,Object> result = new HashMap<String,Object>();

		try {
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			InputStream is = response.getEntity().getContent();
			String res = PushService.convertStreamToString(is);

			if (statusCode == HttpStatus.SC_OK) {
				String token = new JSONObject(res).getString("device_token");
				result.put("valid", true);
				result.put("status", HttpStatus.SC_OK);
				result.put("token", token);
			} 
			else if (statusCode == HttpStatus.SC_BAD_REQUEST) {
				String message = new JSONObject(res).getString("message");
				result.put("valid", false);
				result.put("status", HttpStatus.SC_BAD_REQUEST);
				result.put("message", message);
			}
			else if (statusCode == HttpStatus.SC_SERVICE_UNAVAILABLE) {
				JSONObject json = new JSONObject(res);
				String message = json.getString("message");
				// Missing retry_after is returned as -1.
				int retry_after = json.optInt("retry_after", -1);
				result.put("valid", false);
				result.put("status", HttpStatus.SC_SERVICE_UNAVAILABLE);
				result.put("message", message);
				result.put("retry_after", retry_after);
			}
			else {
				result.put("valid", false);				
				result.put("status", statusCode);
				result.put("data", res);
			}
		} catch (Exception ex) {
			Log.e(LOG_TAG,"Failed to request device token.", ex);
			result.put("valid", false);
			result.put("status", -1);
			result.put("exception", ex);
		}

		return result;
	}
}
