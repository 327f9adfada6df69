package eu.valrozo.casetool.remoteaccess.model;

import eu.valrozo.casetool.core.SensoriaCoreRegistry;
import eu.valrozo.casetool.core.blackboard.BoardData;
import eu.valrozo.casetool.core.blackboard.IBlackboard;
import eu.valrozo.casetool.core.blackboard.IBoardListener;
import eu.valrozo.casetool.core.tools.api.ITool;

import java.io.Serializable;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

// Class that allows access to a remote blackboard. When configuring remote
// access, instances of this class are used to access the remote blackboard.
public class RemoteBlackboard implements IBlackboard, Serializable {

	/**
	 * Property keys and topics shared with RemoteBoardSmartProxy. Both sides must use the same
	 * strings.
	 */
	public static final String POST_DATA = "postedData";
	public static final String POST_TOOL = "postingTool";
	public static final String REMOVE_DATA = "removeData";
	public static final String topic = "eu/valrozo/casetool/remote/blackboard";
	public static final String postTopic = topic + "/post";
	public static final String removeTopic = topic + "/remove";

	// Serial Version UID
	private static final long serialVersionUID = 1L;

	// URI of the remote blackboard
	private String fRemoteURIString;
	// Remote storage
	private Map<ITool, Set<BoardData>> fData;

	/**
	 * The map is stored by reference, not copied, so this board reads and writes the caller's map.
	 */
	public RemoteBlackboard(String remoteURI, Map<ITool, Set<BoardData>> data) {
		fRemoteURIString = remoteURI;
		fData = data;
	}

	// Method post: In case of "RemoteBlackboard" we update "fData" directly
	// and send all necessary parameters via the EventAdmin.
	@Override
	public void post(ITool tool, Object object) {
		// Only RemoteTool posters are recorded; other tools are ignored without a warning.
		if (tool instanceof RemoteTool) {
			if (!fData.containsKey(tool))
				fData.put(tool, new HashSet<BoardData>());
			BoardData data = new BoardData(tool, new Date(), object);
			// The data is stored even when no EventAdmin is found below. Only the notification is
			// skipped then.
			fData.get(tool).add(data);
			// Inform all listeners about the new element in the blackboard.
			ServiceReference sref = SensoriaCoreRegistry.getInstance().getBundleContext().getServiceReference(EventAdmin.class.getName());
			if (sref != null) {
				EventAdmin eventAdmin = (EventAdmin) SensoriaCoreRegistry.getInstance().getBundleContext().getService(sref);

				if (eventAdmin != null) {
					Dictionary<String, Object> props = new Hashtable<String, Object>();
					props.put(RemoteBlackboard.POST_DATA, data);
					props.put(RemoteBlackboard.POST_TOOL, tool);
					
					// Clean URI from illegal Characters
					String cleanURI = fRemoteURIString.replaceAll("[^a-zA-Z0-9-_]", "_");
					
					String topic = RemoteBlackboard.postTopic + "/" + cleanURI;
					Event postEvent = new Event(topic, props);
					// postEvent delivers asynchronously, so listeners may run after this method
					// returns.
					eventAdmin.postEvent(postEvent);
				} else {
					SensoriaCoreRegistry.logWarning("No eventadmin service (org.osgi.service.event.eventadmin) found!");
				}
				SensoriaCoreRegistry.getInstance().getBundleContext().ungetService(sref);
			} else {
				SensoriaCoreRegistry.logWarning("No eventadmin service (org.osgi.service.event.eventadmin) found!");
			}
		}
	}

