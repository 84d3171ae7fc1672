package com.solroro.cloud.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import com.solroro.cloud.Coordinator;
import com.solroro.cloud.Mosquitto;
import com.solroro.cloud.mqttagent.ia92.IA92Agent;
import com.solroro.cloud.mqttagent.ia92.IA92AgentTest;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	@ClassRule
	public static Mosquitto broker = new Mosquitto();
	private Application app;
	private ServiceController<PushService> controller;
	private int startId = 0;

	/** Hands the service the next intent that was sent to it, as Android would. */
	private void feedService() {
		Intent intent = shadowOf(this.app).getNextStartedService();
		this.controller.withIntent(intent).startCommand(0, ++this.startId);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++)
			Thread.sleep(50);
		assertTrue(condition.call());
	}

	private void setAppImportance(int importance) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = this.app.getPackageName();
		process.importance = importance;
		shadowOf((ActivityManager) this.app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	@Test
	public void serviceReceivesPushesUntilStopped() throws Exception {
		Coordinator coordinator = new Coordinator(broker.port);
		this.app = RuntimeEnvironment.getApplication();
		final SharedPreferences pref = PushService.getSettings(this.app);
		pref.edit().putString("deviceID", "tokenS").commit();
		this.controller = Robolectric.buildService(PushService.class).create();
		final ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) this.app.getSystemService(Context.NOTIFICATION_SERVICE));

		CCPushService.getInstance().startService(this.app);
		feedService();
		IA92AgentTest.Events peerEvents = new IA92AgentTest.Events();
		IA92Agent peer = new IA92Agent("127.0.0.1", broker.port, "peer", "keepalive/tokenSCF", peerEvents);
		CCPushService.getInstance().keepaliveService(this.app);
		feedService();
		peerEvents.expect("messageArrived keepalive/tokenSCF keepalive");

		// in the background, a push is kept and shown in the tray
		setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
		peer.publish("m1", "tokenS", "first");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return notifications.size() == 1;
			}
		});
		Notification shown = notifications.getAllNotifications().get(0);
		assertEquals("first", shown.extras.getString(Notification.EXTRA_TEXT));
		assertNotNull(shown.contentIntent);
		assertEquals("[\"first\"]", pref.getString("pendingMessages", null));

		// focused: no tray notification, but focusAppOnPush opens the app
		setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		pref.edit().putBoolean("focusAppOnPush", true).commit();
		peer.publish("m2", "tokenS", "second");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Intent opened = shadowOf(this.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, opened.getAction());
		assertEquals(this.app.getPackageName(), opened.getPackage());
		assertEquals(1, notifications.size());

		pref.edit().putBoolean("showTrayNotificationsWhenFocused", true).commit();
		peer.publish("m3", "tokenS", "third");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return notifications.size() == 2;
			}
		});

		CCPushService.getInstance().stopService(this.app);
		feedService();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(controller.get()).isStoppedBySelf();
			}
		});
		assertFalse(CCPushService.getInstance().ifEnabled(this.app));
		peer.publish("m4", "tokenS", "fourth");
		Thread.sleep(1000);
		assertFalse(pref.getString("pendingMessages", "").contains("fourth"));
		coordinator.stop();
	}
}
