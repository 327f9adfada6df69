package eu.valrozo.casetool.core.blackboard;

/**
 * Interface for the nested objects depicted in the Blackboard view.
 */
public interface IContainedObject extends IBlackboardElement {
	
	/**
	 * Returns the board entry this item was taken from.
	 */
	public IBlackboardElement getParent();
}
