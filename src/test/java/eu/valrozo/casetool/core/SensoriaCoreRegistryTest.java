/*
 * Exercises the core registry directly and through the shell's registry service, checking which
 * additions and removals take effect. The service finds, adds and removes local cores by name, but
 * it neither replaces nor removes the core named "local". A core event listener shows that only
 * real changes are reported. An add under an id already taken, or a removal of the local core or
 * of an absent id, produces no event.
 */
package eu.valrozo.casetool.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import eu.valrozo.casetool.FrameworkRunner;
import eu.valrozo.casetool.core.services.SensoriaCoreRegistryService;
import eu.valrozo.casetool.core.services.SensoriaCoreService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The core registry, as the shell's cReg and as the registry itself.
 */
@RunWith(FrameworkRunner.class)
public class SensoriaCoreRegistryTest {

	@Test
	public void shellAddsFindsAndRemovesCoresButKeepsTheLocalOne() {
		SensoriaCoreRegistry registry = SensoriaCoreRegistry.getInstance();
		SensoriaCoreRegistryService cReg = new SensoriaCoreRegistryService(registry);
		// Kept to prove later that the local core object is never replaced.
		SensoriaCoreService local = cReg.findCoreByName("local");

		cReg.addLocalCore("test.second");
		assertEquals("test.second", registry.getCore("test.second").getName());
		assertNotNull(cReg.findCoreByName("test.second"));

		// Adding a core named "local" when one exists, then removing "local", must leave the
		// original core in place.
		cReg.addLocalCore("local");
		cReg.removeLocalCore("local");
		assertSame(local, cReg.findCoreByName("local"));
		// The registry's local entry stays the object returned by SensoriaCore.getDefault().
		assertSame(SensoriaCore.getDefault(), registry.getCore("local"));

		cReg.removeLocalCore("test.second");
		assertNull(registry.getCore("test.second"));
		assertNull(cReg.findCoreByName("test.second"));
	}

	@Test
	public void listenersAreToldOfRealChangesOnly() {
		SensoriaCoreRegistry registry = SensoriaCoreRegistry.getInstance();
		List<String> heard = new ArrayList<String>();
		ICoreEventListener listener = new ICoreEventListener() {
			@Override
			public void coreAdded(String id, ISensoriaCore core) {
				heard.add("added " + id + " " + core.getName());
			}

			@Override
			public void coreRemoved(String id, ISensoriaCore core) {
				heard.add("removed " + id + " " + core.getName());
			}
		};
		registry.addCoreEventListener(listener);
		try {
			// The first add fills the id "test.core".
			registry.addCore(new SensoriaCore("first"), "test.core");
			// The second add under the same id is ignored, so the later removal reports "first",
			// not "second".
			registry.addCore(new SensoriaCore("second"), "test.core");
			// Removing the local core id is refused silently; no event is heard and the default
			// core stays registered.
			registry.removeCore(SensoriaCoreRegistry.LOCAL_CORE_ID);
			registry.removeCore("test.core");
			// Removing an id a second time finds nothing and reports nothing.
			registry.removeCore("test.core");
		} finally {
			// Detached in finally because the registry is shared by the other tests in the running
			// framework.
			registry.removeCoreEventListener(listener);
		}
		assertEquals(Arrays.asList("added test.core first", "removed test.core first"), heard);
		assertSame(SensoriaCore.getDefault(), registry.getCore(SensoriaCoreRegistry.LOCAL_CORE_ID));
	}
}
