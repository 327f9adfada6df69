/*
 * Exposes the core registry as tool functions and keeps, beside it, a map from core name to a
 * SensoriaCoreService built over that core's tool store and blackboard. The constructor fills the
 * map from the registry's current cores; adding and removing cores updates both the registry and
 * the map so findCoreByName agrees with them. Remote cores are reached over R-OSGi and stored
 * under their location URI string.
 */
package eu.valrozo.casetool.core.services;

import ch.ethz.iks.r_osgi.RemoteOSGiService;
import ch.ethz.iks.r_osgi.RemoteServiceReference;
import ch.ethz.iks.r_osgi.URI;

import eu.valrozo.casetool.core.ISensoriaCore;
import eu.valrozo.casetool.core.SensoriaCore;
import eu.valrozo.casetool.core.SensoriaCoreRegistry;
import eu.valrozo.casetool.core.blackboard.IBlackboard;
import eu.valrozo.casetool.core.ext.SensoriaTool;
import eu.valrozo.casetool.core.ext.SensoriaToolFunction;
import eu.valrozo.casetool.core.ext.SensoriaToolFunctionReturns;
import eu.valrozo.casetool.core.toolstore.IToolStore;

import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;

@SensoriaTool(name="SDE Core Registry Service", categories="SDE", description="Contains functions for working with the SDE Core Registry.")
public class SensoriaCoreRegistryService {

	public static final String ID = "SensoriaCoreRegistryTool";

	
	private SensoriaCoreRegistry fCoreRegistry;
	/**
	 * Filled only by this class, so cores added to the registry by other code after construction
	 * are missing from it.
	 */
	private Map<String, SensoriaCoreService> fServiceMap = new HashMap<String, SensoriaCoreService>();
	
	public SensoriaCoreRegistryService() {
		this(SensoriaCoreRegistry.getInstance());
	}
	
	public SensoriaCoreRegistryService(SensoriaCoreRegistry coreRegistry) {
		fCoreRegistry = coreRegistry;
		
		for (String name : coreRegistry.getCores().keySet()) {
			// add to service map
			ISensoriaCore core = coreRegistry.getCores().get(name);
			SensoriaCoreService sCore = new SensoriaCoreService(core.getTools(), core.getBlackboard());
			fServiceMap.put(name, sCore);
		}
	}
	
	@SensoriaToolFunction(description="Adds a local core.")
	public void addLocalCore(String name) {
		
		// Skips names already mapped and the local core's ID, so an existing core is never
		// replaced.
		if (fServiceMap.get(name) == null && !SensoriaCoreRegistry.LOCAL_CORE_ID.equals(name)) {
			SensoriaCore newCore = new SensoriaCore(name);
			fCoreRegistry.addCore(newCore, name);
			SensoriaCoreService coreObj = new SensoriaCoreService(newCore.getTools(), newCore.getBlackboard());
			fServiceMap.put(name, coreObj);
			
		}
	}
	
	@SensoriaToolFunction(description="Removes a local core.")
	public void removeLocalCore(String name) {
		// The local core can never be removed through this function.
		if (!SensoriaCoreRegistry.LOCAL_CORE_ID.equals(name)) {
			fCoreRegistry.removeCore(name);
			fServiceMap.remove(name);
		}
	}
	
	@SensoriaToolFunction(description="Finds a core given an identifier.")
	@SensoriaToolFunctionReturns(description="Core, or null, if not found.")
	public SensoriaCoreService findCoreByName(String name) {
		SensoriaCoreService core;
		try {
			// Yields null for a name that was never added.
			core = fServiceMap.get(name);
		} catch (Exception e) {
			core = null;
		}
		return core;
	}
	
	@SensoriaToolFunction(description="Refreshes the local tool store.")
	public void refreshLocalToolStore() {
		SensoriaCoreRegistry.getLocalCore().refreshTools();
	}
	
	@SensoriaToolFunction(description="Adds a remote core.")
	public void addRemoteCore(String locationURI) throws BundleException {
        // The bundle context comes from the singleton registry, not from fCoreRegistry.
        BundleContext context = SensoriaCoreRegistry.getInstance().getBundleContext();

        ServiceReference sref = context.getServiceReference(RemoteOSGiService.class.getName());
        if (sref == null) {
            SensoriaCoreRegistry.logWarning("No R-OSGi was found on the local system!");
            return;
        }
        RemoteOSGiService remote = (RemoteOSGiService) context.getService(sref);
        URI remoteURI = new URI(locationURI);
        // A failed connect is only logged; the service lookup below still runs against the same
        // URI.
        try {
        	remote.connect(remoteURI);
        } catch (Exception e) {
        	SensoriaCoreRegistry.logError(e, "Error while connecting to remote instance " + locationURI);
        }
        
        if (remote != null) {
        	
        	// Asks for remote services registered under the ISensoriaCore interface name, with no
        	// filter.
        	RemoteServiceReference[] remoteServices = remote.getRemoteServiceReferences(remoteURI, ISensoriaCore.class.getName(), null);

        	if (remoteServices != null && remoteServices.length > 0) {
            	// Only the first matching reference is used; the core is registered under the URI
            	// string, so removeLocalCore with that same string removes it again.
            	ISensoriaCore remoteCore = (ISensoriaCore) remote.getRemoteService(remoteServices[0]);
            	// add it to the core registry
            	IToolStore ts = remoteCore.getTools();
            	IBlackboard bb = remoteCore.getBlackboard();
            	SensoriaCoreService newCoreService = new SensoriaCoreService(ts, bb);
            	fServiceMap.put(locationURI, newCoreService);
            	fCoreRegistry.addCore(remoteCore, locationURI);
        	} else {
        		// Disconnects when the peer offers no core, so no connection is kept for it.
        		remote.disconnect(remoteURI);
        		SensoriaCoreRegistry.logWarning("No remote service found for " + ISensoriaCore.class.getName() + " on " + locationURI);
        	}
        }
	}
	
}
