/*
 * Connects the JavaScript runtime (Rhino) to a Java `CloudpushModule` object. Script method calls
 * come in through `execIdCall` as numeric ids. `findPrototypeId` and `initPrototypeId` turn method
 * names into those ids. Each `exec` wrapper gets the Java proxy from the receiver, checks its
 * arguments, converts them and calls the proxy, rethrowing any failure as a script exception.
 * Property reads and writes for the six flags go through `findInstanceIdInfo`,
 * `getInstanceIdValue` and `setInstanceIdValue` to the `getter_`/`setter_` pairs. The static
 * `cloudpushModulePrototype` field holds one shared prototype that later instances chain to
 * through `getPrototype` until `dispose` clears it.
 */
package ti.cloudpush;

import java.util.HashMap;

import org.appcelerator.kroll.KrollModulePrototype;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class CloudpushModulePrototype extends KrollModulePrototype {
	private static final String TAG = "CloudpushModulePrototype";
	/**
	 * Shared prototype object: the first instance whose exact class is this one stores itself
	 * here, and every other instance returns it from `getPrototype`.
	 */
	private static CloudpushModulePrototype cloudpushModulePrototype;
	private static final String CLASS_TAG = "CloudpushModule";
	private static final boolean DBG = TiConfig.LOGD;
	/**
	 * Must equal the highest instance id (`Id_singleCallback` = 6); `MAX_PROTOTYPE_ID` must equal
	 * the highest method id (`Id_setShowAppOnTrayClick` = 14). Raise both when adding ids.
	 */
	public static final int MAX_INSTANCE_ID = 6;
	public static final int MAX_PROTOTYPE_ID = 14;
	
	/**
	 * Returns null before the first instance is built or after `dispose`.
	 */
	public static CloudpushModulePrototype getProxyPrototype() {
		return cloudpushModulePrototype;
	}
	
	/**
	 * After this, the next instance of this exact class registers itself again as the shared
	 * prototype.
	 */
	public static void dispose() {
		cloudpushModulePrototype = null;
	}

	public CloudpushModulePrototype() {
		// The exact-class check keeps subclass instances from registering; only the first
		// qualifying instance is kept, and later ones leave the field unchanged.
		if (cloudpushModulePrototype == null && this.getClass().equals(CloudpushModulePrototype.class)) {
			cloudpushModulePrototype = this;
		}
		this.isModule = true;
	}

	/**
	 * Builds a two-step chain: an ordinary instance, then the shared instance, then the generic
	 * module prototype. If `dispose` has run, ordinary instances return null here.
	 */
	public Scriptable getPrototype() {
		if (this == cloudpushModulePrototype) {
			return KrollModulePrototype.getProxyPrototype();
		}
		return cloudpushModulePrototype;
	}

	protected Class<? extends Proxy> getParent() {
		return KrollModulePrototype.class;
	}

	protected KrollProxySupport createProxy(String className, Object[] creationArgs) {
		// Creates the Java-side `CloudpushModule` bound to this script object, passing the
		// creation arguments through unchanged.
		return KrollProxy.createProxy(CloudpushModule.class, getRhinoObject(), creationArgs, className);
	}



	/**
	 * Setter wrapper, and the pattern the other five boolean setters repeat. The receiver must be
	 * a `Proxy` wrapping a `CloudpushModule`. Exactly a Boolean is accepted: a JS number or string
	 * is rejected before conversion. Extra arguments are ignored.
	 */
	public void setFocusAppOnPush(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) Log.d(TAG, "setFocusAppOnPush()");
		try {
			// The cast runs before the argument-count check, so a wrong receiver fails with a
			// class-cast error even when no arguments were given.
			CloudpushModule internalProxy = (CloudpushModule) ((Proxy) thisObj).getProxy();
			if (args.length < 1) {
				throw new IllegalArgumentException("setFocusAppOnPush: Invalid number of arguments. Expected 1 but got " + args.length);
			}
		if (!(args[0] instanceof Boolean)) {
			String message = "Invalid value, expected type Boolean, got: " + args[0];
			Log.e(TAG, message);
			throw new IllegalArgumentException(message);
		}
		boolean arg0 = TypeConverter.jsObjectToJavaBoolean(args[0], thisObj);
			internalProxy.setFocusAppOnPush(arg0);
		} catch (Throwable t) {
			// Catches every `Throwable`, including the `IllegalArgumentException`s above, and
			// rethrows it as a script runtime exception that JS code can catch.
			Context.throwAsScriptRuntimeEx(t);
		}
	}

