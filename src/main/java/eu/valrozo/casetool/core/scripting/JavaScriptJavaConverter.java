package eu.valrozo.casetool.core.scripting;

import eu.valrozo.casetool.core.PersistentStorage;
import eu.valrozo.casetool.core.SensoriaCore;
import eu.valrozo.casetool.core.SensoriaCoreRegistry;
import eu.valrozo.casetool.core.compile.CompilationException;
import eu.valrozo.casetool.core.compile.DelegatingClassLoader;
import eu.valrozo.casetool.core.compile.IJavaCompiler;
import eu.valrozo.casetool.core.exception.InvalidScriptException;
import eu.valrozo.casetool.core.services.SensoriaCoreService;
import eu.valrozo.casetool.core.tools.Function;
import eu.valrozo.casetool.core.tools.Parameter;
import eu.valrozo.casetool.core.tools.Tool;
import eu.valrozo.casetool.core.tools.api.ITool;
import eu.valrozo.casetool.core.toolstore.IToolStore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.mozilla.javascript.NativeFunction;

/**
 * Converts JavaScript to a Java-interface given the provided annotations.
 * 
 * These are the rules for the (simple) JavaScript syntax:
 * <p>
 * <code>
 * // @id &lt;id of the tool&gt;<br/>
 * // @name &lt;name of the tool&gt;<br/>
 * // @description &lt;description of the tool&gt;<br/>
 * <br/>
 * // @function &lt;function firstname&gt; [&lt;function description&gt;]<br/>
 * // @returns &lt;function firstname&gt; &lt;returns name&gt; &lt;returns type&gt; &lt;returns desc&gt;
 * <br/>
 * // @param &lt;function firstname&gt; &lt;param name&gt; &lt;param type&gt; &lt;param desc&gt;<br/>
 * function &lt;function firstname&gt;(...) {<br/>
 * }<br/>
 * </code>
 * <p>
 * Leave out the brackets in above example, so only the arguments that are themselves part of the
 * syntax are between brackets. In the example the arguments are between &lt;and &gt; to distinguish
 * them from the brackets needed. You may leave out any argument between brackets. For the @returns
 * and @param annotations, the type must be a valid Java type, as it is used in the generated Java
 * interface.
 * 
 * 
 * Comments inside comments are neither forbidden nor supported.
 * 
 */
public class JavaScriptJavaConverter {

  /**
   * The package name of which all compiled source will be located with the
   * {@link JavaScriptJavaConverter}.
   */
  private static final String COMPILED_SOURCE_PACKAGE = "eu.valrozo.casetool.compiledScripts";
  private String fScript;
  private Object fJavaSourceObject;
  private ScriptInfo fScriptInformation;
  private String fScriptName;

  /**
   * Creates a {@link Tool} from a given script specifying id, name, category, etc.
   * 
   * @param script
   *          the script to create a tool from
   * @return new tool object with implementer assigned
   * @throws InvalidScriptException
   *           when the given script has no id or name specified
   */
  public static Tool createToolFromScript(String script) throws InvalidScriptException {
    JavaScriptJavaConverter converter = new JavaScriptJavaConverter(script);
    // The script is evaluated and compiled before its id and name are checked, so its top-level
    // code runs even if it is then rejected.
    converter.convert();
    Object javaSourceObject = converter.getJavaSourceObject();
    ScriptInfo scriptInformation = converter.getScriptInformation();
    String id = scriptInformation.getId();
    String name = scriptInformation.getName();
    String description = scriptInformation.getDescription();
    if (id == null || name == null) {
      throw new InvalidScriptException("A script needs both an ID and a name. Add them with @id id"
          + " and @name name in two lines of a comment.");
    }
    Tool tool = new Tool(id, name, description);
    // Every script tool is put in the Scripts category.
    tool.addCategory("Scripts");
    tool.setImplementer(javaSourceObject);

    Collection<ScriptInfo.ScriptFunction> functions = scriptInformation.getFunctions();
    for (ScriptInfo.ScriptFunction scriptFunction : functions) {
      try {
        Method method = null;
        // Methods are matched by name only. When several share a name, the first declared one is
        // used.
        for (Method m : javaSourceObject.getClass().getDeclaredMethods()) {
          if (m.getName().equals(scriptFunction.getName())) {
            method = m;
            break;
          }
        }
        if (method == null) {
          throw new InvalidScriptException("Could not find method in implementing class: "
              + scriptFunction.getName());
        }

        List<Parameter> parameters = new ArrayList<Parameter>();
        // Types come from the compiled method, while names and descriptions come from the
        // comments. Index i lines up because createJavaSource requires as many commented
        // parameters as the function's arity.
        for (int i = 0; i < scriptFunction.getArity(); i++) {
          ScriptInfo.ScriptParameter scriptParameter = scriptFunction.getParameter(i);
          parameters.add(new Parameter(scriptParameter.getName(), method.getParameterTypes()[i],
              scriptParameter.getDescription()));
        }
        // The generated interface declares no throws clauses, so no exception types are listed.
        List<Class<?>> exceptions = new ArrayList<Class<?>>();
        Function function =
            new Function(tool, method.getName(), parameters, method.getReturnType(), exceptions,
                scriptFunction.getDescription(), scriptFunction.getReturnsName(),
                scriptFunction.getReturnsDescription(), method);
        tool.addFunction(function);
      } catch (SecurityException e) {
        throw new InvalidScriptException("Security error when trying to load method in implementing class: "
                + scriptFunction.getName(), e);
      }
    }
    return tool;
  }

