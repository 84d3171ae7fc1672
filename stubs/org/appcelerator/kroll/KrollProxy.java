/*
 * Stand-in for the host runtime's native proxy (org.appcelerator.kroll), which no registry serves:
 * creates the native object behind a script object, and keeps and fires its event listeners.
 */
package org.appcelerator.kroll;

import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.Scriptable;

public class KrollProxy implements KrollProxySupport {
	private HashMap<String, ArrayList<KrollFunction>> listeners = new HashMap<String, ArrayList<KrollFunction>>();

	public static KrollProxy createProxy(Class<? extends KrollProxy> proxyClass, Scriptable object,
			Object[] creationArgs, String creationUrl) {
		try {
			return proxyClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Unable to create " + creationUrl, e);
		}
	}

	public void addEventListener(String event, KrollFunction listener) {
		if (!this.listeners.containsKey(event))
			this.listeners.put(event, new ArrayList<KrollFunction>());
		this.listeners.get(event).add(listener);
		this.eventListenerAdded(event);
	}

	public boolean hasListeners(String event) {
		return this.listeners.containsKey(event);
	}

	/** Called after script adds a listener for the event. */
	protected void eventListenerAdded(String event) {
	}

	/** Calls each listener of the event with data, on the main looper. */
	public void fireEvent(String event, HashMap data) {
		if (this.listeners.containsKey(event)) {
			for (KrollFunction listener : this.listeners.get(event))
				listener.callAsync(data);
		}
	}
}
