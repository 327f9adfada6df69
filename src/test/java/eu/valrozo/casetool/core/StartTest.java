/*
 * Checks what the started core bundle provides inside the framework. The default core must be
 * registered as the local core and must have a compiler and a tool store. The store must hold the
 * example tool, the core service tool and the registry service tool. For the two service tools,
 * the test fixes the name, the id, the category and the exact set of function names.
 */
package eu.valrozo.casetool.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import eu.valrozo.casetool.FrameworkRunner;
import eu.valrozo.casetool.core.ext.SensoriaTool;
import eu.valrozo.casetool.core.tools.api.IFunction;
import eu.valrozo.casetool.core.tools.api.ITool;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The core bundle started in Equinox by the launcher.
 */
@RunWith(FrameworkRunner.class)
public class StartTest {

	/**
	 * A TreeSet keeps the names sorted and merges overloads that share a simple name, so the
	 * comparison ignores signatures.
	 */
	private static Set<String> functionNames(ITool tool) {
		Set<String> names = new TreeSet<String>();
		for (IFunction function : tool.getFunctions()) {
			names.add(function.getSimpleName());
		}
		return names;
	}

	@Test
	public void localCoreToolsAndCompilerAreThere() {
		SensoriaCoreRegistry registry = SensoriaCoreRegistry.getInstance();
		assertSame(SensoriaCore.getDefault(), registry.getCore(SensoriaCoreRegistry.LOCAL_CORE_ID));
		assertNotNull(SensoriaCore.getDefault().getCompiler());
		assertNotNull(SensoriaCore.getDefault().getTools().findToolById("ExampleTool"));

		ITool core = SensoriaCore.getDefault().getTools().findToolById("SensoriaCoreTool");
		assertEquals("SDE Core Service", core.getName());
		// The tool's name must match the name in the SensoriaTool annotation on the class of the
		// tool's service object.
		assertEquals(core.getName(), core.getServiceInterface().getClass().getAnnotation(SensoriaTool.class).name());
		// Each category is a path array; the first one here has the single segment "SDE".
		assertArrayEquals(new String[] {"SDE"}, core.getCategories().get(0));
		// The set must match exactly, so adding or dropping a public function of the core service
		// fails this test.
		assertEquals(new TreeSet<String>(java.util.Arrays.asList("findToolById", "findToolByName", "postToBoard",
				"retrieveFromBoardByToolId", "retrieveFromBoardByType", "removeFromBoard", "loadFileIntoString",
				"storeStringInFile", "setToolOption", "getToolOption", "openInUI")), functionNames(core));

		// Looked up by name and then checked by id, so both lookups of the store are exercised.
		ITool registryTool = SensoriaCore.getDefault().getTools().findToolByName("SDE Core Registry Service");
		assertEquals("SensoriaCoreRegistryTool", registryTool.getId());
		assertEquals(new TreeSet<String>(java.util.Arrays.asList("addLocalCore", "removeLocalCore", "findCoreByName",
				"refreshLocalToolStore", "addRemoteCore")), functionNames(registryTool));
	}
}
