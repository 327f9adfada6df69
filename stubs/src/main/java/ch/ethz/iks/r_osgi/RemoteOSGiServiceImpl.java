/*
 * Stand-in for R-OSGi, which no package registry serves: the RemoteOSGiService, with this framework
 * as the one peer it reaches.
 */
package ch.ethz.iks.r_osgi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.implementation.InvocationHandlerAdapter;
import net.bytebuddy.matcher.ElementMatchers;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Offers the services of this framework that are registered with {@link #R_OSGi_REGISTRATION}, at
 * its one endpoint. Services are handed out as they are, or as a smart proxy made with Byte Buddy.
 */
class RemoteOSGiServiceImpl implements RemoteOSGiService {

	private final BundleContext fContext;

	// The endpoint of this framework, the only peer
	private final URI fEndpoint;

	private boolean fConnected;

	// The smart proxies handed out since the connection was made, one per service
	private final Map<ServiceReference<?>, SmartProxy> fProxies = new HashMap<ServiceReference<?>, SmartProxy>();

	RemoteOSGiServiceImpl(BundleContext context, URI endpoint) {
		fContext = context;
		fEndpoint = endpoint;
	}

	@Override
	public synchronized RemoteServiceReference[] connect(URI endpoint) {
		if (!fEndpoint.equals(endpoint)) {
			throw new RemoteOSGiException("Cannot connect to " + endpoint + ": the only peer is " + fEndpoint);
		}
		fConnected = true;
		return getRemoteServiceReferences(endpoint, null, null);
	}

	@Override
	public synchronized void disconnect(URI endpoint) {
		if (fEndpoint.equals(endpoint)) {
			fConnected = false;
			for (SmartProxy proxy : fProxies.values()) {
				proxy.stopped(fContext);
			}
			fProxies.clear();
		}
	}

	/**
	 * Gives <code>null</code> for an endpoint that is not connected.
	 */
	@Override
	public synchronized RemoteServiceReference[] getRemoteServiceReferences(URI endpoint, String interfaceName,
			Filter filter) {
		if (!fConnected || !fEndpoint.equals(endpoint)) {
			return null;
		}
		ServiceReference<?>[] references;
		try {
			references = fContext.getAllServiceReferences(interfaceName, "(" + R_OSGi_REGISTRATION + "=*)");
		} catch (InvalidSyntaxException e) {
			throw new RemoteOSGiException("Invalid filter", e);
		}
		List<RemoteServiceReference> result = new ArrayList<RemoteServiceReference>();
		for (int i = 0; references != null && i < references.length; i++) {
			if (filter == null || filter.match(references[i])) {
				result.add(new Reference(references[i]));
			}
		}
		return result.isEmpty() ? null : result.toArray(new RemoteServiceReference[result.size()]);
	}

	@Override
	public synchronized Object getRemoteService(RemoteServiceReference reference) {
		ServiceReference<?> serviceReference = ((Reference) reference).fReference;
		Object proxyClassName = serviceReference.getProperty(SMART_PROXY);
		if (proxyClassName == null) {
			return fContext.getService(serviceReference);
		}
		SmartProxy proxy = fProxies.get(serviceReference);
		if (proxy == null) {
			try {
				Class<?> proxyClass = serviceReference.getBundle().loadClass((String) proxyClassName);
				proxy = (SmartProxy) makeSmartProxy(proxyClass, fContext.getService(serviceReference));
			} catch (ReflectiveOperationException e) {
				throw new RemoteOSGiException("Cannot make smart proxy " + proxyClassName, e);
			}
			fProxies.put(serviceReference, proxy);
			proxy.started(fContext);
		}
		return proxy;
	}

	/**
	 * Makes an instance of a subclass of the proxy class whose abstract methods call the method of
	 * the same signature on the service.
	 */
	private static Object makeSmartProxy(Class<?> proxyClass, Object service) throws ReflectiveOperationException {
		InvocationHandler handler = (proxy, method, arguments) -> {
			try {
				return service.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(service,
						arguments);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		};
		return new ByteBuddy().subclass(proxyClass).method(ElementMatchers.isAbstract())
				.intercept(InvocationHandlerAdapter.of(handler)).make()
				.load(proxyClass.getClassLoader(), ClassLoadingStrategy.Default.WRAPPER).getLoaded()
				.getDeclaredConstructor().newInstance();
	}

	/**
	 * A reference to a service of this framework.
	 */
	private class Reference implements RemoteServiceReference {

		private final ServiceReference<?> fReference;

		Reference(ServiceReference<?> reference) {
			fReference = reference;
		}

		@Override
		public URI getURI() {
			return fEndpoint;
		}
	}
}
