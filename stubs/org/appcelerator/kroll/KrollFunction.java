/*
 * Stand-in for the host runtime's handle on a script function (org.appcelerator.kroll), which no
 * registry serves: Java code calls the function with a HashMap, and it runs on the main looper.
 */
package org.appcelerator.kroll;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class KrollFunction {
	private Function function;
	private Scriptable thisObj;

	public KrollFunction(Function function, Scriptable thisObj) {
		this.function = function;
		this.thisObj = thisObj;
	}

	public void callAsync(final HashMap data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Context cx = Context.enter();
				try {
					Scriptable scope = ScriptableObject.getTopLevelScope(function);
					Scriptable object = cx.newObject(scope);
					for (Object key : data.keySet())
						object.put(key.toString(), object, Context.javaToJS(data.get(key), scope));
					function.call(cx, scope, thisObj, new Object[] { object });
				} finally {
					Context.exit();
				}
			}
		});
	}
}
