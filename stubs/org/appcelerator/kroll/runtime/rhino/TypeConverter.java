/*
 * Stand-in for the host runtime's script-to-Java conversions (org.appcelerator.kroll.runtime.rhino),
 * which no registry serves.
 */
package org.appcelerator.kroll.runtime.rhino;

import java.util.HashMap;

import org.appcelerator.kroll.KrollFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class TypeConverter {

	public static boolean jsObjectToJavaBoolean(Object value, Scriptable scope) {
		return Context.toBoolean(value);
	}

	/** Functions become KrollFunctions, other script objects HashMaps; other values stay. */
	public static Object jsObjectToJavaObject(Object value, Scriptable scope) {
		if (value instanceof Function)
			return new KrollFunction((Function) value, scope);
		if (value instanceof Scriptable) {
			Scriptable object = (Scriptable) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Object id : object.getIds()) {
				String name = id.toString();
				map.put(name, jsObjectToJavaObject(ScriptableObject.getProperty(object, name), scope));
			}
			return map;
		}
		return value;
	}
}
