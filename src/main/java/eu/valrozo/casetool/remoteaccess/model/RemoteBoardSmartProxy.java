package eu.valrozo.casetool.remoteaccess.model;

import ch.ethz.iks.r_osgi.SmartProxy;

import eu.valrozo.casetool.core.SensoriaCoreRegistry;
import eu.valrozo.casetool.core.blackboard.IBlackboard;
import eu.valrozo.casetool.core.blackboard.IBlackboardElement;
import eu.valrozo.casetool.core.blackboard.IBoardListener;
import eu.valrozo.casetool.core.tools.api.ITool;

import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

public abstract class RemoteBoardSmartProxy implements IBlackboard, RemoteURIUser, SmartProxy{

	// The listeners listening to this blackboard.
	protected Set<IBoardListener> fListeners;

	// URI of the remote blackboard
	protected String fRemoteURI;

	protected ServiceRegistration fEventHandler;

	public RemoteBoardSmartProxy() {
		// Events are dispatched on the event thread, so listeners are kept in a copy-on-write set.
		fListeners = new CopyOnWriteArraySet<IBoardListener>();
	}
	
	@Override
	public String getRemoteURI() {
		return fRemoteURI;
	}

	@Override
	public void setRemoteURI(String remoteUri) {
		fRemoteURI = remoteUri;
	}

	public void started(BundleContext context) {
		EventHandler remoteBoardEventHandler = new ListenerNotifierEventHandler();

		Hashtable<String, String[]> props = new Hashtable<String, String[]>();
		// The wildcard receives post and remove events for every remote board. handleEvent keeps
		// only those for this proxy's URI.
		props.put(EventConstants.EVENT_TOPIC, new String[] {RemoteBlackboard.topic+"/*"});
		fEventHandler = context.registerService(EventHandler.class.getName(), remoteBoardEventHandler, props);

	}

	public void stopped(BundleContext context) {
		// Requires started() to have run first; fEventHandler is set only there.
		fEventHandler.unregister();
	}

	@Override
	public void addBoardListener(IBoardListener listener) {
		fListeners.add(listener);
	}

	@Override
	public void removeBoardListener(IBoardListener listener) {
		fListeners.remove(listener);
	}

	// Method to notify listeners.
	protected void notifyListenersAboutPost(ITool tool, IBlackboardElement data){
		for(IBoardListener listener : fListeners){
			listener.postEvent(tool, data);
		}
	}

	// Method to notify listeners.
	protected void notifyListenersAboutRemove(IBlackboardElement data){
		for(IBoardListener listener : fListeners){
			listener.removeEvent(data);
		}
	}

	// This is the method to DISPATCH remote blackboard events
	protected class ListenerNotifierEventHandler implements EventHandler {
		@Override
		public void handleEvent(Event event) {
			String topic = event.getTopic();

			// Clean URI the same way the remote blackboard does for its topics
			String cleanURI =  fRemoteURI.replaceAll("[^a-zA-Z0-9-_]", "_");

			if (topic.equals(RemoteBlackboard.postTopic.concat("/").concat(cleanURI))) {
				IBlackboardElement data = (IBlackboardElement) event.getProperty(RemoteBlackboard.POST_DATA);
				ITool tool = (ITool) event.getProperty(RemoteBlackboard.POST_TOOL);
				// Both properties are required; an event lacking either is logged and dropped.
				if(tool != null && data != null){
					notifyListenersAboutPost(tool, data);
				} else {
					SensoriaCoreRegistry.logWarning("Necessary elements not set in remote blackboard post-event.");
				}
			} else if(topic.equals(RemoteBlackboard.removeTopic.concat("/").concat(cleanURI))) {
				IBlackboardElement data = (IBlackboardElement) event.getProperty(RemoteBlackboard.REMOVE_DATA);
				if(data != null){
					notifyListenersAboutRemove(data);
				} else {
					SensoriaCoreRegistry.logWarning("Necessary elements not set in remote blackboard remove-event.");
				}
			}
		}
	}
	
	
	
	// -------------------------------------- //
	// UNSUPPORTED OPERATIONS IN SMART PROXY! //
	// -------------------------------------- //
	@Override
	public void post(ITool tool, Object object) {
		// Do Nothing. The smart proxy is not meant to post on the remote
		// blackboard
	}

	/**
	 * Returns false because nothing is ever removed through the proxy.
	 */
	@Override
	public boolean removeFromBoard(Object object) {
		// Do Nothing. The smart proxy is not meant to cause removal elements
		// on the remote blackboard
		return false;
	}
}
