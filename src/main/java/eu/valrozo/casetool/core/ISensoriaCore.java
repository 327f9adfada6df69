package eu.valrozo.casetool.core;

import eu.valrozo.casetool.core.blackboard.IBlackboard;
import eu.valrozo.casetool.core.toolstore.IToolStore;

/**
 * This interface describes the services that are provided by some
 * SDE Core instance.<br>
 * There is a distinction between remote cores and local cores.
 * There is always exactly one local core - this is the core that
 * this local instance of the SDE Core provides.<br>
 * A remote core is a core that is provided by some other client.
 * 
 */
public interface ISensoriaCore {
	
	/**
	 * Get the name of this core. The name should not be confused with the
	 * ID given by the SensoriaCoreRegistry - the registry-ID uniquely
	 * identifies a core, whereas the name itself does not have this requirement.<br>
	 * <br>
	 * A core can have a name, which makes it easier for multi-core clients to
	 * identify the meaning and purpose of a core. Normally, the name will
	 * be the PC's name on whose local host this core runs.
	 * 
	 * @return name of this core
	 */
	public String getName();
	
	/**
	 * Get the tool store with all the tools that this core provides.
	 * 
	 * @return Tool store for this core
	 */
	public IToolStore getTools();
	
	/**
	 * Get the blackboard with all the objects that this core provides.
	 * 
	 * @return blackboard for this core
	 */
	public IBlackboard getBlackboard();
}
