/*
 * Tests the file helpers of the local core's service. Text is written to a file and read back with
 * each line ending normalised to \n, and a new write replaces the old content. A missing file,
 * null arguments, or a target whose folders do not exist are refused with
 * InvalidParameterException.
 */
package eu.valrozo.casetool.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import eu.valrozo.casetool.FrameworkRunner;
import eu.valrozo.casetool.core.SensoriaCoreRegistry;
import eu.valrozo.casetool.core.exception.InvalidParameterException;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The file helpers of the shell's sCore.
 */
@RunWith(FrameworkRunner.class)
public class SensoriaCoreServiceTest {

	/**
	 * JUnit creates a new test instance per test, so each test looks up its own service for the
	 * local core.
	 */
	private final SensoriaCoreService fCore = new SensoriaCoreRegistryService(SensoriaCoreRegistry.getInstance())
			.findCoreByName("local");

	@Test
	public void fileIsWrittenAndReadBackWithNewlineLineEnds() throws Exception {
		String path = File.createTempFile("test-file", ".txt").getPath();
		// \r\n and a lone \r both become \n, and reading ends every line with \n, the last one
		// included.
		fCore.storeStringInFile("one\r\ntwo\rthree", path);
		assertEquals("one\ntwo\nthree\n", fCore.loadFileIntoString(path));
		// A second store overwrites the file; it does not append.
		fCore.storeStringInFile("new", path);
		assertEquals("new\n", fCore.loadFileIntoString(path));
	}

	@Test
	public void missingFileAndNullArgumentsAreRefused() throws Exception {
		String path = File.createTempFile("test-file", ".txt").getPath();
		InvalidParameterException missing = assertThrows(InvalidParameterException.class,
				() -> fCore.loadFileIntoString(path + ".missing"));
		// A missing file keeps the FileNotFoundException as its cause.
		assertTrue(missing.getCause() instanceof FileNotFoundException);
		assertThrows(InvalidParameterException.class, () -> fCore.loadFileIntoString(null));
		assertThrows(InvalidParameterException.class, () -> fCore.storeStringInFile(null, path));
		assertThrows(InvalidParameterException.class, () -> fCore.storeStringInFile("text", null));
		// Folders missing from the target path are not created, so the write is refused.
		assertThrows(InvalidParameterException.class, () -> fCore.storeStringInFile("text", path + ".d/missing/f"));
	}
}
