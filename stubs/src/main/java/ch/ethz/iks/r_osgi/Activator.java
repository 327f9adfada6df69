/*
 * Stand-in for R-OSGi, which no package registry serves: registers its RemoteOSGiService.
 */
package ch.ethz.iks.r_osgi;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Registers the {@link RemoteOSGiService} whose one peer is this framework, at
 * <code>r-osgi://localhost:&lt;port&gt;</code>.
 */
public class Activator implements BundleActivator {

	/**
	 * The framework property giving the port of this framework's endpoint; 9278 if it is not set.
	 */
	public static final String PORT_PROPERTY = "ch.ethz.iks.r_osgi.port";

	@Override
	public void start(BundleContext context) throws Exception {
		String port = context.getProperty(PORT_PROPERTY);
		URI endpoint = new URI("r-osgi://localhost:" + (port != null ? port : "9278"));
		context.registerService(RemoteOSGiService.class.getName(), new RemoteOSGiServiceImpl(context, endpoint), null);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}
}