  /**
   * Adds or updates the tool to the internal {@link IToolStore} and persistent store.
   * 
   * If the tool store contains a script with same ID, it will be removed silently.
   * 
   * 
   * @param path
   *          the path to the .js file of the tool implementation
   * @param script
   *          the script provided as implementation
   * @return the modified tool
   * @throws InvalidScriptException
   *           if the script could not be loaded
   */
  public static Tool addOrUpdateToolFromScript(String path, String script)
      throws InvalidScriptException {
    // This throws before the store is touched, so an invalid script leaves the tool store and the
    // storage unchanged.
    Tool tool = createToolFromScript(script);
    IToolStore tools = SensoriaCore.getDefault().getTools();
    tools.addOrUpdateTool(tool);

    PersistentStorage storage = SensoriaCore.getDefault().getStorage();
    // Stores the script path under a key per tool id; id "demo" gives key "script.demo".
    storage.setData("script." + tool.getId(), path);
    return tool;
  }

  public JavaScriptJavaConverter(String script) {
    this.fScript = script;
    // Each converter gets its own interface name in the compiled package; a random value of 0.5
    // gives "Script1073741824". Clashes between conversions are unlikely but not impossible.
    this.fScriptName = "Script" + Math.round(Math.random() * Integer.MAX_VALUE);
  }

  /**
   * Evaluates the script, generates and compiles a Java interface for its functions and binds the
   * script engine to that interface.
   */
  public void convert() throws InvalidScriptException {
    try {
      ScriptEngineManager manager = new ScriptEngineManager();
      ScriptEngine engine = manager.getEngineByName("JavaScript");
      SensoriaCoreService sCore = new SensoriaCoreService();

      // Preset sCore variable, so that the user can use it.
      Bindings bindings = engine.createBindings();
      // sCore stays among the engine bindings but is skipped when generating the interface,
      // because it is not a script function.
      bindings.put("sCore", sCore);
      engine.setBindings(bindings, ScriptContext.ENGINE_SCOPE);

      Compilable jsCompiler = (Compilable) engine;
      // Evaluation must come before reading the bindings, because top-level function declarations
      // only appear there once the script has run. Syntax errors surface here as ScriptException.
      CompiledScript compiledScript = jsCompiler.compile(fScript);
      compiledScript.eval();

      // Must precede createJavaSource, which reads fScriptInformation to type each method.
      fScriptInformation = getInfoFromScript(fScript);
      String name = COMPILED_SOURCE_PACKAGE + "." + this.fScriptName;
      String source = createJavaSource(engine, engine.getBindings(ScriptContext.ENGINE_SCOPE));

      // To get a ClassLoader for compiling the Java source, the class loaders of all tools
      // registered in the Sensoria Core Registry are added, because their classes might be
      // used by the compiled source.
      DelegatingClassLoader loader = new DelegatingClassLoader();
      Set<ITool> tools = SensoriaCoreRegistry.getLocalCore().getTools().getTools();
      // Lookup order follows the iteration order of the tool set, and the first delegate that
      // knows a class wins.
      for (ITool tool : tools) {
        ClassLoader classLoader = tool.getServiceInterface().getClass().getClassLoader();
        loader.addClassLoader(classLoader);
      }

      IJavaCompiler compiler = SensoriaCore.getDefault().getCompiler();
      Class<?> compiledInterface = compiler.compileSource(name, source, loader);
      fScriptInformation.cleanUp();
      Invocable inv = (Invocable) engine;
      // The returned object implements the compiled interface by calling the script's top-level
      // functions of the same names. Rhino makes it in the thread's context class loader, which
      // must see the compiled interface.
      Thread thread = Thread.currentThread();
      ClassLoader contextLoader = thread.getContextClassLoader();
      thread.setContextClassLoader(compiledInterface.getClassLoader());
      try {
        fJavaSourceObject = inv.getInterface(compiledInterface);
      } finally {
        thread.setContextClassLoader(contextLoader);
      }
    } catch (ScriptException e) {
      throw new InvalidScriptException("Compilation of script failed.", e);
    } catch (CompilationException e) {
      // Only the message and cause are kept; the CompilationException itself is dropped.
      throw new InvalidScriptException(e.getMessage(), e.getCause());
    }
  }

