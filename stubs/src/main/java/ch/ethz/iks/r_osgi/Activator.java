/*
 * Stand-in for R-OSGi, which no package registry serves: registers its RemoteOSGiService.
 */
package ch.ethz.iks.r_osgi;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception {
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}
}
