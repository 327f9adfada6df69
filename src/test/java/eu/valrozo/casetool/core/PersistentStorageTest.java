/*
 * Checks that key and value data written through the core's storage object survives a restart. A
 * first start, fed script text, writes keys and removes one. The test then finds the single data
 * file under the storage directory and reads it as a Java properties file. A second start in the
 * same directory reads the keys back and writes a new one. It then checks that no file handle to
 * the data file remains open.
 */
package eu.valrozo.casetool.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.valrozo.casetool.StartCommand;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Data kept in the core bundle's data file, read back by the next start.
 */
public class PersistentStorageTest {

	/**
	 * Script prefix that binds st to the storage of the registry instance running inside the
	 * started program.
	 */
	private static final String STORAGE = "var st = sCore.getClass().getClassLoader().loadClass('"
			+ SensoriaCoreRegistry.class.getName() + "').getMethod('getInstance').invoke(null).getStorage()\n";

	/** Counts the process's open files that are the data file (Linux). */
	private static final String OPEN_DATA_FILES = "var n = 0; var fds = new java.io.File('/proc/self/fd').listFiles(); "
			+ "for (var i = 0; i < fds.length; i++) { try { if (String(java.nio.file.Files.readSymbolicLink(fds[i].toPath()))"
			+ ".endsWith('SensoriaCoreToolOption')) n++; } catch (e) {} } print('open data files: ' + n)\n";

	@Test
	public void dataIsKeptInTheDataFileAndReadBackByANewStart() throws Exception {
		File storage = Files.createTempDirectory("casetool-storage").toFile();
		// setToolData('tool1', 'a', ...) is stored under the key "tool1.a", as the check against
		// the file shows.
		StartCommand.run(storage, STORAGE + "st.setToolData('tool1', 'a', 'one')\nst.setData('tool1.b', 'two')\n"
				+ "st.setData('tool2.c', 'three')\nst.removeData('tool1.b')\n");

		List<Path> files;
		try (Stream<Path> walk = Files.walk(storage.toPath())) {
			files = walk.filter(p -> p.endsWith("data/SensoriaCoreToolOption")).collect(Collectors.toList());
		}
		assertEquals(1, files.size());
		Properties kept = new Properties();
		try (Reader in = new FileReader(files.get(0).toFile())) {
			kept.load(in);
		}
		// The removed key tool1.b must be absent from the file, not just hidden by the storage
		// object.
		assertEquals("one three null", kept.get("tool1.a") + " " + kept.get("tool2.c") + " " + kept.get("tool1.b"));

		String output = StartCommand.run(storage,
				STORAGE + "print('read ' + st.getDatas('tool1.') + ' ' + st.getToolData('tool1', 'a') + ' ' + st.getData('tool1.b'))\n"
				+ "st.setData('tool2.d', 'four')\n" + OPEN_DATA_FILES);
		// getDatas('tool1.') lists only keys with that prefix, so tool2 keys are left out.
		assertTrue(output, output.contains("read [tool1.a] one null"));
		// Zero after setData means that writing the file does not leave it open.
		assertTrue(output, output.contains("open data files: 0"));
	}
}