  /**
   * Builds the source of a Java interface declaring a method for each script function.
   */
  private String createJavaSource(ScriptEngine engine, Bindings bindings)
      throws InvalidScriptException {
    StringBuffer source = new StringBuffer();
    source.append("package " + COMPILED_SOURCE_PACKAGE + "; public interface " + this.fScriptName
        + " { ");
    Set<Map.Entry<String, Object>> entrySet = bindings.entrySet();
    for (Map.Entry<String, Object> entry : entrySet) {
      Object value = entry.getValue();

      // Silently ignore default functions.
      if (isDefaultFunction(entry.getKey())) {
        continue;
      }

      // If native function, add function to our source.
      if (value instanceof NativeFunction) {
        // Only function values become interface methods; variables and other bindings are left
        // out.
        NativeFunction nativeFunction = (NativeFunction) value;
        int arity = nativeFunction.getArity();

        // The method is named after the binding, which also names a function assigned to a
        // variable, and a function bound to two variables under each of them.
        ScriptInfo.ScriptFunction scriptFunction = fScriptInformation.getFunction(entry.getKey());
        if (scriptFunction == null) {
          // Functions without an @function comment get one Object parameter per argument, named
          // arg0, arg1 and so on.
          scriptFunction =
              fScriptInformation.addFunction(entry.getKey(), "(no description)");
          for (int i = 0; i < arity; i++) {
            scriptFunction.addParameter("arg" + i, "java.lang.Object", "(no description)");
          }
        }
        scriptFunction.setArity(arity);
        scriptFunction.setFound(true);

        if (scriptFunction.getParameters().size() != arity) {
          // A function documented with @function must have exactly one @param per declared
          // argument, in argument order. A mismatch rejects the script.
          throw new InvalidScriptException("The function "
              + scriptFunction.getName() + " has " + arity + " parameter"
              + (arity == 1 ? "" : "s") + ", but " + scriptFunction.getParameters().size() + " "
              + (scriptFunction.getParameters().size() == 1 ? "was" : "were")
              + " specified in comments. Please correct.");
        }

        // Emits a declaration such as "public java.lang.String greet(java.lang.Object who);" for a
        // one-argument function.
        source.append("public " + scriptFunction.getReturnsType() + " " + entry.getKey()
            + "(");
        for (int i = 0; i < arity; i++) {
          ScriptInfo.ScriptParameter parameter = scriptFunction.getParameter(i);
          source.append(parameter.getType() + " " + parameter.getName() + ",");
        }
        if (arity > 0) {
          // Removes the comma left after the last parameter.
          source.deleteCharAt(source.length() - 1);
        }
        source.append(");");
      }
    }

    source.append("}");
    return source.toString();
  }