/**
 * Getter wrapper for the enabled flag. `result` is preset to `Undefined`, but on failure the
 * rethrow leaves the method before that value is returned.
 */
public Object getEnabled(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) Log.d(TAG, "getEnabled()");
		Object result = Undefined.instance;
		try {
			CloudpushModule internalProxy = (CloudpushModule) ((Proxy) thisObj).getProxy();
			result = internalProxy.getEnabled();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}	
		return result;
	}

/**
 * Same checks as `setFocusAppOnPush`, applied to the tray-notification flag.
 */
public void setShowTrayNotification(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) Log.d(TAG, "setShowTrayNotification()");
		try {
			CloudpushModule internalProxy = (CloudpushModule) ((Proxy) thisObj).getProxy();
			if (args.length < 1) {
				throw new IllegalArgumentException("setShowTrayNotification: Invalid number of arguments. Expected 1 but got " + args.length);
			}
		if (!(args[0] instanceof Boolean)) {
			String message = "Invalid value, expected type Boolean, got: " + args[0];
			Log.e(TAG, message);
			throw new IllegalArgumentException(message);
		}
		boolean arg0 = TypeConverter.jsObjectToJavaBoolean(args[0], thisObj);
			internalProxy.setShowTrayNotification(arg0);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

/**
 * Same pattern as `getEnabled`; returns whatever the proxy's `getShowAppOnTrayClick` returns.
 */
public Object getShowAppOnTrayClick(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) Log.d(TAG, "getShowAppOnTrayClick()");
		Object result = Undefined.instance;
		try {
			CloudpushModule internalProxy = (CloudpushModule) ((Proxy) thisObj).getProxy();
			result = internalProxy.getShowAppOnTrayClick();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}	
		return result;
	}

/**
 * Same pattern as `getEnabled`, reading the focus-on-push flag from the proxy.
 */
public Object getFocusAppOnPush(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) Log.d(TAG, "getFocusAppOnPush()");
		Object result = Undefined.instance;
		try {
			CloudpushModule internalProxy = (CloudpushModule) ((Proxy) thisObj).getProxy();
			result = internalProxy.getFocusAppOnPush();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}	
		return result;
	}

/**
 * Same pattern as `getEnabled`, reading the focused-state tray flag.
 */
public Object getShowTrayNotificationsWhenFocused(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) Log.d(TAG, "getShowTrayNotificationsWhenFocused()");
		Object result = Undefined.instance;
		try {
			CloudpushModule internalProxy = (CloudpushModule) ((Proxy) thisObj).getProxy();
			result = internalProxy.getShowTrayNotificationsWhenFocused();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}	
		return result;
	}

/**
 * Same Boolean-only checks as the other setters, for the focused-state tray flag.
 */
