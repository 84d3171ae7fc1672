/*
 * Stand-in for the host runtime's native module base (org.appcelerator.kroll), which no registry
 * serves.
 */
package org.appcelerator.kroll;

public class KrollModule extends KrollProxy {
}
