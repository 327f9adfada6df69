package eu.valrozo.casetool.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.framework.log.FrameworkLog;
import org.eclipse.osgi.framework.log.FrameworkLogEntry;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Bundle activator that also holds the registry; the instance the framework creates becomes the
 * singleton in start and is cleared again in stop.
 */
public class SensoriaCoreRegistry implements ISensoriaCoreRegistry, BundleActivator {

	/**
	 * Identifier of the SDE Core Eclipse RCP plugin.
	 */
	public static final String PLUGIN_ID = "eu.valrozo.casetool.core"; //$NON-NLS-1$
	
	/**
	 * The ID of the local SDE instance.
	 * The local SDE instance cannot be removed from the registry.
	 * Other SDE instances can be added or removed at any time.
	 */
	public static final String LOCAL_CORE_ID = "local"; //$NON-NLS-1$

	/**
	 * Static accessors such as getLocalCore and the log methods dereference this and throw a
	 * NullPointerException outside the start/stop window.
	 */
	private static SensoriaCoreRegistry fSingleInstance;
	private Map<String, ISensoriaCore> fCores;
	private Set<ICoreEventListener> fCoreListeners;
	private Set<ILogListener> fLogListeners = new HashSet<ILogListener>();
	
	private SensoriaCore fLocalSensoriaCore;
	
	private FrameworkLog fFrameworkLogger;
	
	private BundleContext fBundleContext;

	/**
	 * Retrieves whether errors have been logged.
	 * Usage: When a tool crashes, fHasError can be read from another bundle.
	 */
	private boolean fHasError = false;

	// If the debug property was set: the debug listener (for errors etc.)
	private ILogListener fDebugLogger; 
	
	public SensoriaCoreRegistry() {
		this.fCores = new HashMap<String, ISensoriaCore>();
		this.fCoreListeners = new HashSet<ICoreEventListener>();
	}
	
	public void addLogListener(ILogListener listener) {
		fLogListeners.add(listener);
	}
	
	public void removeLogListener(ILogListener listener) {
		fLogListeners.remove(listener);
	}
	
	/**
	 * Retrieves a map of the connected SDE cores.
	 * The keys are a String representing the according core's ID, the values are the cores themselves.
	 * @return the cores by ID
	 */
	public Map<String, ISensoriaCore> getCores() {
		// Returns the live map, not a copy; changes made through it skip the listener
		// notifications and the local-core protection of removeCore.
		return fCores;
	}
	
	@Override
	public void addCore(ISensoriaCore sCore, String name) {
		// A name that is already mapped keeps its first core; the call is then ignored and
		// listeners are not told.
		if (fCores.get(name) == null) {
			fCores.put(name, sCore);
			
			// Inform all listeners that a new core has been added
			for (ICoreEventListener listener : fCoreListeners) {
				// Listeners run synchronously while the set is iterated; adding or removing a core
				// listener from inside this callback makes the HashSet iterator throw
				// ConcurrentModificationException.
				listener.coreAdded(name, sCore);
			}
		}
	}
	
	@Override
	public void addCoreEventListener(ICoreEventListener listener) {
		this.fCoreListeners.add(listener);
	}
	
	@Override
	public void removeCore(String name) {
		// The local core can never be removed, so getCore(LOCAL_CORE_ID) and getLocalCore() stay
		// consistent.
		if (LOCAL_CORE_ID.equals(name)) {
			return;
		}
		
		ISensoriaCore removedCore;
		
		try {
			removedCore = fCores.remove(name);
		} catch (Exception e) {
			removedCore = null;
		}
		
		// Listeners are informed only when a core was really removed; an unknown name is a no-op.
		if (removedCore != null) {
			// Inform all listeners that a core has been removed
			for (ICoreEventListener listener : fCoreListeners) {
				listener.coreRemoved(name, removedCore);
			}
		}
	}
	
