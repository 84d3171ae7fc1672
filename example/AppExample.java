/*
 * The host's part, played under Robolectric: a Rhino scope with print and require('ti.cloudpush'),
 * the script run in it, then for the given seconds the services the module starts, each new tray
 * notification and each started activity printed.
 *
 *   mvn -q test -Dtest=AppExample [-Dapp=example/app.js] [-Dseconds=20]
 *
 * The coordinator (-Dti.cloudpush.coordinator) defaults to http://127.0.0.1:8080/v1/, the key
 * (-Dti.cloudpush.key) to example-key.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.io.FileReader;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.solroro.cloud.push.PushService;

import ti.cloudpush.CloudpushModulePrototype;

@RunWith(RobolectricTestRunner.class)
public class AppExample {

	@Test
	public void run() throws Exception {
		if (System.getProperty("ti.cloudpush.coordinator") == null)
			System.setProperty("ti.cloudpush.coordinator", "http://127.0.0.1:8080/v1/");
		if (System.getProperty("ti.cloudpush.key") == null)
			System.setProperty("ti.cloudpush.key", "example-key");
		Application app = RuntimeEnvironment.getApplication();

		Context cx = Context.enter();
		cx.setOptimizationLevel(-1);
		final Scriptable scope = cx.initStandardObjects();
		scope.put("print", scope, new BaseFunction() {
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				System.out.println(Context.toString(args[0]));
				return Context.getUndefinedValue();
			}
		});
		scope.put("require", scope, new BaseFunction() {
			public Object call(Context cx, Scriptable s, Scriptable thisObj, Object[] args) {
				new CloudpushModulePrototype();
				return CloudpushModulePrototype.getProxyPrototype().jsConstructor(scope, new Object[0]);
			}
		});
		String script = System.getProperty("app", "example/app.js");
		cx.evaluateReader(scope, new FileReader(script), script, 1, null);

		ServiceController<PushService> service = null;
		NotificationManager notifications = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		int shown = 0;
		long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "20"));
		for (int startId = 1; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started;
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				if (service == null)
					service = Robolectric.buildService(PushService.class).create();
				service.withIntent(started).startCommand(0, startId++);
			}
			List<Notification> all = shadowOf(notifications).getAllNotifications();
			for (; shown < all.size(); shown++) {
				Notification n = all.get(shown);
				System.out.println("tray: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
						+ n.extras.getCharSequence(Notification.EXTRA_TEXT)
						+ (n.contentIntent != null ? " (opens the app)" : ""));
			}
			while ((started = shadowOf(app).getNextStartedActivity()) != null)
				System.out.println("started activity: " + started);
		}
		Context.exit();
	}
}
