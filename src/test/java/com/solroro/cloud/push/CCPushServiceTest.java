package com.solroro.cloud.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solroro.cloud.Coordinator;

@RunWith(RobolectricTestRunner.class)
public class CCPushServiceTest {
	private Coordinator coordinator;
	private Application app;
	private SharedPreferences pref;

	@Before
	public void setUp() throws Exception {
		this.coordinator = new Coordinator(0);
		this.app = RuntimeEnvironment.getApplication();
		this.pref = this.app.getSharedPreferences(PushService.LOG_TAG, Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		this.coordinator.stop();
	}

	/** The token, or the PushServiceException, that getDeviceTokenAsnyc hands its callback. */
	private Object requestToken() throws InterruptedException {
		final BlockingQueue<Object> result = new LinkedBlockingQueue<Object>();
		CCPushService.getInstance().getDeviceTokenAsnyc(this.app, "key1", new DeviceTokenCallback() {
			public void receivedDeviceToken(String deviceToken) {
				result.add(deviceToken);
			}

			public void failedReceiveDeviceToken(PushServiceException e) {
				result.add(e);
			}
		});
		return result.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void tokenIsRequestedOnceThenCached() throws Exception {
		this.coordinator.tokenAnswers.add(new Object[] {200, "{\"device_token\": \"t1\"}"});
		assertEquals("t1", requestToken());
		assertEquals("t1", requestToken());
		assertEquals(1, this.coordinator.tokenRequests);
		assertEquals("t1", this.pref.getString("deviceID", null));
	}

	@Test
	public void badTokenRequestFails() throws Exception {
		this.coordinator.tokenAnswers.add(new Object[] {400, "{\"message\": \"no key\"}"});
		Object result = requestToken();
		assertTrue(result instanceof PushServiceException);
		assertEquals("Invalid token request. Message:no key", ((PushServiceException) result).getMessage());
	}

	@Test
	public void unavailableCoordinatorIsAskedAgainWhileEnabled() throws Exception {
		this.pref.edit().putBoolean("isEnabled", true).commit();
		this.coordinator.tokenAnswers.add(new Object[] {503, "{\"message\": \"busy\", \"retry_after\": 1}"});
		this.coordinator.tokenAnswers.add(new Object[] {200, "{\"device_token\": \"t2\"}"});
		assertEquals("t2", requestToken());
		assertEquals(2, this.coordinator.tokenRequests);
	}

	@Test
	public void startServiceNeedsTokenThenEnablesAndStarts() throws Exception {
		try {
			CCPushService.getInstance().startService(this.app);
			fail("started without a token");
		} catch (PushServiceException e) {
			assertFalse(CCPushService.getInstance().ifEnabled(this.app));
		}
		this.pref.edit().putString("deviceID", "t3").commit();
		CCPushService.getInstance().startService(this.app);
		assertTrue(CCPushService.getInstance().ifEnabled(this.app));
		assertEquals(this.app.getPackageName(), this.pref.getString("appID", null));
		Intent started = shadowOf(this.app).getNextStartedService();
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());
	}
}