	@Override
	public void removeCoreEventListener(ICoreEventListener listener) {
		try {
			fCoreListeners.remove(listener);
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public void start(BundleContext context) throws Exception {
		// Setting the instance of this Registry
		fSingleInstance = this;
		
		fBundleContext = context;
		
		// Acquire a reference to the framework logging system
		ServiceReference[] logger = context.getServiceReferences(FrameworkLog.class.getName(), null);
		// Having no FrameworkLog service is allowed; fFrameworkLogger then stays null and
		// logInternal falls back to System.out.
		if(logger != null && logger.length > 0) {
			// check for a non-null service
			Object serviceObject = context.getService(logger[0]);
			// The instanceof check also rejects a null result from getService.
			if(serviceObject instanceof FrameworkLog) {
				fFrameworkLogger = (FrameworkLog) serviceObject;
			}
		}
		
		// Boolean.valueOf is true only for "true" in any case; an unset property counts as false.
		if (Boolean.valueOf(fBundleContext.getProperty(SENSORIA_DEBUG))) {
			// If start runs again on this instance, the listener is reused, and the set keeps it
			// from being registered twice.
			if (fDebugLogger == null) {
				fDebugLogger = new DebugLogListener();	
			}
			this.addLogListener(fDebugLogger);
		}
		
		// Creating the local SDE core
		SensoriaCore sCore = new SensoriaCore(LOCAL_CORE_ID);
		// Assigned before addCore so that getLocalCore() already returns the core when coreAdded
		// listeners run.
		fLocalSensoriaCore = sCore;
		
		// Adding the local SDE core to the registry
		this.addCore(sCore, LOCAL_CORE_ID);
		
		// Initializing the Core's ExtensionControl
		ExtensionControl.initialize();
	}
	
	
	/**
	 * Cores and listeners stay in this instance; static accessors see no registry until the next
	 * start.
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Resetting the instance of this Registry
		fSingleInstance = null;

		// Resetting the bundle context
		fBundleContext = null;
	}

	/**
	 * Retrieves the SDE core with the given ID.
	 * If no SDE core for the given ID could be found, <code>null</code> is returned.
	 * @param name The according ID of the desired core ({@link SensoriaCoreRegistry#LOCAL_CORE_ID} for the local one).
	 * @return The core found for this ID. <code>NULL</code> if none could be found.
	 */
	@Override
	public ISensoriaCore getCore(String name) {
		return fCores.get(name);
	}
	
	/**
	 * Retrieves the Instance-Object (singleton) of the Registry.
	 * @return the registry, or <code>null</code> if the bundle is not started
	 */
	public static SensoriaCoreRegistry getInstance() {
		return fSingleInstance;
	}

	/**
	 * Retrieves the core object of the local SDE instance, kept by the {@link SensoriaCoreRegistry}.
	 * @return the local core
	 */
	public static SensoriaCore getLocalCore() {
		// Throws a NullPointerException before start or after stop, because getInstance() is then
		// null.
		return getInstance().fLocalSensoriaCore;
	}

	/**
	 * Retrieves the persistent storage for this SDE core. 
	 *
	 * @return the storage
	 */
	public PersistentStorage getStorage() {
		// Return the storage instance of its own Bundle:
		return PersistentStorage.getStorage(fBundleContext);
	}

	/**
	 * Every severity, INFO included, sets fHasError. While any listener is registered, the
	 * listeners replace the framework log and console output entirely; this includes the debug
	 * listener added in start.
	 */
	private void logInternal(ILogListener.Severity state, String message, Throwable e) {
		// Set this instance as 'error occurred'
		fHasError = true;

		if (!this.fLogListeners.isEmpty()) {
			for (ILogListener listener : fLogListeners) {
				listener.logged(state, message, e);
			}
		}
		else {
			// Actual logging call
			int severity = FrameworkLogEntry.INFO;
			// INFO and any other severity keep the default of FrameworkLogEntry.INFO.
			switch (state) {
			case WARNING:
				severity = FrameworkLogEntry.WARNING;
				break;
			case ERROR:
				severity = FrameworkLogEntry.ERROR;
				break;
			default:
				break;
			}
			// Arguments are the plugin id, the severity, bundle code 0, the message, stack code 0,
			// the throwable and no child entries.
			FrameworkLogEntry logEntry = new FrameworkLogEntry(SensoriaCoreRegistry.PLUGIN_ID,
					severity, 0, message, 0, e, null);
			
			if (fFrameworkLogger != null) {
				fFrameworkLogger.log(logEntry);
				String debugProperty = fBundleContext.getProperty(SENSORIA_DEBUG);
				if (Boolean.valueOf(debugProperty)) {
					System.out.println("SDE Core " + state.toString() + ": " + message);
				}
			}
			else {
				// Without a framework log the console is the only sink, so the stack trace is
				// printed here as well.
				System.out.println("SDE Core " + state.toString() + ": " + message);
				if (e != null) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Retrieves whether errors have been logged.
	 * Usage: When a tool crashes, from another plugin the 'error occured' status can be read.
	 * 
	 * @return whether anything has been logged
	 */
	public boolean isHasError() {
		return fHasError;
	}
	
	public static void logInfo(String string) {
		getInstance().logInternal(ILogListener.Severity.INFO, string, null);
	}

	public static void logWarning(String string) {
		getInstance().logInternal(ILogListener.Severity.WARNING, string, null);
	}

	public static void logError(Throwable e, String message) {
		getInstance().logInternal(ILogListener.Severity.ERROR, message, e);
	}

	public static void logError(Throwable e) {
		// A null throwable is logged with an empty message; a throwable whose getMessage() is null
		// passes that null on.
		logError(e, (e != null) ? e.getMessage() : ""); //$NON-NLS-1$
	}
	
	public BundleContext getBundleContext() {
		return fBundleContext;
	}

}
