package eu.valrozo.casetool.core;

/**
 * This describes the requirements for any SDE Core registry - and abstract interface
 * to a central registry for SDE Cores.<br>
 * <br>
 * Registries are special in the sense that each SDE Core instance can be provided
 * by multiple hosts, but with different content.
 */
public interface ISensoriaCoreRegistry {

	/**
	 * Get the core with the given ID.
	 * 
	 * @param coreID The unique core ID
	 * 
	 * @return the SDE Core represented by the given ID. If no such ID exist, <code>null</code> is returned.
	 */
	public ISensoriaCore getCore(String coreID);
	

	/**
	 * Add an SDE Core instance to this registry.
	 * 
	 * @param coreID The unique ID of the core.
	 * @param core The actual core instance.
	 */
	public void addCore(ISensoriaCore core, String coreID);

	/**
	 * Remove an SDE Core instance from this registry.<br>
	 * After calling this method, {@link #getCore(String)}
	 * will return {@code null} for the given id until a new
	 * core is added with the same id.
	 * 
	 * @param coreID The ID of the core to remove
	 */
	public void removeCore(String coreID);
	
	/**
	 * Add a listener that will be informed whenever 
	 * cores are added to or removed from the registry.
	 * 
	 * @param listener The listener to add
	 */
	public void addCoreEventListener(ICoreEventListener listener);
	
	/**
	 * Remove a listener that was previously added to be
	 * informed whenever cores are added or removed.
	 * 
	 * @param listener The listener to remove
	 */
	public void removeCoreEventListener(ICoreEventListener listener);
	
	/**
	 * The debug mode is switched on or off based on this flag.
	 * If this flag is enabled, the SDE Core will output messages to debug stream.
	 */
	public static final String SENSORIA_DEBUG = "eu.valrozo.casetool.debug";
}
