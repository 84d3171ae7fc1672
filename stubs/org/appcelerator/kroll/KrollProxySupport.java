/*
 * Stand-in for the host runtime's native proxy type (org.appcelerator.kroll), which no registry
 * serves: what a script object's Proxy is backed by.
 */
package org.appcelerator.kroll;

public interface KrollProxySupport {
}
