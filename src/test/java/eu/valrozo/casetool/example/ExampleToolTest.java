/*
 * Exercises the example tool as the running core sees it: its place in the tool tree, its
 * functions and options, how its model handler shapes board labels and contents, how model
 * handlers are consulted, and how its option survives a restart. Most tests reach the shared
 * default core through tool() and entryOf(), and undo board posts and log listeners in finally
 * blocks so later tests see the shared state as it was. The last test starts two separate shells
 * through StartCommand over one storage directory, so the second run reads what the first one
 * saved.
 */
package eu.valrozo.casetool.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import eu.valrozo.casetool.FrameworkRunner;
import eu.valrozo.casetool.StartCommand;
import eu.valrozo.casetool.core.ILogListener;
import eu.valrozo.casetool.core.ModelControl;
import eu.valrozo.casetool.core.SensoriaCore;
import eu.valrozo.casetool.core.blackboard.BoardData;
import eu.valrozo.casetool.core.blackboard.IContainedObject;
import eu.valrozo.casetool.core.ext.ISensoriaModelHandler;
import eu.valrozo.casetool.core.services.SensoriaCoreService;
import eu.valrozo.casetool.core.tools.api.IFunction;
import eu.valrozo.casetool.core.tools.api.IOption;
import eu.valrozo.casetool.core.tools.api.ITool;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The example tool plug-in: its contributed functions, options, board entries, model handlers and install.
 */
@RunWith(FrameworkRunner.class)
public class ExampleToolTest {

	/**
	 * Looks the tool up by id in the default core's tool registry; most callers dereference the
	 * result at once, so a missing tool shows up as a NullPointerException.
	 */
	private static ITool tool() {
		return SensoriaCore.getDefault().getTools().findToolById("ExampleTool");
	}

	/**
	 * Fetches the entries for the object's runtime class, then matches by identity rather than
	 * equals, so an equal but distinct object on the board is not returned; gives null when the
	 * object is not on the board.
	 */
	private static BoardData entryOf(Object object) {
		for (BoardData data : SensoriaCore.getDefault().getBlackboard().retrieveMetaObjects(object.getClass())) {
			if (data.getObject() == object) {
				return data;
			}
		}
		return null;
	}

	@Test
	public void pluginXmlContributesTheTool() {
		ITool tool = tool();
		// The same instance must come back by id and by display name, so both lookups reach one
		// registered tool.
		assertSame(tool, SensoriaCore.getDefault().getTools().findToolByName("SDE Example Tool"));
		// The tool sits three levels below the root category "/": Demo, inside Examples, inside
		// the root.
		assertEquals("Demo", tool.getParent().getName());
		assertEquals("Examples", tool.getParent().getParent().getName());
		assertEquals("/", tool.getParent().getParent().getParent().getName());

		// Functions are checked by position, so the order of contribution matters; the return type
		// name is a declared name such as "greeting", not the Java type.
		IFunction greet = tool.getFunctions().get(0);
		assertEquals("String greet(String name)", greet.getId());
		assertEquals("greeting", greet.getReturnTypeName());
		IFunction makeNote = tool.getFunctions().get(1);
		assertEquals("Note makeNote(String arg0, String arg1)", makeNote.getId());
		assertEquals("note", makeNote.getReturnTypeName());

		assertEquals("version", tool.getProperties().get(0).getName());
		assertEquals("1.0", tool.getProperties().get(0).getValue());
		assertEquals("Hello", tool.getOptions().get(0).getDefaultValue());
		// Note must be among the handled classes, which the board and openInUI tests below rely
		// on.
		assertTrue(SensoriaCore.getDefault().getModelControl().getHandledModelObjectClasses().contains(Note.class));
	}

	@Test
	public void functionsInvokeTheImplementer() throws Exception {
		ITool tool = tool();
		// The expected text is built from the option's current value, not its default, so the
		// check holds whatever value is set.
		String greeting = tool.getOptions().get(0).getValue();
		// With the value Hello, "Ann" gives "Hello, Ann!".
		assertEquals(greeting + ", Ann!", tool.getFunctions().get(0).invoke("Ann"));
		// The two arguments become the note's title and text, in that order.
		Note note = (Note) tool.getFunctions().get(1).invoke("Title", "Text");
		assertEquals("Title", note.getTitle());
		assertEquals("Text", note.getText());
	}

	@Test
	public void boardEntriesShowTheHandlersLabelAndContent() throws Exception {
		// Both objects are posted to the shared board and removed again in the finally block, so
		// later tests find no leftovers.
		SensoriaCoreService sCore = new SensoriaCoreService();
		Note note = new Note("board entry", "posted text");
		List<Note> notes = new ArrayList<Note>(Arrays.asList(new Note("first", "one"), new Note("second", "two")));
		sCore.postToBoard(note);
		sCore.postToBoard(notes);
		try {
			// The label is the handler's label followed by the simple class name in parentheses;
			// the content is the note's text, also from the handler.
			assertEquals("Note: board entry (Note)", entryOf(note).getLabel());
			assertEquals("posted text", entryOf(note).getContent());
			BoardData listEntry = entryOf(notes);
			// A collection gets a generic label, and its content puts each item's own content
			// under a numbered heading: items 0 and 1 give "one" and "two".
			assertEquals("Collection/Array (ArrayList)", listEntry.getLabel());
			assertEquals("== Collection/Array ==\n= Item 0 =\none\n= Item 1 =\ntwo\n", listEntry.getContent());
			// Each element is also a contained object whose label and content come from the Note
			// handler and whose parent is the list's entry.
			List<IContainedObject> contained = listEntry.getContainedObjects();
			assertEquals("Note: second (Note)", contained.get(1).getLabel());
			assertEquals("two", contained.get(1).getContent());
			assertSame(listEntry, contained.get(1).getParent());
			// A BoardData built directly, not posted, treats an int array like a collection: {4,
			// 2} lists 4 under Item 0 and 2 under Item 1; a null object gets the placeholder
			// label.
			BoardData arrayEntry = new BoardData(tool(), null, new int[] {4, 2});
			assertEquals("Collection/Array (int[])", arrayEntry.getLabel());
			assertEquals("== Collection/Array ==\n= Item 0 =\n4\n= Item 1 =\n2\n", arrayEntry.getContent());
			assertEquals("(no label)", new BoardData(tool(), null, null).getLabel());
		} finally {
			sCore.removeFromBoard(note);
			sCore.removeFromBoard(notes);
		}
	}

