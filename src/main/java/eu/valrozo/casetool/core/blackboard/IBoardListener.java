package eu.valrozo.casetool.core.blackboard;

import eu.valrozo.casetool.core.tools.api.ITool;

/**
 * Called synchronously on the thread that posts or removes, after the board has changed;
 * Blackboard passes its BoardData as the element.
 */
public interface IBoardListener {

	/**
	 * This method should be called any time another tool posts an object on the Blackboard.
	 * For efficient handling (and if interested in the difference) a {@link BoardData} object
	 * with additional information is used.
	 * @param tool the posting tool
	 * @param element the posted element
	 */
	void postEvent(ITool tool, IBlackboardElement element);

	/**
	 * This method should be called any time another tool has removed an object on the Blackboard.
	 * For efficient handling (and if interested in the difference) a {@link BoardData} object
	 * with additional information is used.
	 * @param element the removed element
	 */
	void removeEvent(IBlackboardElement element);

}
