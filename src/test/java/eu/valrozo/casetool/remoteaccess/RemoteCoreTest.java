/*
 * Reads the local core through R-OSGi at this framework's own endpoint. The registry adds it as a
 * remote core whose tools are RemoteTool wrappers and whose board sees local posts, and board
 * events reach the remote board's listeners after a delay. A connection that fails, or finds no
 * published core, adds no core and only logs. A RemoteBlackboard on its own keeps only posts made
 * by a RemoteTool.
 */
package eu.valrozo.casetool.remoteaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import eu.valrozo.casetool.FrameworkRunner;
import eu.valrozo.casetool.core.ILogListener;
import eu.valrozo.casetool.core.ISensoriaCore;
import eu.valrozo.casetool.core.SensoriaCore;
import eu.valrozo.casetool.core.SensoriaCoreRegistry;
import eu.valrozo.casetool.core.blackboard.BoardData;
import eu.valrozo.casetool.core.blackboard.IBlackboard;
import eu.valrozo.casetool.core.blackboard.IBlackboardElement;
import eu.valrozo.casetool.core.blackboard.IBoardListener;
import eu.valrozo.casetool.core.services.SensoriaCoreRegistryService;
import eu.valrozo.casetool.core.services.SensoriaCoreService;
import eu.valrozo.casetool.core.tools.Tool;
import eu.valrozo.casetool.core.tools.api.ITool;
import eu.valrozo.casetool.remoteaccess.model.RemoteBlackboard;
import eu.valrozo.casetool.remoteaccess.model.RemoteTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;

/**
 * The local core published over R-OSGi and read as a remote core.
 */
@RunWith(FrameworkRunner.class)
public class RemoteCoreTest {

	/**
	 * The port is the one the R-OSGi activator uses when no port property is set; connect rejects
	 * any other endpoint.
	 */
	private static final String URI = "r-osgi://localhost:9278";

	/** Keeps what it hears as "post toolId object" and "remove object". */
	private static class RecordingListener implements IBoardListener {
		/**
		 * Synchronized because events are added from another thread while the test thread polls
		 * containsAll.
		 */
		final List<String> fHeard = Collections.synchronizedList(new ArrayList<String>());

		@Override
		public void postEvent(ITool tool, IBlackboardElement element) {
			// Records the tool id and the raw object, so expected strings can be built from the
			// posted value.
			fHeard.add("post " + tool.getId() + " " + element.getRawElement());
		}

		@Override
		public void removeEvent(IBlackboardElement element) {
			fHeard.add("remove " + element.getRawElement());
		}
	}

	@Test
	public void localCoreReadAsRemoteCore() throws Exception {
		SensoriaCoreRegistryService cReg = new SensoriaCoreRegistryService();
		// The core is registered under the URI string as its name, which findCoreByName then uses.
		cReg.addRemoteCore(URI);
		SensoriaCoreService remote = cReg.findCoreByName(URI);
		assertTrue(remote.findToolById("SensoriaCoreTool") instanceof RemoteTool);

		SensoriaCoreService sCore = new SensoriaCoreService();
		// nanoTime makes the value unique, so an equal string left on the shared board cannot
		// satisfy the checks.
		String hello = "hello " + System.nanoTime();
		List<String> list = Arrays.asList("a", "b");
		sCore.postToBoard(hello);
		sCore.postToBoard(list);
		// Queries through the remote core see objects posted locally just before, both by type and
		// by the posting tool's id.
		assertTrue(remote.retrieveFromBoardByType(String.class).contains(hello));
		assertTrue(remote.retrieveFromBoardByToolId("SensoriaCoreTool").containsAll(Arrays.asList(hello, list)));

		// EventAdmin tells the remote board's listeners asynchronously
		IBlackboard board = SensoriaCoreRegistry.getInstance().getCore(URI).getBlackboard();
		RecordingListener listener = new RecordingListener();
		board.addBoardListener(listener);
		try {
			String later = "later " + System.nanoTime();
			sCore.postToBoard(later);
			sCore.removeFromBoard(later);
			List<String> expected = Arrays.asList("post SensoriaCoreTool " + later, "remove " + later);
			// Polls at most 250 times at 20 ms, about five seconds, and stops once both events are
			// heard.
			for (int i = 0; i < 250 && !listener.fHeard.containsAll(expected); i++) {
				Thread.sleep(20);
			}
			assertTrue(listener.fHeard.toString(), listener.fHeard.containsAll(expected));
			// Once removed locally, the value is no longer returned through the remote core.
			assertFalse(remote.retrieveFromBoardByType(String.class).contains(later));
		} finally {
			board.removeBoardListener(listener);
		}
	}

