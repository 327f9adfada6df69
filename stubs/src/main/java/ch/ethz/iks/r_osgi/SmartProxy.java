/*
 * Stand-in for R-OSGi, which no package registry serves: only the members that the SDE Core calls.
 */
package ch.ethz.iks.r_osgi;

import org.osgi.framework.BundleContext;

/**
 * Implemented by the abstract classes named as smart proxies; told when their instance starts and
 * stops.
 */
public interface SmartProxy {

	public void started(BundleContext context);

	public void stopped(BundleContext context);
}
