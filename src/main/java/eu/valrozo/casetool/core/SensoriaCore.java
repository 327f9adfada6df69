package eu.valrozo.casetool.core;

import eu.valrozo.casetool.core.blackboard.Blackboard;
import eu.valrozo.casetool.core.blackboard.IBlackboard;
import eu.valrozo.casetool.core.compile.IJavaCompiler;
import eu.valrozo.casetool.core.toolstore.IToolStore;

/**
 * The access to the central facility within the SDE application for data storage, 
 * tool control, extension providing and error dialog creation. 
 * An instance of {@link SensoriaCore} represents a connection to the SDE plugin 
 * {@linkplain #PLUGIN_ID eu.valrozo.casetool.core}. 
 * 
 * <p>
 * SDE tools should obtain the reference for a {@link SensoriaCore} 
 * either by direct access to {@linkplain SensoriaCoreRegistry#getLocalCore() local SDE core} or 
 * {@linkplain SensoriaCoreRegistry#getCore(String) remote SDE cores}. 
 * </p>
 */
public class SensoriaCore implements ISensoriaCore {

	/**
	 * {@linkplain org.eclipse.core.runtime.Platform Eclipse RCP platform} identifier
	 * of the local SDE instance. 
	 */
	public static final String PLUGIN_ID = "eu.valrozo.casetool.core"; //$NON-NLS-1$
	
	private static final long serialVersionUID = 1L;
	
	/* 
	 * The especial name of this core; may be null.
	 * Instances without a specialized name return "" from getName().
	 */
	private String fName;
	
	private Blackboard fBlackboard;
	
	/**
	 * Creates a new instance of the {@link SensoriaCore}.
	 * <b>
	 * WARNING: For internal use only!
	 * </b>
	 * <p>
	 * Get a reference to the local core by {@linkplain SensoriaCoreRegistry#getLocalCore() SensoriaCoreRegistry.getLocalCore()}.
	 * Get references to the remote cores by {@linkplain SensoriaCoreRegistry#getCore(String) SensoriaCoreRegistry.getCore(String)}.
	 * </p>
	 * 
	 * @param name The name, may be <code>null</code>.
	 */
	public SensoriaCore(String name) {
		this.fName = name;
		
		// Each core owns its own blackboard, so objects posted through one core are not seen
		// through another core's getBlackboard().
		fBlackboard = new Blackboard();
	}
	
	/**
	 * Creates a new instance of the {@link SensoriaCore}.
	 * <b>
	 * WARNING: For internal use only!
	 * </b>
	 * <br>
	 * Instances obtained this way are not registered in the {@link SensoriaCoreRegistry}.
	 */
	public SensoriaCore() {
		// This names the instance LOCAL_CORE_ID but does not add it to the registry; the
		// registered local core is the one created in SensoriaCoreRegistry.start.
		this(SensoriaCoreRegistry.LOCAL_CORE_ID);
	}

	/**
	 * Never returns null: a null name yields an empty string.
	 */
	@Override
	public String getName() {
		// If the specific name has been set use that,
		if (fName != null && fName != "") {
			return fName;
		}
		// else return "".
		else {
			return ""; //$NON-NLS-1$
		}
	}
	
	public void setName(String name) {
		this.fName = name;
	}
	
	@Override
	public IToolStore getTools() {
		// Tools and the compiler are not kept per core; they come from static ExtensionControl
		// accessors, whatever this instance's name is.
		return ExtensionControl.getToolStore();
	}
	
	@Override
	public IBlackboard getBlackboard() {
		return fBlackboard;
	}
	
	public PersistentStorage getStorage() {
		// Storage, log listeners and the error flag delegate to the registry singleton, so they
		// throw a NullPointerException while the bundle is not started and getInstance() returns
		// null.
		return SensoriaCoreRegistry.getInstance().getStorage();
	}
	
	public ModelControl getModelControl() {
		return ModelControl.getModelControl();
	}
	
	public IJavaCompiler getCompiler() {
		return ExtensionControl.getCompiler();
	}
	
	public static SensoriaCore getDefault() {
		// Same as SensoriaCoreRegistry.getLocalCore(), with the same precondition that the bundle
		// is started.
		return SensoriaCoreRegistry.getLocalCore();
	}
	
	/**
	 * Adds a log listener to the {@link SensoriaCoreRegistry SensoriaCoreRegistry}
	 */
	public void addLogListener(ILogListener listener) {
		SensoriaCoreRegistry.getInstance().addLogListener(listener);
	}
	
	/**
	 * Removes a log listener from the {@link SensoriaCoreRegistry SensoriaCoreRegistry}
	 */
	public void removeLogListener(ILogListener listener) {
		SensoriaCoreRegistry.getInstance().removeLogListener(listener);
	}
	
	/**
	 * The static log methods also need a started registry, since they dereference its singleton.
	 */
	public static void logError(Throwable e) {
		SensoriaCoreRegistry.logError(e);
	}

	public static void logError(Throwable e, String message) {
		SensoriaCoreRegistry.logError(e, message);
	}

	public static void logWarning(String string) {
		SensoriaCoreRegistry.logWarning(string);
	}

	public static void logInfo(String string) {
		SensoriaCoreRegistry.logInfo(string);
	}

	public void refreshTools() {
		ExtensionControl.refresh();
	}

	/**
	 * Retrieves whether errors have been logged.
	 * Usage: When a tool crashes, from another plugin the 'error occured' status can be read.
	 * 
	 * @return whether anything has been logged
	 */
	public boolean isHasError() {
		// The flag is registry-wide and is set by any log call, even an info message.
		return SensoriaCoreRegistry.getInstance().isHasError();
	}
}