	@Test
	public void noCoreAddedWithoutConnectionOrPublishedCore() throws Exception {
		SensoriaCoreRegistry registry = SensoriaCoreRegistry.getInstance();
		SensoriaCoreRegistryService cReg = new SensoriaCoreRegistryService();
		List<String> logged = Collections.synchronizedList(new ArrayList<String>());
		ILogListener log = (severity, message, e) -> logged.add(severity + " " + message);
		Bundle remoteAccess = FrameworkRunner.getBundle("eu.valrozo.casetool.remoteaccess");
		registry.addLogListener(log);
		try {
			// Port 1 is not the one endpoint the service reaches, so connect throws; the registry
			// logs an error and adds no core under that name.
			cReg.addRemoteCore("r-osgi://localhost:1");
			assertNull(registry.getCore("r-osgi://localhost:1"));
			assertNull(cReg.findCoreByName("r-osgi://localhost:1"));
			assertTrue(logged.toString(), logged.contains("ERROR Error while connecting to remote instance r-osgi://localhost:1"));

			// stopped, the remote access withdraws the published core
			ISensoriaCore before = registry.getCore(URI);
			// With the bundle stopped, no ISensoriaCore service is found at the URI: the registry
			// keeps the earlier core under that name and logs a warning instead of replacing it.
			remoteAccess.stop();
			cReg.addRemoteCore(URI);
			assertSame(before, registry.getCore(URI));
			assertTrue(logged.toString(), logged.contains("WARNING No remote service found for "
					+ ISensoriaCore.class.getName() + " on " + URI));
		} finally {
			registry.removeLogListener(log);
			// Restarted in finally so later tests find the core published again.
			remoteAccess.start();
		}
	}

	@Test
	public void remoteBoardKeepsRemoteToolPostsFoundByToolId() {
		ITool coreTool = SensoriaCore.getDefault().getTools().findToolById("SensoriaCoreTool");
		// A fresh board over an empty map, separate from the shared board.
		RemoteBlackboard board = new RemoteBlackboard("test://board", new HashMap<ITool, Set<BoardData>>());
		// The post from the plain local tool is dropped and only the RemoteTool post is kept, so
		// one tool is involved and one string is found.
		board.post(coreTool, "ignored");
		board.post(new RemoteTool(coreTool), "kept");
		assertEquals(1, board.getInvolvedTools().size());
		assertEquals(Collections.singleton("kept"), board.retrievePlainObjects(String.class));

		// A new Tool with the same id but another name still finds the kept post, so lookup by
		// tool goes by id, not by instance.
		Tool copy = new Tool("SensoriaCoreTool", "a copy", "");
		assertEquals(Collections.singleton("kept"), board.retrievePlainObjects(copy));
		assertEquals(1, board.retrieveMetaObjects(copy).size());
		// removeFromBoard reports whether the object was held: false for the dropped post, true
		// for the kept one, after which nothing is left for the tool.
		assertFalse(board.removeFromBoard("ignored"));
		assertTrue(board.removeFromBoard("kept"));
		assertTrue(board.retrievePlainObjects(copy).isEmpty());
	}
}
