/*
 * Feeds ExtensionControl.loadTool tool elements built from dynamic proxies and checks what it
 * keeps in the default core's tool store and which warnings it logs. A log listener is added
 * before each test and removed after it, collecting only warning messages. The runner loads the
 * test inside the started framework, so ExtensionControl and SensoriaCore are the bundle's
 * classes.
 */
package eu.valrozo.casetool.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import eu.valrozo.casetool.FrameworkRunner;
import eu.valrozo.casetool.core.tools.api.ITool;
import eu.valrozo.casetool.core.toolstore.IToolStore;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * ExtensionControl's rules for tool elements, fed with elements of its own.
 */
@RunWith(FrameworkRunner.class)
public class ExtensionControlTest {

	/** A tool implementer that is neither configurable nor a model handler. */
	public static class Plain {
		/**
		 * This is the only method a function element can bind to, with the signature String
		 * echo(String).
		 */
		public String echo(String text) {
			return text;
		}
	}

	/**
	 * JUnit makes a new instance for each test, so the list starts empty every time.
	 */
	private final List<String> fWarnings = new ArrayList<String>();

	private final ILogListener fListener = (severity, message, e) -> {
		if (severity == ILogListener.Severity.WARNING) {
			fWarnings.add(message);
		}
	};

	@Before
	public void listen() {
		SensoriaCore.getDefault().addLogListener(fListener);
	}

	@After
	public void stopListening() {
		SensoriaCore.getDefault().removeLogListener(fListener);
	}

	/**
	 * @param attributes name, value, name, value, ...
	 */
	private static IConfigurationElement element(String name, IConfigurationElement[] children, String... attributes) {
		// Attributes come in name-value pairs; a null value reads the same as an absent attribute,
		// since getAttribute answers through map.get.
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < attributes.length; i += 2) {
			map.put(attributes[i], attributes[i + 1]);
		}
		// Every contributor method answers "test.contributor", the text the warnings show.
		IContributor contributor = (IContributor) Proxy.newProxyInstance(IContributor.class.getClassLoader(),
				new Class<?>[] {IContributor.class}, (proxy, method, args) -> "test.contributor");
		return (IConfigurationElement) Proxy.newProxyInstance(IConfigurationElement.class.getClassLoader(),
				new Class<?>[] {IConfigurationElement.class}, (proxy, method, args) -> {
					// Only these methods are modeled, and any other call throws
					// UnsupportedOperationException.
					switch (method.getName()) {
					case "getName":
						return name;
					case "getAttribute":
						return map.get(args[0]);
					case "getContributor":
						return contributor;
					case "createExecutableExtension":
						// The class attribute is ignored, so every element creates a new Plain.
						return new Plain();
					case "getChildren":
						List<IConfigurationElement> named = new ArrayList<IConfigurationElement>();
						for (IConfigurationElement child : children) {
							// getChildren() with no arguments leaves args null and returns all
							// children; getChildren(name) keeps only those with that name.
							if (args == null || child.getName().equals(args[0])) {
								named.add(child);
							}
						}
						return named.toArray(new IConfigurationElement[0]);
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	private static IConfigurationElement tool(String id, IConfigurationElement[] children, String description) {
		return element("tool", children, "id", id, "name", id + " name", "description", description,
				"class", Plain.class.getName());
	}

	@Test
	public void aToolElementMissingAnAttributeIsSkipped() {
		// A null description makes the description attribute missing.
		ExtensionControl.loadTool(tool("ExtensionControlTest.noDescription", new IConfigurationElement[0], null));
		assertNull(SensoriaCore.getDefault().getTools().findToolById("ExtensionControlTest.noDescription"));
		assertEquals(1, fWarnings.size());
		assertTrue(fWarnings.get(0), fWarnings.get(0).contains("required attribute is missing: Description of tool element (contributor: test.contributor)"));
	}

	@Test
	public void badChildrenAreDroppedWithWarningsAndTheRestKept() {
		// In order: a function matching echo, one with the wrong return type, one whose parameter
		// is given as a child element, an option, a menu with no attributes, and a property.
		IConfigurationElement[] children = {
				element("function", new IConfigurationElement[0], "name", "echo", "returns", "java.lang.String",
						"parameters", "java.lang.String"),
				element("function", new IConfigurationElement[0], "name", "echo", "returns", "java.lang.Integer",
						"parameters", "java.lang.String"),
				element("function", new IConfigurationElement[] {element("parameter", new IConfigurationElement[0], "name", "text")},
						"name", "echo", "returns", "java.lang.String"),
				element("option", new IConfigurationElement[0], "name", "level", "defaultValue", "1"),
				element("menu", new IConfigurationElement[0]),
				element("property", new IConfigurationElement[0], "name", "kind", "value", "plain")};
		ExtensionControl.loadTool(tool("ExtensionControlTest.plain", children, "A plain tool"));
		IToolStore store = SensoriaCore.getDefault().getTools();
		ITool tool = store.findToolById("ExtensionControlTest.plain");
		try {
			assertEquals(1, tool.getFunctions().size());
			// Only the first function survives, its id built from the return type, the name and a
			// generated parameter name.
			assertEquals("String echo(String arg0)", tool.getFunctions().get(0).getId());
			// Plain is not configurable, so the option is dropped.
			assertTrue(tool.getOptions().isEmpty());
			assertEquals("plain", tool.getProperties().get(0).getValue());
			// With no category child, the tool falls under Uncategorized.
			assertArrayEquals(new String[] {"Uncategorized"}, tool.getCategories().get(0));
			assertEquals("Uncategorized", tool.getParent().getName());
			// The four warnings follow the child order: two for the functions, one for the option
			// and one for the menu.
			assertEquals(4, fWarnings.size());
			assertTrue(fWarnings.get(0), fWarnings.get(0).contains("Function echo in tool ExtensionControlTest.plain was not found"));
			assertEquals(fWarnings.get(0), fWarnings.get(1));
			assertTrue(fWarnings.get(2), fWarnings.get(2).contains("does not implement ISensoriaConfigurableTool. The option will be ignored."));
			assertTrue(fWarnings.get(3), fWarnings.get(3).startsWith("Unknown child element found in tool with ID ExtensionControlTest.plain"));
		} finally {
			// The framework and its tool store are shared by all tests, so the tool is removed
			// even when an assertion fails.
			store.removeTool(tool);
		}
		assertNull(store.findToolById("ExtensionControlTest.plain"));
	}
}
