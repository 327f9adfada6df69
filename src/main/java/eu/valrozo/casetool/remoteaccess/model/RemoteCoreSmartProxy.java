/*
 * Serves as the local side of a remote ISensoriaCore and does not keep the remote blackboard or
 * tool store. Each getter looks its object up through the R-OSGi RemoteOSGiService on every call,
 * using getName() as the remote URI. started must run first, since it stores the BundleContext
 * both getters use. Both getters gets the service reference, take the first remote reference for
 * the interface, release the local service, and pass the URI to the result through RemoteURIUser.
 * On failure they log a warning and return null.
 */
package eu.valrozo.casetool.remoteaccess.model;

import ch.ethz.iks.r_osgi.RemoteOSGiService;
import ch.ethz.iks.r_osgi.RemoteServiceReference;
import ch.ethz.iks.r_osgi.SmartProxy;
import ch.ethz.iks.r_osgi.URI;

import eu.valrozo.casetool.core.ISensoriaCore;
import eu.valrozo.casetool.core.SensoriaCoreRegistry;
import eu.valrozo.casetool.core.blackboard.IBlackboard;
import eu.valrozo.casetool.core.toolstore.IToolStore;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public abstract class RemoteCoreSmartProxy implements ISensoriaCore, SmartProxy {
	// BundleContext to access local osgi services
	private BundleContext fContext;
	
	/**
	 * Must run before either getter is called, since both read fContext.
	 */
	public void started(BundleContext context) {
		fContext = context;
	}
	
	public void stopped(BundleContext context) {
		// Do nothing
	}
	
	@Override
	public IBlackboard getBlackboard() {
			
			//TAKE NOTE: we don't store the remote board locally but instead
			// get it via the RemoteOSGiService
			
		    // Get rOSGiService
		    ServiceReference rOsgiRef = fContext.getServiceReference(RemoteOSGiService.class.getName());
		    
		    if(rOsgiRef != null){
			    RemoteOSGiService rOsgiService = (RemoteOSGiService) fContext.getService(rOsgiRef);
			    
			    // Get board reference
			    RemoteServiceReference[] bbRefs = rOsgiService.getRemoteServiceReferences(new URI(getName()), IBlackboard.class.getName(), null);
			    
			    // When several remote references are offered, only the first is used.
			    if (bbRefs != null && bbRefs.length > 0) {
			    	// Get board service
			    	Object remoteBBService = rOsgiService.getRemoteService(bbRefs[0]);
			    	// Released once the remote object is in hand; the else branch releases it as
			    	// well.
			    	fContext.ungetService(rOsgiRef);
				    
			    	// The remote object is cast to RemoteURIUser to receive the URI, so it must
			    	// implement that interface as well as IBlackboard.
			    	if(remoteBBService != null){
			    		// Set this core's uri to the uri of the remote blackboard.
					    ((RemoteURIUser)remoteBBService).setRemoteURI(getName());
					    
					    return (IBlackboard) remoteBBService;
			    	} else {
			    		SensoriaCoreRegistry.logWarning("Blackboard service reference invalid for remote core: " + getName());
			    	}
			    } else {
			    	fContext.ungetService(rOsgiRef);
			    	SensoriaCoreRegistry.logWarning("No remote Blackboard found for remote core: " + getName());
			    }
		    }
		    // Also reached after a missing reference or a null service, so those cases log this
		    // warning after their own.
		    SensoriaCoreRegistry.logWarning("No R-OSGi found while trying to access remote blackboard. Remote core: " + getName());
		    return null;
	}
	
	/**
	 * Runs the same lookup sequence as getBlackboard, applied to IToolStore.
	 */
	@Override
	public IToolStore getTools() {
		 // Get rOSGiService
    ServiceReference rOsgiRef = fContext.getServiceReference(RemoteOSGiService.class.getName());
    
    if(rOsgiRef != null){
    
	    RemoteOSGiService rOsgiService = (RemoteOSGiService) fContext.getService(rOsgiRef);
	    
	    // Get ToolStore reference
	    RemoteServiceReference[] toolStoreRefs = rOsgiService.getRemoteServiceReferences(new URI(getName()), IToolStore.class.getName(), null);
	    
	    if (toolStoreRefs != null && toolStoreRefs.length > 0) {
	    	// Get ToolStore service
	    	Object remoteTSService = rOsgiService.getRemoteService(toolStoreRefs[0]);
	    	fContext.ungetService(rOsgiRef);
		    
	    	if(remoteTSService != null){
	    		// Set this core's uri to the uri of the remote ToolStore.
			    ((RemoteURIUser)remoteTSService).setRemoteURI(getName());
			    
			    return (IToolStore) remoteTSService;
	    	} else {
	    		SensoriaCoreRegistry.logWarning("ToolStore service reference invalid for remote core: " + getName());
	    	}
	    } else {
	    	fContext.ungetService(rOsgiRef);
	    	SensoriaCoreRegistry.logWarning("No remote ToolStore found for remote core: " + getName());
	    }
    }
    SensoriaCoreRegistry.logWarning("No R-OSGi found while trying to access remote ToolStore. Remote core: " + getName());
    return null;
	}

}
