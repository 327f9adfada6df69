package eu.valrozo.casetool.remoteaccess;

import ch.ethz.iks.r_osgi.RemoteOSGiService;

import eu.valrozo.casetool.core.ISensoriaCore;
import eu.valrozo.casetool.core.SensoriaCore;
import eu.valrozo.casetool.core.SensoriaCoreRegistry;
import eu.valrozo.casetool.core.blackboard.BoardData;
import eu.valrozo.casetool.core.blackboard.IBlackboard;
import eu.valrozo.casetool.core.blackboard.IBlackboardElement;
import eu.valrozo.casetool.core.blackboard.IBoardListener;
import eu.valrozo.casetool.core.tools.api.ITool;
import eu.valrozo.casetool.core.tools.api.IToolElement;
import eu.valrozo.casetool.core.toolstore.IToolListener;
import eu.valrozo.casetool.core.toolstore.IToolStore;
import eu.valrozo.casetool.remoteaccess.model.RemoteBlackboard;
import eu.valrozo.casetool.remoteaccess.model.RemoteBoardSmartProxy;
import eu.valrozo.casetool.remoteaccess.model.RemoteCore;
import eu.valrozo.casetool.remoteaccess.model.RemoteCoreSmartProxy;
import eu.valrozo.casetool.remoteaccess.model.RemoteTool;
import eu.valrozo.casetool.remoteaccess.model.RemoteToolStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Publishes the local core over R-OSGi once the core runs: a {@link RemoteCore} over a
 * {@link RemoteToolStore} and a {@link RemoteBlackboard}, named by this framework's endpoint and
 * kept up to date with the local tool store and blackboard. Withdraws them on stop.
 */
public class Activator implements BundleActivator {

	/**
	 * The framework property giving the R-OSGi port; 9278 if it is not set.
	 */
	private static final String PORT_PROPERTY = "ch.ethz.iks.r_osgi.port";

	private SensoriaCore fLocalCore;

	private RemoteToolStore fRemoteTools;

	private RemoteBlackboard fRemoteBoard;

	private List<ServiceRegistration<?>> fRegistrations = new ArrayList<ServiceRegistration<?>>();

	// Passes local posts and removals on to the remote board, under the poster's remote tool
	private IBoardListener fBoardListener = new IBoardListener() {
		@Override
		public void postEvent(ITool tool, IBlackboardElement element) {
			fRemoteBoard.post(tool != null ? fRemoteTools.findToolById(tool.getId()) : null, element.getRawElement());
		}

		@Override
		public void removeEvent(IBlackboardElement element) {
			fRemoteBoard.removeFromBoard(element.getRawElement());
		}
	};

	// Mirrors tools added to or removed from the local store into the remote store
	private IToolListener fToolListener = new IToolListener() {
		@Override
		public void toolAdded(ITool addedTool) {
			fRemoteTools.addOrUpdateTool(new RemoteTool(addedTool));
		}

		@Override
		public void toolRemoved(ITool removedTool) {
			fRemoteTools.removeTool(fRemoteTools.findToolById(removedTool.getId()));
		}

		@Override
		public void toolTreeChanged(IToolElement root) {
		}
	};

	@Override
	public void start(BundleContext context) throws Exception {
		String port = context.getProperty(PORT_PROPERTY);
		String uri = "r-osgi://localhost:" + (port != null ? port : "9278");
		fLocalCore = SensoriaCoreRegistry.getLocalCore();

		fRemoteTools = new RemoteToolStore();
		for (ITool tool : fLocalCore.getTools().getTools()) {
			fRemoteTools.addTool(new RemoteTool(tool));
		}
		fRemoteBoard = new RemoteBlackboard(uri, new HashMap<ITool, Set<BoardData>>());

		register(context, ISensoriaCore.class, new RemoteCore(fRemoteTools, fRemoteBoard, uri), RemoteCoreSmartProxy.class);
		register(context, IBlackboard.class, fRemoteBoard, RemoteBoardSmartProxy.class);
		register(context, IToolStore.class, fRemoteTools, null);

		fLocalCore.getBlackboard().addBoardListener(fBoardListener);
		fLocalCore.getTools().addToolListener(fToolListener);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		fLocalCore.getBlackboard().removeBoardListener(fBoardListener);
		fLocalCore.getTools().removeToolListener(fToolListener);
		for (ServiceRegistration<?> registration : fRegistrations) {
			registration.unregister();
		}
		fRegistrations.clear();
	}

	/**
	 * Registers a service for R-OSGi, with the smart proxy class if one is given.
	 */
	private void register(BundleContext context, Class<?> serviceInterface, Object service, Class<?> smartProxy) {
		Hashtable<String, Object> properties = new Hashtable<String, Object>();
		properties.put(RemoteOSGiService.R_OSGi_REGISTRATION, Boolean.TRUE);
		if (smartProxy != null) {
			properties.put(RemoteOSGiService.SMART_PROXY, smartProxy.getName());
		}
		fRegistrations.add(context.registerService(serviceInterface.getName(), service, properties));
	}
}
