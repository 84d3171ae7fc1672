package ti.cloudpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import java.util.HashMap;

import org.appcelerator.kroll.KrollApplication;
import org.appcelerator.kroll.KrollFunction;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.Log;
import org.json.JSONArray;
import org.json.JSONException;

import com.solroro.cloud.push.CCPushService;
import com.solroro.cloud.push.DeviceTokenCallback;
import com.solroro.cloud.push.PushService;
import com.solroro.cloud.push.PushServiceException;

/**
 * The native side of the script module: its properties start and stop the push service and keep
 * the settings PushService reads, and each kept push message fires the "callback" event.
 */
public class CloudpushModule extends KrollModule {
	private static final String TAG = "CloudpushModule";
	private static final String EVENT_CALLBACK = "callback";

	private Context context;

	public CloudpushModule() {
		super();
		this.context = KrollApplication.getInstance();
		this.context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				deliverPendingMessages();
			}
		}, new IntentFilter(PushService.ACTION_MESSAGE), Context.RECEIVER_NOT_EXPORTED);
	}

	public boolean getEnabled() {
		return CCPushService.getInstance().ifEnabled(this.context);
	}

	public void setEnabled(boolean enabled) {
		if (enabled) {
			try {
				CCPushService.getInstance().startService(this.context);
			} catch (PushServiceException e) {
				throw org.mozilla.javascript.Context.throwAsScriptRuntimeEx(e);
			}
		} else {
			CCPushService.getInstance().stopService(this.context);
		}
	}

	public boolean getShowTrayNotification() {
		return this.getSetting("showTrayNotification");
	}

	public void setShowTrayNotification(boolean value) {
		this.setSetting("showTrayNotification", value);
	}

	public boolean getShowTrayNotificationsWhenFocused() {
		return this.getSetting("showTrayNotificationsWhenFocused");
	}

	public void setShowTrayNotificationsWhenFocused(boolean value) {
		this.setSetting("showTrayNotificationsWhenFocused", value);
	}

	public boolean getFocusAppOnPush() {
		return this.getSetting("focusAppOnPush");
	}

	public void setFocusAppOnPush(boolean value) {
		this.setSetting("focusAppOnPush", value);
	}

	public boolean getShowAppOnTrayClick() {
		return this.getSetting("showAppOnTrayClick");
	}

	public void setShowAppOnTrayClick(boolean value) {
		this.setSetting("showAppOnTrayClick", value);
	}

	public boolean getSingleCallback() {
		return this.getSetting("singleCallback");
	}

	public void setSingleCallback(boolean value) {
		this.setSetting("singleCallback", value);
	}

	private boolean getSetting(String name) {
		return PushService.getSettings(this.context).getBoolean(name, false);
	}

	private void setSetting(String name, boolean value) {
		PushService.getSettings(this.context).edit().putBoolean(name, value).commit();
	}

	/**
	 * args holds the script functions success, called with {deviceToken}, and error, called with
	 * {error}.
	 */
	public void retrieveDeviceToken(HashMap args) {
		final KrollFunction success = (KrollFunction) args.get("success");
		final KrollFunction error = (KrollFunction) args.get("error");
		CCPushService.getInstance().getDeviceTokenAsnyc(this.context, Settings.appKey(), new DeviceTokenCallback() {
			public void receivedDeviceToken(String deviceToken) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("deviceToken", deviceToken);
				if (success != null)
					success.callAsync(data);
			}

			public void failedReceiveDeviceToken(PushServiceException e) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("error", e.getMessage());
				if (error != null)
					error.callAsync(data);
			}
		});
	}

	@Override
	protected void eventListenerAdded(String event) {
		if (EVENT_CALLBACK.equals(event))
			this.deliverPendingMessages();
	}

	/**
	 * Takes the messages PushService kept and fires "callback" with {payload}: once per message,
	 * or for the newest only when singleCallback is true. Without a listener they stay kept.
	 */
	private void deliverPendingMessages() {
		if (!this.hasListeners(EVENT_CALLBACK))
			return;
		SharedPreferences pref = PushService.getSettings(this.context);
		JSONArray messages;
		synchronized (PushService.class) {
			try {
				messages = new JSONArray(pref.getString("pendingMessages", "[]"));
			} catch (JSONException e) {
				Log.e(TAG, "Unable to read the kept messages: " + e);
				return;
			}
			pref.edit().remove("pendingMessages").commit();
		}
		int first = pref.getBoolean("singleCallback", false) ? messages.length() - 1 : 0;
		for (int i = Math.max(first, 0); i < messages.length(); i++) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("payload", messages.optString(i));
			this.fireEvent(EVENT_CALLBACK, data);
		}
	}
}
