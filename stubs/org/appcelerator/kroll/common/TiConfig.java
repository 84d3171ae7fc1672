/*
 * Stand-in for the host runtime's build settings (org.appcelerator.kroll.common), which no registry
 * serves.
 */
package org.appcelerator.kroll.common;

public class TiConfig {
	/** Whether debug logging is on. */
	public static final boolean LOGD = false;
}
