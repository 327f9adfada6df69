/*
 * Tests the tool store, which keeps tools by id and name and arranges them in a tree under their
 * category paths. The shared store of the default core must also find the core tool under older
 * ids and names. Fresh stores show how the tree is built: category names are reused, an update
 * replaces a tool that shares its id or its name, and a removal prunes only categories left empty.
 * A listener records the order of add, remove and tree events.
 */
package eu.valrozo.casetool.core.toolstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import eu.valrozo.casetool.FrameworkRunner;
import eu.valrozo.casetool.core.SensoriaCore;
import eu.valrozo.casetool.core.tools.Tool;
import eu.valrozo.casetool.core.tools.api.ITool;
import eu.valrozo.casetool.core.tools.api.IToolElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The tool store, its category tree, lookups, updates, removals and listeners.
 */
@RunWith(FrameworkRunner.class)
public class ToolStoreTest {

	/**
	 * Categories are given as slash-separated paths, such as "X/Y".
	 */
	private static Tool tool(String id, String name, String... categories) {
		Tool tool = new Tool(id, name, "");
		for (String category : categories) {
			tool.addCategory(category);
		}
		return tool;
	}

	/**
	 * Returns the first child with that name, or null if none matches.
	 */
	private static IToolElement child(IToolElement parent, String name) {
		for (IToolElement child : parent.getChildren()) {
			if (child.getName().equals(name)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Child names in the order the element returns them.
	 */
	private static String names(IToolElement parent) {
		List<String> names = new ArrayList<String>();
		for (IToolElement child : parent.getChildren()) {
			names.add(child.getName());
		}
		return names.toString();
	}

	@Test
	public void sharedStoreFindsOldNamesAddsAndRemovesTools() {
		IToolStore store = SensoriaCore.getDefault().getTools();
		ITool core = store.findToolById("SensoriaCoreTool");
		// Older ids and names still resolve to the same core tool object.
		assertSame(core, store.findToolById("eu.sensoria-ist.casetool.core.jsShell"));
		assertSame(core, store.findToolByName("Sensoria Shell"));
		assertSame(core, store.findToolByName("Sensoria Core Service"));
		assertNull(store.findToolById("test.none"));

		Tool tool = tool("store.tool", "Store Tool", "StoreTools/Sub");
		store.addOrUpdateTool(tool);
		assertSame(tool, store.findToolByName("Store Tool"));
		// "StoreTools/Sub" becomes two nested category nodes, with the tool as a leaf under its
		// name.
		assertSame(tool, child(child(child(store.getRoot(), "StoreTools"), "Sub"), "Store Tool"));
		store.removeTool(tool);
		assertNull(store.findToolById("store.tool"));
		// Removing the store's only tool in that category also removes the category.
		assertNull(child(store.getRoot(), "StoreTools"));
	}

	@Test
	public void treeReusesCategoryNamesAndUpdatesReplaceByIdOrName() {
		ToolStore store = new ToolStore();
		List<String> heard = new ArrayList<String>();
		store.addToolListener(new IToolListener() {
			@Override
			public void toolAdded(ITool added) {
				heard.add("+" + added.getName());
			}

			@Override
			public void toolRemoved(ITool removed) {
				heard.add("-" + removed.getName());
			}

			@Override
			public void toolTreeChanged(IToolElement root) {
				heard.add("tree " + root.getName());
			}
		});
		Tool a = tool("a", "A", "X/Y", "Z");
		store.addTool(a);
		store.addTool(tool("b", "B", "Q/Y"));
		// Root holds X, Z and Q in the order first seen; Y appears only under X.
		assertEquals("[X, Z, Q]", names(store.getRoot()));
		IToolElement y = child(child(store.getRoot(), "X"), "Y");
		// B's path Q/Y reuses the existing Y node under X, so Q stays empty and Y holds both A and
		// B.
		assertEquals("[A, B]", names(y));
		assertEquals("[]", names(child(store.getRoot(), "Q")));

		Tool c = tool("a", "C", "W");
		Tool d = tool("d", "B", "W");
		// c shares A's id, so A is removed first ("-A"), then "+C" and a tree event follow.
		store.addOrUpdateTool(c);
		// d shares B's name but not its id, and still replaces B.
		store.addOrUpdateTool(d);
		assertEquals(new HashSet<ITool>(Arrays.asList(c, d)), store.getTools());
		// A and B have left Y, so it has no children.
		assertEquals("[]", names(y));
		assertEquals("[C, B]", names(child(store.getRoot(), "W")));

		store.removeTool(c);
		// Removing null is ignored without an event; a plain removal fires "-C" without a tree
		// event.
		store.removeTool(null);
		assertEquals(Arrays.asList("+A", "+B", "-A", "+C", "tree /", "-B", "+B", "tree /", "-C"), heard);
	}

	@Test
	public void removeToolPrunesEmptiedCategoriesOnly() {
		ToolStore store = new ToolStore();
		Tool a = tool("a", "A", "X/Y");
		Tool b = tool("b", "B", "X");
		store.addTool(a);
		store.addTool(b);
		store.removeTool(a);
		// Removing A prunes the emptied Y but keeps X, which still holds B.
		assertEquals("[B]", names(child(store.getRoot(), "X")));
		store.removeTool(b);
		assertEquals("[]", names(store.getRoot()));

		store.addTool(tool("c", "C", "Y"));
		assertEquals("[Y]", names(store.getRoot()));
		Tool d = tool("d", "D", "P", "Q/R");
		store.addTool(d);
		// A tool in two categories removes both branches, P and Q/R, leaving only Y.
		store.removeTool(d);
		assertEquals("[Y]", names(store.getRoot()));
	}
}
