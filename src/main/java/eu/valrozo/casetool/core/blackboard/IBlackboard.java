package eu.valrozo.casetool.core.blackboard;

import eu.valrozo.casetool.core.tools.api.ITool;

import java.util.Set;

/**
 * Entries are keyed by the posting tool. Class and type queries match the exact runtime class or
 * its canonical name. Tool-keyed queries return null for an unknown tool, while class and type
 * queries return a new set that may be empty. Listeners are told of every post and every removal.
 */
public interface IBlackboard {

	/**
	 * Posts an Object on the SDE blackboard.
	 * 
	 * @param tool The tool posting the 'object'.
	 * @param object the posted object.
	 */
	public void post(ITool tool, Object object);
	
	/**
	 * Method in respect to the IBlackboard: Get the objects for a certain ITool.
	 * If no objects are held for that tool, null is returned.
	 * @param tool
	 * @return the objects or null.
	 */
	public Set<Object> retrievePlainObjects(ITool tool);
	
	/**
	 * Method in respect to IBlackboard: Yields the objects of a distinct type, i.e.
	 * whose class equals clazz (w/o inheritance check).
	 * Note that if no objects could be received, the result will be an empty set (not null).
	 * @param clazz
	 * @return the objects or an empty set.
	 */
	public Set<Object> retrievePlainObjects(Class<?> clazz);
	
	/**
	 * Method in respect to IBlackboard: Yields the objects whose class has the given canonical name.
	 * Note that if no objects could be received, the result will be an empty set (not null).
	 * @param type the canonical class name of the desired objects.
	 * @return the objects or an empty set.
	 */
	public Set<Object> retrievePlainObjects(String type);
	
	/**
	 * Method in respect to IBlackboard: Get the objects for a certain ITool.
	 * If no objects are held for that tool, null is returned.
	 * @param tool
	 * @return the objects or null.
	 */
	public Set<BoardData> retrieveMetaObjects(ITool tool);
	
	/**
	 * Method in respect to IBlackboard: Yields the objects of a distinct type, i.e.
	 * whose class equals clazz (w/o inheritance check).
	 * Note that if no objects could be received, the result will be an empty set (not null).
	 * @param clazz
	 * @return the objects or an empty set.
	 */
	public Set<BoardData> retrieveMetaObjects(Class<?> clazz);
	
	/**
	 * Method in respect to IBlackboard: Yields the objects whose class has the given canonical name.
	 * Note that if no objects could be received, the result will be an empty set (not null).
	 * @param type the canonical class name of the desired objects.
	 * @return the objects or an empty set.
	 */
	public Set<BoardData> retrieveMetaObjects(String type);
	
	/**
	 * Retrieves a Set of all {@link ITool}s, which at least once posted an Object on the Framework Blackboard.
	 * @return The according tools.
	 */
	public Set<ITool> getInvolvedTools();
	
	/**
	 * Adds an instance of the IBoardListener.
	 * It will then be informed any time an object is posted on or removed from the bulletin board.
	 * @param listener
	 */
	public void addBoardListener(IBoardListener listener);
	
	/**
	 * Removes an instance of the IBoardListener.
	 * @param listener
	 */
	public void removeBoardListener(IBoardListener listener);
	
	/**
	 * Removes the object of the first encounter on the blackboard.
	 * Objects are matched by the equals relation.
	 * @param object
	 * @return whether an object has been removed
	 */
	public boolean removeFromBoard(Object object);
}