	// Method removeFromBoard: In case of "RemoteBlackboard" we alter data
	// directly and send the neccessary parameters via the EventAdmin.
	@Override
	public boolean removeFromBoard(Object object) {
		// Every tool's set is searched, so the same object may be removed once per tool.
		boolean removeSuccess = false;
		BoardData removedElement = null;
		for (Set<BoardData> boardElements : fData.values()) {
			// Removes at most one matching element per tool
			for (Iterator<BoardData> iterator = boardElements.iterator(); iterator.hasNext();) {
				BoardData boardData = iterator.next();
				if (boardData.getObject().equals(object)) {
					removedElement = boardData;
					iterator.remove();
					removeSuccess = true;
					break;
				}
			}
		}
		// An event is posted only if something was removed. The return value still reports the
		// removal when EventAdmin is missing.
		if(removeSuccess){
			ServiceReference sref = SensoriaCoreRegistry.getInstance().getBundleContext()
					.getServiceReference(EventAdmin.class.getName());
			if (sref != null) {
				EventAdmin eventAdmin = (EventAdmin) SensoriaCoreRegistry.getInstance().getBundleContext().getService(sref);
				
				if(eventAdmin != null){
					Dictionary<String,Object> props = new Hashtable<String, Object>();
					props.put(RemoteBlackboard.REMOVE_DATA, removedElement);
					// Clean URI from illegal Characters
					String cleanURI = fRemoteURIString.replaceAll("[^a-zA-Z0-9-_]", "_");
					Event removeEvent = new Event(RemoteBlackboard.removeTopic + "/" + cleanURI , props);
					eventAdmin.postEvent(removeEvent);
				} else {
					SensoriaCoreRegistry.logWarning("No eventadmin service (org.osgi.service.event.eventadmin) found!");
				}
				SensoriaCoreRegistry.getInstance().getBundleContext().ungetService(sref);
			} else {
				SensoriaCoreRegistry.logWarning("No eventadmin service (org.osgi.service.event.eventadmin) found!");
			}
		}
		return removeSuccess;
	}

	@Override
	public void addBoardListener(IBoardListener listener) {
		// Do Nothing. Instead the smart proxy of the RemoteBlackboard listens
		// for RemoteEvents and notifies it's own listener.
	}

	@Override
	public void removeBoardListener(IBoardListener listener) {
		// Do Nothing. Instead the smart proxy of the RemoteBlackboard listens
		// for RemoteEvents and notifies it's own listener.
	}

	@Override
	public Set<BoardData> retrieveMetaObjects(ITool tool) {
		// Get an instance of the real ITool instance that is now found to
		// be in the board calling this method.
		String toolId = tool.getId();
		Set<ITool> tools = getInvolvedTools();
		ITool originalTool = null;
		for (ITool t : tools) {
			if (t.getId().equals(toolId))
				originalTool = t;
		}
		if (originalTool != null)
			return new HashSet<BoardData>(fData.get(originalTool));
		return new HashSet<BoardData>();

	}

	@Override
	public Set<BoardData> retrieveMetaObjects(Class<?> clazz) {
		Set<BoardData> results = new HashSet<BoardData>();

		for (Set<BoardData> bdSet : fData.values()) {
			for (BoardData bd : bdSet) {
				// Exact class match; instances of subclasses are not returned.
				if (bd.getObject().getClass().equals(clazz))
					results.add(bd);
			}
		}
		return results;
	}

	@Override
	public Set<BoardData> retrieveMetaObjects(String type) {
		Set<BoardData> returner = new HashSet<BoardData>();
		for (Set<BoardData> bdSet : fData.values()) {
			for (BoardData boardData : bdSet) {
				// Compared by canonical name, exact class only.
				if (type.equals(boardData.getObject().getClass().getCanonicalName()))
					returner.add(boardData);
			}
		}
		return returner;
	}

	@Override
	public Set<Object> retrievePlainObjects(ITool tool) {
		// Get an instance of the real ITool instance that is now found to
		// be in the board calling this method.
		String toolId = tool.getId();
		Set<ITool> tools = getInvolvedTools();
		ITool originalTool = null;
		for (ITool t : tools) {
			if (t.getId().equals(toolId))
				originalTool = t;
		}
		if (originalTool != null) {
			return boardDataToObjects(fData.get(originalTool));
		}
		return new HashSet<Object>();
	}

	@Override
	public Set<Object> retrievePlainObjects(Class<?> clazz) {
		Set<Object> returner = new HashSet<Object>();
		for (Set<BoardData> bdSet : fData.values()) {
			for (BoardData boardData : bdSet) {
				if (boardData.getObject().getClass().equals(clazz))
					returner.add(boardData.getObject());
			}
		}
		return returner;
	}

	@Override
	public Set<Object> retrievePlainObjects(String type) {
		Set<Object> returner = new HashSet<Object>();
		for (Set<BoardData> bdSet : fData.values()) {
			for (BoardData boardData : bdSet) {
				if (type.equals(boardData.getObject().getClass().getCanonicalName()))
					returner.add(boardData.getObject());
			}
		}
		return returner;
	}

	private Set<Object> boardDataToObjects(Set<BoardData> set) {
		Set<Object> o = new HashSet<Object>();
		for (BoardData boardData : set) {
			o.add(boardData.getObject());
		}
		return o;
	}

	@Override
	public Set<ITool> getInvolvedTools() {
		// A copy of the keys, so callers cannot change the map through it.
		return new HashSet<ITool>(fData.keySet());
	}
}
