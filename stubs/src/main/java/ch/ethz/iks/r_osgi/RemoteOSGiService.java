/*
 * Stand-in for R-OSGi, which no package registry serves: only the members that the SDE Core calls.
 */
package ch.ethz.iks.r_osgi;

import org.osgi.framework.Filter;

/**
 * The service through which remote services of another framework are reached.
 */
public interface RemoteOSGiService {

	/**
	 * Registration property: a service registered with it is offered to remote peers.
	 */
	public static final String R_OSGi_REGISTRATION = "service.remote.registration";

	/**
	 * Registration property: the name of an abstract class whose subclass stands for the service on
	 * the calling side; its abstract methods call the service.
	 */
	public static final String SMART_PROXY = "service.remote.smartproxy";

	/**
	 * Connects to the peer at the given endpoint.
	 * 
	 * @param endpoint the peer's URI
	 * @return the references of the services the peer offers
	 */
	public RemoteServiceReference[] connect(URI endpoint);

	/**
	 * Ends the connection to the peer at the given endpoint.
	 * 
	 * @param endpoint the peer's URI
	 */
	public void disconnect(URI endpoint);

	/**
	 * Gets the references of the services that the peer offers under an interface.
	 * 
	 * @param endpoint the peer's URI
	 * @param interfaceName the service interface
	 * @param filter a filter on the service properties, or <code>null</code>
	 * @return the references, or <code>null</code> if there are none
	 */
	public RemoteServiceReference[] getRemoteServiceReferences(URI endpoint, String interfaceName, Filter filter);

	/**
	 * Gets the service behind a reference: its smart proxy, if it was registered with one.
	 * 
	 * @param reference the reference
	 * @return the service
	 */
	public Object getRemoteService(RemoteServiceReference reference);
}
