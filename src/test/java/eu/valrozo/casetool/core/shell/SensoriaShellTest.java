package eu.valrozo.casetool.core.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import eu.valrozo.casetool.FrameworkRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The script shell with cReg and sCore.
 */
@RunWith(FrameworkRunner.class)
public class SensoriaShellTest {

	/** Keeps what the shell writes, each piece with its mode. */
	private static class RecordingUI implements IShellUI {
		/**
		 * Normal output, error output, and completion results go to separate fields, so each can
		 * be checked apart.
		 */
		final StringBuilder fOutput = new StringBuilder();
		final StringBuilder fErrors = new StringBuilder();
		final List<String> fForUser = new ArrayList<String>();

		@Override
		public void write(String text) {
			fOutput.append(text);
		}

		@Override
		public void write(String text, Mode mode) {
			(mode == Mode.ERROR ? fErrors : fOutput).append(text);
		}

		@Override
		public void writeForUser(String text) {
			fForUser.add(text);
		}
	}

	@Test
	public void typedCommandsShowResultsAndErrors() {
		RecordingUI ui = new RecordingUI();
		SensoriaShell shell = new SensoriaShell(ui);
		// Creating the shell already writes the "SDE>" prompt.
		assertTrue(ui.fOutput.toString().endsWith("SDE>"));

		shell.handleUserInput("sCore.findToolById('SensoriaCoreTool').getName()");
		// The result appears on its own line, followed by the next prompt.
		assertTrue(ui.fOutput.toString().contains("\nSDE Core Service\nSDE>"));

		shell.handleUserInput("nosuch()");
		assertTrue(ui.fErrors.toString().contains("nosuch"));
		// The failing line is kept in the history too, after the first command.
		assertEquals(2, shell.getHistory().size());
		assertEquals("nosuch()", shell.getHistory().get(1));

		shell.handleUserInput("help()");
		assertTrue(ui.fOutput.toString().contains("Welcome to the SDE Shell."));
		assertTrue(ui.fOutput.toString().contains("Note: Syntax Completion (TAB) is available."));
	}

	@Test
	public void completionOffersTheNextCandidateOnEachTab() {
		RecordingUI ui = new RecordingUI();
		SensoriaShell shell = new SensoriaShell(ui, false);
		// Indexes 0 and 1 give two different candidates that both start with findTool.
		shell.handleSyntaxCompletion("x = sCore.fin", 0);
		shell.handleSyntaxCompletion("x = sCore.fin", 1);
		shell.handleSyntaxCompletion("sC", 0);
		// With no candidate, the line is handed back unchanged.
		shell.handleSyntaxCompletion("x = nosuch", 0);
		assertTrue(ui.fForUser.get(0).startsWith("x = sCore.findTool"));
		assertTrue(ui.fForUser.get(1).startsWith("x = sCore.findTool"));
		assertNotEquals(ui.fForUser.get(0), ui.fForUser.get(1));
		assertEquals("sCore", ui.fForUser.get(2));
		assertEquals("x = nosuch", ui.fForUser.get(3));
	}
}