  /**
   * Extracts information of the given {@link String} comment.
   * 
   * @param script
   *          The {@link String} to extract the information from.
   * @return Returns the {@link ScriptInfo} instance specifying the name, the id, the description,
   *         the functions and its parameters and 'returns'. Please note that specifying parameters
   *         and returns is necessary to provide type information.
   * @throws InvalidScriptException
   *           The information given in the script comments is invalid.
   */
  private ScriptInfo getInfoFromScript(String script) throws InvalidScriptException {
    ScriptInfo info = new ScriptInfo();
    Context c = new Context(script);

    while (c.hasNextAt()) {
      c.moveToNextAt();
      Context.Keyword keyWord = c.getKeyWord();
      // Unknown words after an at sign, such as @Function or an email address, are skipped.
      if (keyWord == null) {
        continue;
      }

      String completeValue = c.getCompleteValue();
      // A keyword with no value on its line is ignored, so a bare @id does not set the id.
      if (completeValue == null || completeValue.trim().isEmpty()) {
        continue;
      }

      switch (keyWord) {
        case ID:
          info.setId(c.getCompleteValue());
          break;

        case NAME:
          info.setName(c.getCompleteValue());
          break;

        case DESCRIPTION:
          info.setDescription(c.getCompleteValue());
          break;

        case FUNCTION:
          // Name plus description is tried first. A single word is taken as the name, with an
          // empty description.
          String[] functionValues = c.getSplitIn(2);
          String functionName = null;
          String functionDescription = "";
          if (functionValues != null) {
            functionName = functionValues[0];
            functionDescription = functionValues[1];
          } else {
            functionValues = c.getSplitIn(1);
            if (functionValues != null) {
              functionName = functionValues[0];
            }
          }

          if (functionName != null) {
            info.addFunction(functionName, functionDescription);
          } else {
            throw new InvalidScriptException("A function was specified but the information "
                + "provided was invalid.\n\n"
                + "The function syntax is\n"
                + "@function functionName functionDescription\n\n"
                + "The provided information was:\n" + "@function " + completeValue);
          }
          break;

        case PARAM:
          // Needs at least four words; words beyond the fourth are kept in the description.
          String[] paramValues = c.getSplitIn(4);
          if (paramValues != null) {
            String paramFunctionName = paramValues[0];
            String paramName = paramValues[1];
            String paramType = paramValues[2];
            String paramDescription = paramValues[3];
            info.addParamToFunction(paramFunctionName, paramName, paramType, paramDescription);
          } else {
            throw new InvalidScriptException("A parameter was specified for a function, but the "
                + "information provided was invalid.\n\n"
                + "The parameter syntax is\n"
                + "@param functionName paramName paramType paramDescription\n\n"
                + "The provided information was:\n" + "@param " + completeValue);
          }
          break;

        case RETURNS:
          String[] returnsValues = c.getSplitIn(4);
          if (returnsValues != null) {
            String returnsFunctionName = returnsValues[0];
            String returnsName = returnsValues[1];
            String returnsType = returnsValues[2];
            String returnsDescription = returnsValues[3];
            info.addReturnToFunction(returnsFunctionName, returnsName, returnsType, returnsDescription);
          } else {
            throw new InvalidScriptException("A return value was specified for a "
                + "function, but the information provided was invalid.\n\n"
                + "The return syntax is\n"
                + "@returns functionName returnName returnType returnDescription\n\n"
                + "The provided information was:\n" + "@returns " + completeValue);
          }

        // RETURNS reaches here by fall-through, so any code added to this branch also runs for
        // @returns.
        default:
          break;
      }
    }
    return info;
  }

  /**
   * Checks if the given key is one of the default functions provided by the ScriptEngineManager.
   * Silently ignore it.
   * 
   * @param key
   *          The key to check.
   * @return <code>true</code> if it is, <code>false</code> if not.
   */
  private boolean isDefaultFunction(String key) {
    // Only these two names are filtered. Any other non-function binding is skipped by the
    // NativeFunction check that follows.
    if (key.equals("println")) {
      return true;
    }

    if (key.equals("print")) {
      return true;
    }
    return false;
  }

  public String getScript() {
    return fScript;
  }

  public Object getJavaSourceObject() {
    return fJavaSourceObject;
  }

  public ScriptInfo getScriptInformation() {
    return fScriptInformation;
  }
}
