/*
 * Tests the blackboard, where tools post objects that can then be looked up, removed and watched.
 * One test goes through the local core's service, which posts under the SensoriaCoreTool id. The
 * others use a fresh board and check lookups by tool, by exact class and by class name. They also
 * check the meta data kept with each post, removal by equality, and the listener events.
 */
package eu.valrozo.casetool.core.blackboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import eu.valrozo.casetool.FrameworkRunner;
import eu.valrozo.casetool.core.SensoriaCoreRegistry;
import eu.valrozo.casetool.core.exception.InvalidParameterException;
import eu.valrozo.casetool.core.services.SensoriaCoreRegistryService;
import eu.valrozo.casetool.core.services.SensoriaCoreService;
import eu.valrozo.casetool.core.tools.Tool;
import eu.valrozo.casetool.core.tools.api.ITool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The blackboard, through the shell's sCore and on a board of its own.
 */
@RunWith(FrameworkRunner.class)
public class BlackboardTest {

	/**
	 * Builds the expected sets, since retrievePlainObjects returns a set and compared sets ignore
	 * order.
	 */
	private static Set<Object> set(Object... objects) {
		return new HashSet<Object>(Arrays.asList(objects));
	}

	@Test
	public void coreServicePostsRetrievesAndRemoves() throws Exception {
		SensoriaCoreService sCore = new SensoriaCoreRegistryService(SensoriaCoreRegistry.getInstance())
				.findCoreByName("local");
		String post = "test board post";
		sCore.postToBoard(post);
		// A post made through sCore is filed under the core tool's id.
		assertTrue(sCore.retrieveFromBoardByToolId("SensoriaCoreTool").contains(post));
		assertTrue(sCore.retrieveFromBoardByType(String.class).contains(post));
		assertTrue(sCore.removeFromBoard(post));
		assertFalse(sCore.retrieveFromBoardByType(String.class).contains(post));
		// The second removal finds nothing and returns false rather than throwing.
		assertFalse(sCore.removeFromBoard(post));
		// An id with no registered tool is refused with an exception, not answered with an empty
		// result.
		assertThrows(InvalidParameterException.class, () -> sCore.retrieveFromBoardByToolId("test.unknown"));
	}

	@Test
	public void retrievesByToolClassAndTypeNamePlainAndWithMetaData() {
		Blackboard board = new Blackboard();
		Tool t1 = new Tool("t1", "T1", "");
		Tool t2 = new Tool("t2", "T2", "");
		board.post(t1, "a");
		board.post(t1, 1);
		board.post(t2, "b");

		assertEquals(set("a", 1), board.retrievePlainObjects(t1));
		// A tool that never posted gives null, not an empty set; compare the empty set after
		// removals further down.
		assertNull(board.retrievePlainObjects(new Tool("t3", "T3", "")));
		assertEquals(set("a", "b"), board.retrievePlainObjects(String.class));
		// The match is by exact class, so String values are not found under CharSequence.
		assertEquals(set(), board.retrievePlainObjects(CharSequence.class));
		// The anonymous object is posted only to show it is not found when looking up Integer by
		// its type name.
		board.post(t1, new Object() {
		});
		assertEquals(set(1), board.retrievePlainObjects("java.lang.Integer"));

		// t2 posted a single object, so the first meta entry is its only one.
		BoardData meta = board.retrieveMetaObjects(t2).iterator().next();
		assertSame(t2, meta.getRegisteringTool());
		assertEquals("b", meta.getObject());
		assertNotNull(meta.getDate());
		assertEquals(2, board.retrieveMetaObjects(String.class).size());
		assertEquals(1, board.retrieveMetaObjects("java.lang.Integer").iterator().next().getObject());
		// Every tool that posted is listed once.
		assertEquals(set(t1, t2), board.getInvolvedTools());
	}

	@Test
	public void removalTakesOneEqualEntryAndTellsListeners() {
		Blackboard board = new Blackboard();
		List<String> heard = new ArrayList<String>();
		board.addBoardListener(new IBoardListener() {
			@Override
			public void postEvent(ITool tool, IBlackboardElement element) {
				heard.add("post " + tool.getId() + " " + element.getRawElement());
			}

			@Override
			public void removeEvent(IBlackboardElement element) {
				heard.add("remove " + element.getRawElement());
			}
		});
		Tool tool = new Tool("t1", "T1", "");
		board.post(tool, "x");
		board.post(tool, "x");
		// Removal matches by equals, not identity, and takes only one of the two equal entries.
		assertTrue(board.removeFromBoard(new String("x")));
		assertEquals(1, board.retrieveMetaObjects(tool).size());
		assertTrue(board.removeFromBoard("x"));
		assertFalse(board.removeFromBoard("x"));
		// After both entries are gone, the tool still counts as involved and its lookup gives an
		// empty set.
		assertEquals(set(), board.retrievePlainObjects(tool));
		assertEquals(set(tool), board.getInvolvedTools());
		// Each post and each successful removal fires one event; the failed third removal fires
		// none.
		assertEquals(Arrays.asList("post t1 x", "post t1 x", "remove x", "remove x"), heard);
	}
}