	@Test
	public void modelHandlersAreAskedAlongTheChain() {
		List<String> logged = new ArrayList<String>();
		// Keeps only the message text, so the expected list below compares text alone.
		ILogListener listener = (severity, message, e) -> logged.add(message);
		SensoriaCore.getDefault().addLogListener(listener);
		try {
			new SensoriaCoreService().openInUI(new Note("open me", "opened"));
			// A plain String has no handler, so nothing is logged for it and the log holds exactly
			// one line.
			new SensoriaCoreService().openInUI("text");
		} finally {
			SensoriaCore.getDefault().removeLogListener(listener);
		}
		assertEquals(Arrays.asList("Example tool opens Note: open me: opened"), logged);
		ModelControl control = SensoriaCore.getDefault().getModelControl();
		// With no handler for String, openInUI reports false and getLabel gives null, while a
		// Note's content still comes from the example handler.
		assertFalse(control.openInUI("text"));
		assertNull(control.getLabel("text"));
		assertEquals("opened", control.getContent(new Note("t", "opened")));

		// handlers registered for a class and for its superclass are both asked
		control = new ModelControl();
		// A fresh ModelControl keeps these two proxies apart from the default core's handlers;
		// each proxy answers one method and gives null for the other, so getting both answers for
		// "x" shows that a null from one handler makes the control ask the other.
		control.addModelHandler(handler(CharSequence.class, "label"));
		control.addModelHandler(handler(String.class, "content"));
		assertEquals("label of x", control.getLabel("x"));
		assertEquals("content of x", control.getContent("x"));
	}

	/**
	 * A model handler for one class that answers only the given method.
	 */
	private static ISensoriaModelHandler handler(Class<?> handled, String answers) {
		// Builds a JDK dynamic proxy that reports one handled class and refuses openInUI; for any
		// other call it answers "<answers> of <first argument>" when the method name equals "get"
		// plus the answer word, ignoring case, and null otherwise.
		return (ISensoriaModelHandler) Proxy.newProxyInstance(ISensoriaModelHandler.class.getClassLoader(),
				new Class<?>[] {ISensoriaModelHandler.class}, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getHandledModelObjectClasses":
						return Arrays.asList(handled);
					case "openInUI":
						return false;
					case "equals":
						// Identity equality, so the control can hold and compare distinct proxies;
						// returning null here would fail on unboxing to boolean.
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					default:
						// For "label", getLabel("x") matches "getlabel" ignoring case and gives
						// "label of x", while getContent gives null.
						return method.getName().equalsIgnoreCase("get" + answers) ? answers + " of " + args[0] : null;
					}
				});
	}

	@Test
	public void optionsPersistAndRefreshReinstalls() throws Exception {
		// Both runs share this directory, so the value saved by the first shell is the one the
		// second reads back.
		File storage = Files.createTempDirectory("casetool-options").toFile();
		// The first shell reads value and default before changing anything, expecting Hello/Hello,
		// then sets Howdy.
		String first = StartCommand.run(storage, "o = sCore.findToolById('ExampleTool').getOptions().get(0)\n"
				+ "o.getValue() + '/' + o.getDefaultValue()\no.setValue('Howdy')\n");
		assertTrue(first, first.contains("\nHello/Hello\nSDE>"));

		// The second run has the debug property set; its output is expected to show the saved
		// Howdy, undefined from setToolOption, the greeting built with Hi, null for another tool's
		// unknown option, and the INFO lines checked below.
		String second = StartCommand.run(storage, "sCore.getToolOption('ExampleTool', 'greeting')\n"
				+ "sCore.setToolOption('ExampleTool', 'greeting', 'Hi')\n"
				+ "sCore.findToolById('ExampleTool').getFunctions().get(0).invoke('Ann')\n"
				+ "String(sCore.getToolOption('SensoriaCoreTool', 'x'))\n"
				+ "cReg.refreshLocalToolStore()\n"
				+ "sCore.findToolById('ExampleTool').getOptions().get(0).getValue()\n",
				"-Deu.valrozo.casetool.debug=true");
		assertTrue(second, second.contains("SDE>\nHowdy\nSDE>\nundefined\nSDE>\nHi, Ann!\nSDE>\nnull\nSDE>\n"));
		// The install message is searched from the uninstall position onward, so it must come
		// after the uninstall.
		int uninstalled = second.indexOf("INFO: Example tool uninstalled");
		assertTrue(second, uninstalled > 0 && second.indexOf("INFO: Example tool installed", uninstalled) > 0);
		// After the refresh the option reads Howdy again, not the Hi set earlier in this session.
		assertTrue(second, second.endsWith("SDE>\nHowdy\nSDE>\n"));
	}
}
