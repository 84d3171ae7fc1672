/*
 * Stand-in for the host runtime's Rhino proxy (org.appcelerator.kroll.runtime.rhino), which no
 * registry serves: a script object backed by a native KrollProxySupport. Rhino calls
 * getInstanceIdValue(int) and setInstanceIdValue(int, Object); they are handed on to the forms that
 * also take the object the lookup started on.
 */
package org.appcelerator.kroll.runtime.rhino;

import org.appcelerator.kroll.KrollProxySupport;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.Scriptable;

public abstract class Proxy extends IdScriptableObject {
	protected boolean isModule;
	private KrollProxySupport proxy;

	public KrollProxySupport getProxy() {
		return this.proxy;
	}

	public Scriptable getRhinoObject() {
		return this;
	}

	protected abstract KrollProxySupport createProxy(String className, Object[] creationArgs);

	protected int getMaxPrototypeId() {
		return 0;
	}

	/**
	 * Called on a prototype: makes a script object of the prototype's class in scope, backed by a
	 * new native proxy. The host makes a module this way.
	 */
	public Object jsConstructor(Scriptable scope, Object[] args) {
		if (!hasPrototypeMap()) {
			setParentScope(scope);
			activatePrototypeMap(getMaxPrototypeId());
		}
		try {
			Proxy object = getClass().getDeclaredConstructor().newInstance();
			object.setParentScope(scope);
			object.proxy = object.createProxy(getClassName(), args);
			return object;
		} catch (ReflectiveOperationException e) {
			throw Context.throwAsScriptRuntimeEx(e);
		}
	}

	@Override
	protected Object getInstanceIdValue(int id) {
		return getInstanceIdValue(id, this);
	}

	@Override
	protected void setInstanceIdValue(int id, Object value) {
		setInstanceIdValue(id, this, value);
	}

	protected Object getInstanceIdValue(int id, Scriptable start) {
		return super.getInstanceIdValue(id);
	}

	protected void setInstanceIdValue(int id, Scriptable start, Object value) {
		super.setInstanceIdValue(id, value);
	}
}
