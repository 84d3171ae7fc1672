package ti.cloudpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solroro.cloud.Coordinator;
import com.solroro.cloud.push.PushService;

/**
 * Script code reaching the module through CloudpushModulePrototype, as the host joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudpushModuleTest {
	private Application app;
	private SharedPreferences pref;
	private Context cx;
	private Scriptable scope;

	@Before
	public void setUp() {
		this.app = RuntimeEnvironment.getApplication();
		this.pref = PushService.getSettings(this.app);
		this.cx = Context.enter();
		this.cx.setOptimizationLevel(-1);
		this.scope = this.cx.initStandardObjects();
		CloudpushModulePrototype.dispose();
		new CloudpushModulePrototype();
		this.scope.put("CloudPush", this.scope,
				CloudpushModulePrototype.getProxyPrototype().jsConstructor(this.scope, new Object[0]));
	}

	@After
	public void tearDown() {
		Context.exit();
	}

	private String run(String script) {
		return Context.toString(this.cx.evaluateString(this.scope, script, "test", 1, null));
	}

	/** Runs the main looper, where script callbacks run, until the script expression is true. */
	private void waitFor(String script) throws InterruptedException {
		for (int i = 0; i < 200 && !run(script).equals("true"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("true", run(script));
	}

	@Test
	public void propertiesAndMethodsAgreeAndReachPushPreferences() {
		assertEquals("true", run("CloudPush.showTrayNotification"));
		assertEquals("false", run("CloudPush.setShowTrayNotification(false); CloudPush.showTrayNotification"));
		assertFalse(this.pref.getBoolean("showTrayNotification", true));
		assertEquals("true", run("CloudPush.singleCallback = true; CloudPush.getSingleCallback()"));
		assertTrue(this.pref.getBoolean("singleCallback", false));

		this.pref.edit().putString("deviceID", "t1").commit();
		assertEquals("true", run("CloudPush.enabled = true; CloudPush.getEnabled()"));
		assertEquals(PushService.class.getName(),
				shadowOf(this.app).getNextStartedService().getComponent().getClassName());
		assertEquals("false", run("CloudPush.setEnabled(false); CloudPush.enabled"));
	}

	@Test
	public void badCallsThrowScriptErrors() {
		String[] calls = {"CloudPush.setEnabled('yes')", "CloudPush.setFocusAppOnPush()",
				"CloudPush.retrieveDeviceToken('yes')", "CloudPush.enabled = true"};
		for (String call : calls)
			assertEquals(call, "error", run("try { " + call + "; 'none' } catch (e) { 'error' }"));
		assertEquals("false", run("CloudPush.enabled"));
	}

	@Test
	public void retrieveDeviceTokenAnswersThroughScriptFunctions() throws Exception {
		Coordinator coordinator = new Coordinator(0);
		coordinator.tokenAnswers.add(new Object[] {400, "{\"message\": \"no key\"}"});
		coordinator.tokenAnswers.add(new Object[] {200, "{\"device_token\": \"t2\"}"});
		String call = "CloudPush.retrieveDeviceToken({success: function (e) { result = e.deviceToken; },"
				+ " error: function (e) { result = e.error; }});";
		run("var result = null;" + call);
		waitFor("result == 'Invalid token request. Message:no key'");
		run(call);
		waitFor("result == 't2'");
		coordinator.stop();
	}

	@Test
	public void keptMessagesFireCallback() throws Exception {
		PushService service = Robolectric.buildService(PushService.class).create().get();
		service.messageArrived("t", "a");
		service.messageArrived("t", "b");
		run("var got = []; CloudPush.addEventListener('callback', function (e) { got.push(e.payload); });");
		waitFor("got.join() == 'a,b'");

		run("CloudPush.singleCallback = true");
		service.messageArrived("t", "c");
		service.messageArrived("t", "d");
		waitFor("got.join() == 'a,b,d'");
	}
}
