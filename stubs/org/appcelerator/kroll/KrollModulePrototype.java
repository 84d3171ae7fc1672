/*
 * Stand-in for the host runtime's generic module prototype (org.appcelerator.kroll), which no
 * registry serves: the prototype that every module prototype chains to, holding addEventListener.
 */
package org.appcelerator.kroll;

import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class KrollModulePrototype extends Proxy {
	private static final String CLASS_TAG = "KrollModule";
	private static final int Id_addEventListener = 1;
	private static KrollModulePrototype krollModulePrototype;

	public static KrollModulePrototype getProxyPrototype() {
		if (krollModulePrototype == null) {
			krollModulePrototype = new KrollModulePrototype();
			krollModulePrototype.activatePrototypeMap(Id_addEventListener);
		}
		return krollModulePrototype;
	}

	protected KrollProxySupport createProxy(String className, Object[] creationArgs) {
		return KrollProxy.createProxy(KrollModule.class, getRhinoObject(), creationArgs, className);
	}

	protected int findPrototypeId(String s) {
		return "addEventListener".equals(s) ? Id_addEventListener : 0;
	}

	protected void initPrototypeId(int id) {
		initPrototypeMethod(CLASS_TAG, id, "addEventListener", 2);
	}

	@Override
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		if (!f.hasTag(CLASS_TAG))
			return super.execIdCall(f, cx, scope, thisObj, args);
		KrollProxy proxy = (KrollProxy) ((Proxy) thisObj).getProxy();
		proxy.addEventListener(Context.toString(args[0]),
				(KrollFunction) TypeConverter.jsObjectToJavaObject(args[1], thisObj));
		return Undefined.instance;
	}

	public String getClassName() {
		return CLASS_TAG;
	}
}
