/*
 * Turns commented JavaScript into a tool of the running core and checks the result. The converter
 * reads the @ comments for the id, the name and each function's parameters and return. It
 * registers the tool in the default core's tool store under the category "Scripts". It records the
 * script's path in storage under "script." plus the id. A second script with the same id replaces
 * the first tool. Scripts missing an id, with parameter counts that differ from the comments, with
 * syntax errors or with unknown types are refused with an InvalidScriptException, and neither the
 * store nor the storage changes.
 */
package eu.valrozo.casetool.core.scripting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import eu.valrozo.casetool.FrameworkRunner;
import eu.valrozo.casetool.core.PersistentStorage;
import eu.valrozo.casetool.core.SensoriaCore;
import eu.valrozo.casetool.core.exception.InvalidScriptException;
import eu.valrozo.casetool.core.tools.api.IFunction;
import eu.valrozo.casetool.core.tools.api.ITool;
import eu.valrozo.casetool.core.toolstore.IToolStore;

import java.util.Arrays;

import javax.script.ScriptException;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A commented script becomes a tool of the running program.
 */
@RunWith(FrameworkRunner.class)
public class JavaScriptJavaConverterTest {

  /**
   * Covers four cases: fully commented functions, one that calls sCore, an uncommented function,
   * and a function held in a var together with an uncommented alias.
   */
  private static final String ADDER = "// @id test.js.adder\n// @name Test Adder\n"
      + "// @description Adds\n// @function add Adds two numbers\n"
      + "// @param add a java.lang.Double first\n// @param add b java.lang.Double second\n"
      + "// @returns add sum java.lang.Double the sum\nfunction add(a, b) { return a + b; }\n"
      + "// @function tool Finds a tool\n// @param tool id java.lang.String its id\n"
      + "// @returns tool tool eu.valrozo.casetool.core.tools.api.ITool the tool\n"
      + "function tool(id) { return sCore.findToolById(id); }\n"
      + "function hello(who) { return 'Hello ' + who; }\n"
      + "// @function twice Doubles\n// @param twice x java.lang.Double the number\n"
      + "// @returns twice r java.lang.Double the double\n"
      + "var twice = function(x) { return 2 * x; };\nvar again = twice;\n";

  /**
   * Matches by simple name and fails the test if no function has it.
   */
  private static IFunction function(ITool tool, String name) {
    for (IFunction function : tool.getFunctions()) {
      if (function.getSimpleName().equals(name)) {
        return function;
      }
    }
    throw new AssertionError(name + " not found");
  }

  @Test
  public void scriptBecomesToolAndReplacesOneWithTheSameId() throws Exception {
    IToolStore store = SensoriaCore.getDefault().getTools();
    PersistentStorage storage = SensoriaCore.getDefault().getStorage();
    JavaScriptJavaConverter.addOrUpdateToolFromScript("/scripts/adder.js", ADDER);
    ITool tool = store.findToolById("test.js.adder");
    assertEquals("Test Adder", tool.getName());
    assertArrayEquals(new String[] {"Scripts"}, tool.getCategories().get(0));
    // Arguments and result are Doubles, as declared in the @param and @returns lines.
    assertEquals(5.0, function(tool, "add").invoke(2.0, 3.0));
    // The script's call to sCore returns the very tool object held by the store.
    assertSame(tool, function(tool, "tool").invoke("test.js.adder"));
    // Without comments, each parameter is typed as Object.
    assertEquals(Arrays.asList(Object.class), function(tool, "hello").getParameterClasses());
    assertEquals(6.0, function(tool, "twice").invoke(3.0));
    // The alias again has no comments and returns null here, while twice, from the same function,
    // returns 6.0.
    assertNull(function(tool, "again").invoke(3.0));
    assertEquals("/scripts/adder.js", storage.getData("script.test.js.adder"));

    // Same id and a different path: the tool is replaced in place, add now multiplies, so 2 and 3
    // give 6.0, and the old name is no longer found.
    JavaScriptJavaConverter.addOrUpdateToolFromScript("/scripts/times.js",
        ADDER.replace("Test Adder", "Test Times").replace("a + b", "a * b"));
    tool = store.findToolById("test.js.adder");
    assertEquals("Test Times", tool.getName());
    assertEquals(6.0, function(tool, "add").invoke(2.0, 3.0));
    assertNull(store.findToolByName("Test Adder"));
    assertEquals("/scripts/times.js", storage.getData("script.test.js.adder"));
  }

  /**
   * Returns the exception so callers can check its cause; a script that is accepted fails the
   * test.
   */
  private static InvalidScriptException refused(String script, String message) {
    try {
      JavaScriptJavaConverter.addOrUpdateToolFromScript("/scripts/refused.js", script);
    } catch (InvalidScriptException e) {
      assertTrue(e.getMessage(), e.getMessage().contains(message));
      return e;
    }
    throw new AssertionError("not refused: " + script);
  }

  @Test
  public void faultyScriptsAreRefusedAndLeaveTheStoreAlone() {
    IToolStore store = SensoriaCore.getDefault().getTools();
    int tools = store.getTools().size();
    // A name without an id is refused.
    refused("// @name No Id\nfunction f(x) { return x; }\n", "needs both an ID and a name");
    assertNull(store.findToolByName("No Id"));
    // g takes two arguments but the comments give only one @param.
    refused("// @id test.js.few\n// @name Few\n// @function g Two\n"
        + "// @param g a java.lang.Double first\nfunction g(a, b) { return a; }\n",
        "has 2 parameters, but 1 was specified");
    InvalidScriptException syntax = refused("// @id test.js.syntax\n// @name Syntax\n"
        + "function h(a { return a; }\n", "Compilation of script failed");
    // The syntax failure keeps the script engine's ScriptException as its cause.
    assertTrue(syntax.getCause() instanceof ScriptException);
    // An unknown return type is refused; the message names the missing package.
    refused("// @id test.js.type\n// @name Type\n// @function k Bad\n"
        + "// @param k a java.lang.Double first\n// @returns k r no.such.Type result\n"
        + "function k(a) { return a; }\n", "package no.such does not exist");
    // The tool count is the same as before the four refusals.
    assertEquals(tools, store.getTools().size());
    for (String id : new String[] {"few", "syntax", "type"}) {
      assertNull(store.findToolById("test.js." + id));
      assertNull(SensoriaCore.getDefault().getStorage().getData("script.test.js." + id));
    }
  }
}
