package eu.valrozo.casetool.core;

/**
 * This is a simple listener that listens to core-events like "New Core was added"
 * or "Core was removed", etc.
 */
public interface ICoreEventListener {
	/**
	 * This is being called by the core registry when a new core was registered
	 * (at least locally on this host).
	 * @param coreID The ID of the core that was registered.
	 * @param core The core that was registered.
	 */
	public void coreAdded(String coreID, ISensoriaCore core);

	/**
	 * This is being called by the core registry when a core was removed (at least
	 * locally on this host).
	 * @param coreID The ID of the core that was removed.
	 * @param core The core that was removed.
	 */
	public void coreRemoved(String coreID, ISensoriaCore core);
}
