/*
 * Tests how script comments are read. Context walks the lines that hold a keyword marked with @,
 * one per call to moveToNextAt. For each line it gives the keyword and the value, either whole or
 * split into a set number of parts. ScriptInfo collects the declared functions with their
 * parameters and returns. cleanUp then keeps only the functions reported by
 * updateFunctionInformation.
 */
package eu.valrozo.casetool.core.scripting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The comment rules of script tools: {@link Context} and {@link ScriptInfo}.
 */
public class CommentParsingTest {

  @Test
  public void keywordsAndValuesAreReadLineByLine() {
    // Mixes \r\n and \n line ends, which must both split lines.
    Context c = new Context("// @id\r\n// @name My Tool\r\n// @Function x y\n"
        + "// @function add\n// @param add a java.lang.Double the first number\n");
    c.moveToNextAt();
    // "@id" with no value gives a null keyword.
    assertNull(c.getKeyWord());
    c.moveToNextAt();
    assertEquals(Context.Keyword.NAME, c.getKeyWord());
    assertEquals("My Tool", c.getCompleteValue());
    c.moveToNextAt();
    // "@Function" is not recognised, so keyword matching is case-sensitive.
    assertNull(c.getKeyWord());
    c.moveToNextAt();
    assertEquals(Context.Keyword.FUNCTION, c.getKeyWord());
    // Asking for more parts than the value has gives null; "add" is one part.
    assertNull(c.getSplitIn(2));
    assertArrayEquals(new String[] {"add"}, c.getSplitIn(1));
    c.moveToNextAt();
    assertEquals(Context.Keyword.PARAM, c.getKeyWord());
    // The last of the four parts keeps the rest of the line, spaces included.
    assertArrayEquals(new String[] {"add", "a", "java.lang.Double", "the first number"},
        c.getSplitIn(4));
    assertFalse(c.hasNextAt());
  }

  @Test
  public void onlyFunctionsFoundInTheScriptRemain() {
    ScriptInfo info = new ScriptInfo();
    info.addFunction("add", "Adds");
    info.addParamToFunction("add", "a", "java.lang.Double", "first");
    info.addReturnToFunction("add", "sum", "java.lang.Double", "the sum");
    info.addReturnToFunction("none", "r", "int", "ignored");
    info.addFunction("gone", "Not in the script");
    info.updateFunctionInformation("add", 1);
    // A function seen in the script but never declared is added with return type "void".
    info.updateFunctionInformation("hello", 1);
    // Drops "gone", which was declared but never reported as found, leaving "add" and "hello".
    info.cleanUp();
    assertEquals(2, info.getFunctions().size());
    assertEquals("java.lang.Double", info.getFunction("add").getReturnsType());
    assertEquals("first", info.getFunction("add").getParameter(0).getDescription());
    assertEquals("void", info.getFunction("hello").getReturnsType());
    assertNull(info.getFunction("none"));
  }
}