public void setShowTrayNotificationsWhenFocused(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) Log.d(TAG, "setShowTrayNotificationsWhenFocused()");
		try {
			CloudpushModule internalProxy = (CloudpushModule) ((Proxy) thisObj).getProxy();
			if (args.length < 1) {
				throw new IllegalArgumentException("setShowTrayNotificationsWhenFocused: Invalid number of arguments. Expected 1 but got " + args.length);
			}
		if (!(args[0] instanceof Boolean)) {
			String message = "Invalid value, expected type Boolean, got: " + args[0];
			Log.e(TAG, message);
			throw new IllegalArgumentException(message);
		}
		boolean arg0 = TypeConverter.jsObjectToJavaBoolean(args[0], thisObj);
			internalProxy.setShowTrayNotificationsWhenFocused(arg0);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

/**
 * The one method taking a non-boolean argument. There is no type check; the converted value is
 * cast to `HashMap`, so an argument that converts to anything else fails the cast and reaches JS
 * as a script exception.
 */
public void retrieveDeviceToken(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) Log.d(TAG, "retrieveDeviceToken()");
		try {
			CloudpushModule internalProxy = (CloudpushModule) ((Proxy) thisObj).getProxy();
			if (args.length < 1) {
				throw new IllegalArgumentException("retrieveDeviceToken: Invalid number of arguments. Expected 1 but got " + args.length);
			}
		HashMap arg0 = (HashMap)TypeConverter.jsObjectToJavaObject(args[0], thisObj);
			internalProxy.retrieveDeviceToken(arg0);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

/**
 * Same pattern as `getEnabled`, reading the tray-notification flag.
 */
public Object getShowTrayNotification(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) Log.d(TAG, "getShowTrayNotification()");
		Object result = Undefined.instance;
		try {
			CloudpushModule internalProxy = (CloudpushModule) ((Proxy) thisObj).getProxy();
			result = internalProxy.getShowTrayNotification();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}	
		return result;
	}

/**
 * Same Boolean-only checks; `setEnabled(1)` from script fails rather than being coerced.
 */
public void setEnabled(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) Log.d(TAG, "setEnabled()");
		try {
			CloudpushModule internalProxy = (CloudpushModule) ((Proxy) thisObj).getProxy();
			if (args.length < 1) {
				throw new IllegalArgumentException("setEnabled: Invalid number of arguments. Expected 1 but got " + args.length);
			}
		if (!(args[0] instanceof Boolean)) {
			String message = "Invalid value, expected type Boolean, got: " + args[0];
			Log.e(TAG, message);
			throw new IllegalArgumentException(message);
		}
		boolean arg0 = TypeConverter.jsObjectToJavaBoolean(args[0], thisObj);
			internalProxy.setEnabled(arg0);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

/**
 * Same pattern as `getEnabled`, reading the single-callback flag.
 */
public Object getSingleCallback(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) Log.d(TAG, "getSingleCallback()");
		Object result = Undefined.instance;
		try {
			CloudpushModule internalProxy = (CloudpushModule) ((Proxy) thisObj).getProxy();
			result = internalProxy.getSingleCallback();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}	
		return result;
	}

/**
 * Same Boolean-only checks, for the single-callback flag.
 */
public void setSingleCallback(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) Log.d(TAG, "setSingleCallback()");
		try {
			CloudpushModule internalProxy = (CloudpushModule) ((Proxy) thisObj).getProxy();
			if (args.length < 1) {
				throw new IllegalArgumentException("setSingleCallback: Invalid number of arguments. Expected 1 but got " + args.length);
			}
		if (!(args[0] instanceof Boolean)) {
			String message = "Invalid value, expected type Boolean, got: " + args[0];
			Log.e(TAG, message);
			throw new IllegalArgumentException(message);
		}
		boolean arg0 = TypeConverter.jsObjectToJavaBoolean(args[0], thisObj);
			internalProxy.setSingleCallback(arg0);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

/**
 * Same Boolean-only checks, for the show-app-on-tray-click flag.
 */
public void setShowAppOnTrayClick(Context context, Scriptable thisObj, Object[] args) {
		if (DBG) Log.d(TAG, "setShowAppOnTrayClick()");
		try {
			CloudpushModule internalProxy = (CloudpushModule) ((Proxy) thisObj).getProxy();
			if (args.length < 1) {
				throw new IllegalArgumentException("setShowAppOnTrayClick: Invalid number of arguments. Expected 1 but got " + args.length);
			}
		if (!(args[0] instanceof Boolean)) {
			String message = "Invalid value, expected type Boolean, got: " + args[0];
			Log.e(TAG, message);
			throw new IllegalArgumentException(message);
		}
		boolean arg0 = TypeConverter.jsObjectToJavaBoolean(args[0], thisObj);
			internalProxy.setShowAppOnTrayClick(arg0);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	/**
	 * Property getters read from this object's own proxy rather than a passed receiver;
	 * `getInstanceIdValue` picks the right object first. They do not catch exceptions.
	 */
	public Boolean getter_enabled() {
		if (DBG) Log.d(TAG, "get enabled");
		CloudpushModule internalProxy = (CloudpushModule) getProxy();
		return internalProxy.getEnabled();
	}
	/**
	 * Unlike `setEnabled`, a non-Boolean only logs an error and is still converted. So
	 * `module.enabled = 1` is coerced by `jsObjectToJavaBoolean` instead of being rejected. The
	 * other five `setter_` methods behave the same way.
	 */
	public void setter_enabled(Object value) {
		if (DBG) Log.d(TAG, "set enabled");
		CloudpushModule internalProxy = (CloudpushModule) getProxy();
		if (!(value instanceof Boolean)) {
			String message = "Invalid value, expected type Boolean, got: " + value;
			Log.e(TAG, message);
		}
		boolean arg0 = TypeConverter.jsObjectToJavaBoolean(value, this);
		internalProxy.setEnabled(arg0);
	}
	public Boolean getter_showTrayNotificationsWhenFocused() {
		if (DBG) Log.d(TAG, "get showTrayNotificationsWhenFocused");
		CloudpushModule internalProxy = (CloudpushModule) getProxy();
		return internalProxy.getShowTrayNotificationsWhenFocused();
	}
	/**
	 * Same log-then-convert handling as `setter_enabled`.
	 */
	public void setter_showTrayNotificationsWhenFocused(Object value) {
		if (DBG) Log.d(TAG, "set showTrayNotificationsWhenFocused");
		CloudpushModule internalProxy = (CloudpushModule) getProxy();
		if (!(value instanceof Boolean)) {
			String message = "Invalid value, expected type Boolean, got: " + value;
			Log.e(TAG, message);
		}
		boolean arg0 = TypeConverter.jsObjectToJavaBoolean(value, this);
		internalProxy.setShowTrayNotificationsWhenFocused(arg0);
	}
	public Boolean getter_focusAppOnPush() {
		if (DBG) Log.d(TAG, "get focusAppOnPush");
		CloudpushModule internalProxy = (CloudpushModule) getProxy();
		return internalProxy.getFocusAppOnPush();
	}
	/**
	 * Same log-then-convert handling as `setter_enabled`.
	 */
	public void setter_focusAppOnPush(Object value) {
		if (DBG) Log.d(TAG, "set focusAppOnPush");
		CloudpushModule internalProxy = (CloudpushModule) getProxy();
		if (!(value instanceof Boolean)) {
			String message = "Invalid value, expected type Boolean, got: " + value;
			Log.e(TAG, message);
		}
		boolean arg0 = TypeConverter.jsObjectToJavaBoolean(value, this);
		internalProxy.setFocusAppOnPush(arg0);
	}
	public Boolean getter_showTrayNotification() {
		if (DBG) Log.d(TAG, "get showTrayNotification");
		CloudpushModule internalProxy = (CloudpushModule) getProxy();
		return internalProxy.getShowTrayNotification();
	}
	/**
	 * Same log-then-convert handling as `setter_enabled`.
	 */
	public void setter_showTrayNotification(Object value) {
		if (DBG) Log.d(TAG, "set showTrayNotification");
		CloudpushModule internalProxy = (CloudpushModule) getProxy();
		if (!(value instanceof Boolean)) {
			String message = "Invalid value, expected type Boolean, got: " + value;
			Log.e(TAG, message);
		}
		boolean arg0 = TypeConverter.jsObjectToJavaBoolean(value, this);
		internalProxy.setShowTrayNotification(arg0);
	}
	public Boolean getter_showAppOnTrayClick() {
		if (DBG) Log.d(TAG, "get showAppOnTrayClick");
		CloudpushModule internalProxy = (CloudpushModule) getProxy();
		return internalProxy.getShowAppOnTrayClick();
	}
	/**
	 * Same log-then-convert handling as `setter_enabled`.
	 */
	public void setter_showAppOnTrayClick(Object value) {
		if (DBG) Log.d(TAG, "set showAppOnTrayClick");
		CloudpushModule internalProxy = (CloudpushModule) getProxy();
		if (!(value instanceof Boolean)) {
			String message = "Invalid value, expected type Boolean, got: " + value;
			Log.e(TAG, message);
		}
		boolean arg0 = TypeConverter.jsObjectToJavaBoolean(value, this);
		internalProxy.setShowAppOnTrayClick(arg0);
	}
	public Boolean getter_singleCallback() {
		if (DBG) Log.d(TAG, "get singleCallback");
		CloudpushModule internalProxy = (CloudpushModule) getProxy();
		return internalProxy.getSingleCallback();
	}
	/**
	 * Same log-then-convert handling as `setter_enabled`.
	 */
	public void setter_singleCallback(Object value) {
		if (DBG) Log.d(TAG, "set singleCallback");
		CloudpushModule internalProxy = (CloudpushModule) getProxy();
		if (!(value instanceof Boolean)) {
			String message = "Invalid value, expected type Boolean, got: " + value;
			Log.e(TAG, message);
		}
		boolean arg0 = TypeConverter.jsObjectToJavaBoolean(value, this);
		internalProxy.setSingleCallback(arg0);
	}


	/**
	 * Method ids 1..14. They must agree across `findPrototypeId`, `initPrototypeId` and
	 * `execIdCall`, and must not exceed `MAX_PROTOTYPE_ID`.
	 */
	private static final int Id_constructor = 1;
	private static final int Id_setFocusAppOnPush = 2;
	private static final int Id_getEnabled = 3;
	private static final int Id_setShowTrayNotification = 4;
	private static final int Id_getShowAppOnTrayClick = 5;
	private static final int Id_getFocusAppOnPush = 6;
	private static final int Id_getShowTrayNotificationsWhenFocused = 7;
	private static final int Id_setShowTrayNotificationsWhenFocused = 8;
	private static final int Id_retrieveDeviceToken = 9;
	private static final int Id_getShowTrayNotification = 10;
	private static final int Id_setEnabled = 11;
	private static final int Id_getSingleCallback = 12;
	private static final int Id_setSingleCallback = 13;
	private static final int Id_setShowAppOnTrayClick = 14;

	protected int getMaxPrototypeId() {
		return MAX_PROTOTYPE_ID;
	}

	/**
	 * Maps a method name to its id, or 0 if the name is not a method of this class. It narrows by
	 * length, then by the first character and sometimes the last character. Example:
	 * "getFocusAppOnPush" has length 17, 'g' at index 0 and 'h' at index 16, giving id 6;
	 * "setSingleCallback" ends in 'k', giving 13.
	 */
	protected int findPrototypeId(String s)
	{
		int id = 0;
		String X = null;
		int c;
		switch (s.length()) {
		case 10: c=s.charAt(0);
			if (c=='g') { X="getEnabled";id=Id_getEnabled; }
			else if (c=='s') { X="setEnabled";id=Id_setEnabled; }
			break;
		// Any 11-character name picks "constructor" here; the full comparison below then rejects a
		// name like "setEnabledX", returning 0.
		case 11: X="constructor";id=Id_constructor; break;
		case 17: c=s.charAt(0);
			if (c=='g') {
				c=s.charAt(16);
				if (c=='h') { X="getFocusAppOnPush";id=Id_getFocusAppOnPush; }
				else if (c=='k') { X="getSingleCallback";id=Id_getSingleCallback; }
			}
			else if (c=='s') {
				c=s.charAt(16);
				if (c=='h') { X="setFocusAppOnPush";id=Id_setFocusAppOnPush; }
				else if (c=='k') { X="setSingleCallback";id=Id_setSingleCallback; }
			}
			break;
		case 19: X="retrieveDeviceToken";id=Id_retrieveDeviceToken; break;
		case 21: c=s.charAt(0);
			if (c=='g') { X="getShowAppOnTrayClick";id=Id_getShowAppOnTrayClick; }
			else if (c=='s') { X="setShowAppOnTrayClick";id=Id_setShowAppOnTrayClick; }
			break;
		case 23: c=s.charAt(0);
			if (c=='g') { X="getShowTrayNotification";id=Id_getShowTrayNotification; }
			else if (c=='s') { X="setShowTrayNotification";id=Id_setShowTrayNotification; }
			break;
		case 35: c=s.charAt(0);
			if (c=='g') { X="getShowTrayNotificationsWhenFocused";id=Id_getShowTrayNotificationsWhenFocused; }
			else if (c=='s') { X="setShowTrayNotificationsWhenFocused";id=Id_setShowTrayNotificationsWhenFocused; }
			break;
		}
		// the candidate was picked by length and a few characters only; confirm the full name
		if (X!=null && X!=s && !X.equals(s)) id = 0;
		// 0 means this class defines no method of that name.
		return id;
	}

	/**
	 * Registers each method under `CLASS_TAG` with its arity, which becomes the JS function's
	 * length: 1 for the setters and `retrieveDeviceToken`, 0 for the getters and the constructor.
	 * Unknown ids are passed up to the parent prototype.
	 */
	protected void initPrototypeId(int id)
	{
		String name;
		int arity;
		switch (id) {
			case Id_constructor:
			name = "constructor";
			arity=0;
			break;
			case Id_setShowTrayNotification:
			name = "setShowTrayNotification";
			arity=1;
			break;
			case Id_getEnabled:
			name = "getEnabled";
			arity=0;
			break;
			case Id_setFocusAppOnPush:
			name = "setFocusAppOnPush";
			arity=1;
			break;
			case Id_getShowAppOnTrayClick:
			name = "getShowAppOnTrayClick";
			arity=0;
			break;
			case Id_getFocusAppOnPush:
			name = "getFocusAppOnPush";
			arity=0;
			break;
			case Id_getShowTrayNotificationsWhenFocused:
			name = "getShowTrayNotificationsWhenFocused";
			arity=0;
			break;
			case Id_setShowTrayNotificationsWhenFocused:
			name = "setShowTrayNotificationsWhenFocused";
			arity=1;
			break;
			case Id_retrieveDeviceToken:
			name = "retrieveDeviceToken";
			arity=1;
			break;
			case Id_getShowTrayNotification:
			name = "getShowTrayNotification";
			arity=0;
			break;
			case Id_setEnabled:
			name = "setEnabled";
			arity=1;
			break;
			case Id_setSingleCallback:
			name = "setSingleCallback";
			arity=1;
			break;
			case Id_getSingleCallback:
			name = "getSingleCallback";
			arity=0;
			break;
			case Id_setShowAppOnTrayClick:
			name = "setShowAppOnTrayClick";
			arity=1;
			break;
			default:
			super.initPrototypeId(id);
			return;
		}
		initPrototypeMethod(CLASS_TAG, id, name, arity);
	}

	/**
	 * Entry point for every registered method call.
	 */
	@Override
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		Object result = null;
		// Functions registered by parent prototypes carry another tag, so they are handled by the
		// superclass dispatcher.
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}

		// Walks up from the receiver to the nearest instance of this class, so a script object
		// that only inherits from a module still reaches it. If none is found, `thisObj` becomes
		// null, and the wrapper's cast-and-call then fails inside its try block and is rethrown as
		// a script error.
		while (thisObj != null && !(thisObj instanceof CloudpushModulePrototype)) {
			thisObj = thisObj.getPrototype();
		}

		int id = f.methodId();

		switch (id) {
			case Id_constructor:
				result = jsConstructor(scope, args);
				break;
			case Id_setShowTrayNotification:
				setShowTrayNotification(cx, thisObj, args);
				// Setters and `retrieveDeviceToken` return `undefined` to the script.
				result = Undefined.instance;
				break;
			case Id_getEnabled:
				result = getEnabled(cx, thisObj, args);
				break;
			case Id_setFocusAppOnPush:
				setFocusAppOnPush(cx, thisObj, args);
				result = Undefined.instance;
				break;
			case Id_getShowAppOnTrayClick:
				result = getShowAppOnTrayClick(cx, thisObj, args);
				break;
			case Id_getFocusAppOnPush:
				result = getFocusAppOnPush(cx, thisObj, args);
				break;
			case Id_getShowTrayNotificationsWhenFocused:
				result = getShowTrayNotificationsWhenFocused(cx, thisObj, args);
				break;
			case Id_setShowTrayNotificationsWhenFocused:
				setShowTrayNotificationsWhenFocused(cx, thisObj, args);
				result = Undefined.instance;
				break;
			case Id_retrieveDeviceToken:
				retrieveDeviceToken(cx, thisObj, args);
				result = Undefined.instance;
				break;
			case Id_getShowTrayNotification:
				result = getShowTrayNotification(cx, thisObj, args);
				break;
			case Id_setEnabled:
				setEnabled(cx, thisObj, args);
				result = Undefined.instance;
				break;
			case Id_setSingleCallback:
				setSingleCallback(cx, thisObj, args);
				result = Undefined.instance;
				break;
			case Id_setShowAppOnTrayClick:
				setShowAppOnTrayClick(cx, thisObj, args);
				result = Undefined.instance;
				break;
			case Id_getSingleCallback:
				result = getSingleCallback(cx, thisObj, args);
				break;
			default:
				// Reached only if an id tagged with `CLASS_TAG` has no case here, meaning the id
				// tables are out of step.
				throw new IllegalArgumentException(String.valueOf(id));
		}

		return result;
	}


	/**
	 * Property ids 1..6 are numbered apart from the method ids. `getInstanceIdName`,
	 * `getInstanceIdValue` and `setInstanceIdValue` must each have a case for every one.
	 */
	private static final int
			Id_enabled = 1,
			Id_showTrayNotificationsWhenFocused = 2,
			Id_focusAppOnPush = 3,
			Id_showTrayNotification = 4,
			Id_showAppOnTrayClick = 5,
		    Id_singleCallback = 6,
		    ISTART = 0;
	protected int getMaxInstanceId() {
		return MAX_INSTANCE_ID;
	}

	
	/**
	 * Maps a property name to packed id-and-attribute info, or 0 if the name is unknown. Length
	 * alone decides every case except 14, which both "focusAppOnPush" and "singleCallback" share.
	 * There the first character decides: "singleCallback" picks 's' and gets id 6.
	 */
	protected int findInstanceIdInfo(String s)
	{
		int id = 0;
		String X = null;
		int c;
		switch (s.length()) {
		case 7: X="enabled";id=Id_enabled; break;
		case 14: c=s.charAt(0);
			if (c=='f') {X="focusAppOnPush";id=Id_focusAppOnPush; break;}
			if (c=='s') {X="singleCallback";id=Id_singleCallback; break;}
			break;
		case 18: X="showAppOnTrayClick";id=Id_showAppOnTrayClick; break;
		case 20: X="showTrayNotification";id=Id_showTrayNotification; break;
		case 32: X="showTrayNotificationsWhenFocused";id=Id_showTrayNotificationsWhenFocused; break;
		}
		// the candidate was picked by length and a few characters only; confirm the full name
		if (X!=null && X!=s && !X.equals(s)) id = 0;
		if (id != 0) {
			// attribute 4 marks the property as permanent
			id = instanceIdInfo(4, id);
		}
		// No read-only attribute is set, so assignments from script reach `setInstanceIdValue`.
		return id;
	}

	/**
	 * Inverse of `findInstanceIdInfo`; an id without a case throws.
	 */
	protected String getInstanceIdName(int id) {
		switch (id) {
			case Id_enabled: return "enabled";
			case Id_showTrayNotificationsWhenFocused: return "showTrayNotificationsWhenFocused";
			case Id_focusAppOnPush: return "focusAppOnPush";
			case Id_showTrayNotification: return "showTrayNotification";
			case Id_showAppOnTrayClick: return "showAppOnTrayClick";
			case Id_singleCallback: return "singleCallback";
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	/**
	 * Resolves which module object to read. It walks the prototype chain from `start` to the
	 * nearest instance of this class, or falls back to `this` if there is none. The getters return
	 * a boxed Boolean straight from the proxy.
	 */
	protected Object getInstanceIdValue(int id, Scriptable start) {
		CloudpushModulePrototype p = this;
		while (start != null && !(start instanceof CloudpushModulePrototype)) {
			start = start.getPrototype();
		}
		if (start instanceof CloudpushModulePrototype) {
			p = (CloudpushModulePrototype) start;
		}
		switch (id) {
			case Id_enabled: return p.getter_enabled();
			case Id_showTrayNotificationsWhenFocused: return p.getter_showTrayNotificationsWhenFocused();
			case Id_focusAppOnPush: return p.getter_focusAppOnPush();
			case Id_showTrayNotification: return p.getter_showTrayNotification();
			case Id_showAppOnTrayClick: return p.getter_showAppOnTrayClick();
			case Id_singleCallback: return p.getter_singleCallback();
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	/**
	 * Uses the same receiver lookup as `getInstanceIdValue`. Exceptions from the `setter_` methods
	 * are not wrapped here; they propagate to the caller as thrown.
	 */
	protected void setInstanceIdValue(int id, Scriptable start, Object value) {
		CloudpushModulePrototype p = this;
		while (start != null && !(start instanceof CloudpushModulePrototype)) {
			start = start.getPrototype();
		}
		if (start instanceof CloudpushModulePrototype) {
			p = (CloudpushModulePrototype) start;
		}
		switch (id) {
			case Id_enabled:
				p.setter_enabled(value);
			return;
			case Id_showTrayNotificationsWhenFocused:
				p.setter_showTrayNotificationsWhenFocused(value);
			return;
			case Id_focusAppOnPush:
				p.setter_focusAppOnPush(value);
			return;
			case Id_showTrayNotification:
				p.setter_showTrayNotification(value);
			return;
			case Id_showAppOnTrayClick:
				p.setter_showAppOnTrayClick(value);
			return;
			case Id_singleCallback:
				p.setter_singleCallback(value);
			return;
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	/**
	 * The same string serves as the class name seen by script and as the tag `execIdCall` checks
	 * on each function.
	 */
	public String getClassName() {
		return CLASS_TAG;
	}
}
