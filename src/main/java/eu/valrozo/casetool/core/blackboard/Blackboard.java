/*
 * Keeps objects posted by tools in a map from each posting tool to a set of timestamped BoardData
 * wrappers, and notifies registered board listeners after each post and each removal. Queries
 * either look up one tool's set directly or scan every tool's set, matching the object's exact
 * runtime class by Class or by canonical name. Plain variants unwrap the stored objects, and meta
 * variants return the wrappers themselves.
 */
package eu.valrozo.casetool.core.blackboard;

import eu.valrozo.casetool.core.tools.api.ITool;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Blackboard implements IBlackboard {

	private Map<ITool, Set<BoardData>> fBlackboard;
	private Set<IBoardListener> fBoardListeners;

	public Blackboard() {
		// Initializing
		fBlackboard = new HashMap<ITool, Set<BoardData>>();
		fBoardListeners = new HashSet<IBoardListener>();
	}

	@Override
	public void post(ITool tool, Object object) {	
		// A tool's set is created on its first post, so getInvolvedTools lists only tools that
		// posted at least once; a set emptied by removals stays in the map.
		Set<BoardData> set = fBlackboard.get(tool);
		if (set == null) {
			set = new HashSet<BoardData>();
			fBlackboard.put(tool, set);
		}
		// Register Object
		BoardData boardData = new BoardData(tool, new Date(), object);
		// Each post makes a new wrapper and BoardData keeps identity equality, so posting the same
		// object twice stores two entries.
		set.add(boardData);

		// Listeners run after the object is stored, so they can already find it by querying.
		informListenersOfPost(tool, boardData);
	}

	@Override
	// Only Object and not BoardData
	public Set<Object> retrievePlainObjects(ITool tool) {
		Set<BoardData> set = fBlackboard.get(tool);
		if (set == null) {
			// An unknown tool yields null rather than an empty set, unlike the class and type
			// queries.
			return null;
		}
		return boardDataToObjects(set);
	}

	@Override
	// Only Object and not BoardData
	public Set<Object> retrievePlainObjects(Class<?> clazz) {
		Set<Object> returner = new HashSet<Object>();

		for (Set<BoardData> data : fBlackboard.values()) {
			for (BoardData boardData : data) {
				// The match is on the exact class, so an ArrayList is not found by querying
				// List.class.
				if (boardData.getObject().getClass().equals(clazz)) {
					returner.add(boardData.getObject());
				}
			}
		}
		return returner;
	}

	@Override
	// Only Object and not BoardData
	public Set<Object> retrievePlainObjects(String type) {
		Set<Object> returner = new HashSet<Object>();

		for (Set<BoardData> data : fBlackboard.values()) {
			for (BoardData boardData : data) {
				// The match uses the canonical name, for example "java.util.ArrayList"; anonymous
				// and local classes have a null canonical name, so their objects never match.
				if (type.equals(boardData.getObject().getClass().getCanonicalName())) {
					returner.add(boardData.getObject());
				}
			}
		}
		return returner;
	}

	@Override
	public Set<ITool> getInvolvedTools() {
		// This is the map's live key view, so removing a tool from it also drops that tool's
		// posts.
		return fBlackboard.keySet();
	}

	@Override
	public void addBoardListener(IBoardListener listener) {
		fBoardListeners.add(listener);
	}

	@Override
	public void removeBoardListener(IBoardListener listener) {
		fBoardListeners.remove(listener);
	}

	@Override
	public Set<BoardData> retrieveMetaObjects(ITool tool) {
		// Returns the stored set itself, or null for unknown tools; changing it alters the board
		// without notifying listeners.
		return fBlackboard.get(tool);
	}

	@Override
	public Set<BoardData> retrieveMetaObjects(Class<?> clazz) {
		Set<BoardData> returner = new HashSet<BoardData>();

		for (Set<BoardData> data : fBlackboard.values()) {
			for (BoardData boardData : data) {
				if (boardData.getObject().getClass().equals(clazz)) {
					returner.add(boardData);
				}
			}
		}
		return returner;
	}

	@Override
	public Set<BoardData> retrieveMetaObjects(String type) {
		Set<BoardData> returner = new HashSet<BoardData>();

		for (Set<BoardData> data : fBlackboard.values()) {
			for (BoardData boardData : data) {
				if (type.equals(boardData.getObject().getClass().getCanonicalName())) {
					returner.add(boardData);
				}
			}
		}
		return returner;
	}

	private void informListenersOfPost(ITool tool, BoardData boardData) {
		for (IBoardListener listener : fBoardListeners) {
			listener.postEvent(tool, boardData);
		}
	}

	private void informListenersOfRemove(BoardData boardData) {
		for (IBoardListener listener : fBoardListeners) {
			listener.removeEvent(boardData);
		}
	}

	private Set<Object> boardDataToObjects(Set<BoardData> set) {
		Set<Object> o = new HashSet<Object>();

		for (BoardData boardData : set) {
			o.add(boardData.getObject());
		}

		return o;
	}

	@Override
	public boolean removeFromBoard(Object object) {
		for (Set<BoardData> data : fBlackboard.values()) {
			for (Iterator<BoardData> iterator = data.iterator(); iterator.hasNext();) {
				BoardData boardData = iterator.next();
				// Stops at the first equal object in hash-set order, so with duplicates only one
				// entry goes per call, and which tool's copy goes is not fixed.
				if (boardData.getObject().equals(object)) {
					// Removing through the iterator avoids a ConcurrentModificationException; the
					// tool's key remains even if its set becomes empty.
					iterator.remove();
					informListenersOfRemove(boardData);
					return true;
				}
			}
		}
		return false;
	}

}
