package eu.valrozo.casetool.core;

import eu.valrozo.casetool.core.compile.IJavaCompiler;
import eu.valrozo.casetool.core.ext.ISensoriaConfigurableTool;
import eu.valrozo.casetool.core.ext.ISensoriaModelHandler;
import eu.valrozo.casetool.core.tools.Function;
import eu.valrozo.casetool.core.tools.Option;
import eu.valrozo.casetool.core.tools.Parameter;
import eu.valrozo.casetool.core.tools.Property;
import eu.valrozo.casetool.core.tools.Tool;
import eu.valrozo.casetool.core.tools.api.ITool;
import eu.valrozo.casetool.core.toolstore.IToolStore;
import eu.valrozo.casetool.core.toolstore.ToolStore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * This class takes care of loading the SDE Core extensions
 * defined in a plugin's plugin.xml.
 */
public class ExtensionControl {

	/**
	 * The ID of the extension point that defines tool classes
	 */
	public static final String TOOL_EXTENSION_POINT_ID = "eu.valrozo.casetool.core.tool";

	/**
	 * The ID of the extension point that defines the compiler used by the SDE Core
	 */
	public static final String COMPILER_EXTENSION_POINT_ID = "eu.valrozo.casetool.core.compiler";
	
	/**
	 * The name of the tool function node in the plugin.xml.<br>
	 * Used to identify functions when both functions and properties are processed.
	 */
	private static final String EXTENSION_FUNCTION_NAME = "function";

	/**
	 * The name of the tool property node in the plugin.xml.<br>
	 * Used to identify properties when both functions and properties are processed.
	 */
	private static final String EXTENSION_PROPERTY_NAME = "property";

	/**
	 * The name of the tool option node in the plugin.xml.<br>
	 * Used to identify options among the child elements of a tool.
	 */	
	private static final String EXTENSION_OPTION_NAME = "option";

	/**
	 * The name of the tool function parameter node in the plugin.xml.<br>
	 * Used to identify function parameters when both functions and properties are processed.
	 */
	private static final String EXTENSION_FUNCTION_PARAMETER_NAME = "parameter";
	
	/**
	 * The name of the tool category node in the plugin.xml.<br>
	 * Used to identify tool categories.
	 */
	private static final String EXTENSION_CATEGORY_NAME = "category";
	
	/**
	 * This is the tool store containing all the loaded tools
	 */
	private static ToolStore fToolStore = new ToolStore();

	/**
	 * The compiler used by the SDE Core
	 */
	private static IJavaCompiler fCompiler;
	
	/**
	 * Load all the SDE Core extensions defined in the registry.
	 * @see #TOOL_EXTENSION_POINT_ID
	 * @see #COMPILER_EXTENSION_POINT_ID
	 */
	public static void initialize() {
		loadExtensions(TOOL_EXTENSION_POINT_ID);
		// The compiler is loaded after the tools. If several compiler extensions are contributed,
		// the last one that loads successfully becomes the compiler.
		loadExtensions(COMPILER_EXTENSION_POINT_ID);
	}

	/**
	 * Get the tool store - this is used to access the tools that are loaded
	 * via the extension mechanism
	 * 
	 * @return a tool store
	 */
	public static IToolStore getToolStore() {
		return fToolStore;
	}

	/**
	 * Get the Java compiler that is currently used by the SDE Core
	 * 
	 * @return the Java compiler used by the SDE Core.
	 */
	public static IJavaCompiler getCompiler() {
		return fCompiler;
	}

	/**
	 * Load all extensions of the given extension point.
	 * 
	 * @param extensionPointID The extension point to load. Must be ID of the corresponding extension point.
	 */
	private static void loadExtensions(String extensionPointID) {
		IExtensionRegistry reg = RegistryFactory.getRegistry();
		IExtensionPoint extensionPoint = reg.getExtensionPoint(extensionPointID);
		IExtension[] extensions = extensionPoint.getExtensions();
		
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] elements = extensions[i].getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				// An extension point ID other than these two constants loads nothing, even if
				// extensions exist for it.
				if (TOOL_EXTENSION_POINT_ID.equals(extensionPointID)) {
					loadTool(elements[j]);
				}
				if (COMPILER_EXTENSION_POINT_ID.equals(extensionPointID)) {
					loadCompiler(elements[j]);
				}
			}
		}		
	}
	
	/**
	 * Load a tool class
	 * 
	 * @param e Configuration element for the tool
	 */
	public static void loadTool(IConfigurationElement e) {
		// Reads one tool element. The attributes id, name, description and class are required; if
		// any is null or empty, a warning is logged and the whole tool is skipped. The category
		// attribute is optional.
		String toolId = e.getAttribute("id");
		String toolName = e.getAttribute("name");
		String toolDescription = e.getAttribute("description");
		String toolCategory = e.getAttribute("category");
		String toolClass = e.getAttribute("class");
		
		IContributor contributor = e.getContributor();

		// check basic requirements
		if (!checkEmpty(toolId, contributor, "Id of tool element"))
			return;
		if (!checkEmpty(toolName, contributor, "Name of tool element"))
			return;
		if (!checkEmpty(toolDescription, contributor, "Description of tool element"))
			return;		
		if (!checkEmpty(toolClass, contributor, "Class of tool element"))
			return;
		
		Tool tool = new Tool(toolId, toolName, toolDescription);
		
		if (toolCategory != null && !toolCategory.trim().isEmpty()) {
			tool.addCategory(toolCategory);
		}
		
		// load the implementor class
		Object toolImplementer = null;
		try {
			// Instantiates the class named in the "class" attribute. If this fails, the tool is
			// not added to the store.
			toolImplementer = e.createExecutableExtension("class");
		} catch (CoreException e1) {
			SensoriaCore.logError(e1);
			SensoriaCore.logWarning("Sorry, Tool with ID "+ toolId +" could not be loaded. The implementing class '" + toolClass + "' could not be instantiated.");
			return;
		}
		tool.setImplementer(toolImplementer);
		
		// The handler is registered before the children are parsed. Nothing after this point drops
		// the tool, so a registered handler always belongs to a stored tool.
		if (toolImplementer instanceof ISensoriaModelHandler) {
			// if this is a model handler, then add it to the control
			SensoriaCore.getDefault().getModelControl().addModelHandler((ISensoriaModelHandler) toolImplementer);
		}
		
		IConfigurationElement[] children = e.getChildren();
		for (int i = 0; i < children.length; i++) {
			IConfigurationElement currentChild = children[i];

			// Each child is handled on its own. A bad function, property, option or category is
			// skipped with a warning, and the remaining children are still read.
			if (currentChild.getName().equals(EXTENSION_FUNCTION_NAME)) {
				loadFunction(tool, contributor, currentChild);
			} else if (currentChild.getName().equals(EXTENSION_PROPERTY_NAME)) {
				loadProperty(tool, contributor, currentChild);
			} else if (currentChild.getName().equals(EXTENSION_OPTION_NAME)) {
				loadOption(tool, contributor, currentChild);
			} else if (currentChild.getName().equals(EXTENSION_CATEGORY_NAME)) {
				loadCategory(tool, contributor, currentChild);				
			} else {
				// unknown element
				// log as warning and continue with the remaining elements
				SensoriaCore.logWarning("Unknown child element found in tool with ID " + toolId + " (Contributor: " + contributor.getName() + ")");
			}
		}
		
		// Categories from the attribute and from category children add up. This fallback
		// guarantees that every stored tool has at least one category.
		if (tool.getCategories().isEmpty()) {
			tool.addCategory("Uncategorized");
		}
		
		fToolStore.addTool(tool);
	}
	
	/**
	 * Reads a compiler element; only its class attribute is used. If instantiation fails or the
	 * object is not an IJavaCompiler, a warning is logged and any previously loaded compiler stays
	 * in place.
	 */
	public static void loadCompiler(IConfigurationElement e) {
		String compilerClass = e.getAttribute("class");
				
		IContributor contributor = e.getContributor();

		// check basic requirements
		if (!checkEmpty(compilerClass, contributor, "compiler class"))
			return;
		
		// load the implementor class
		Object c = null;
		try {
			c = e.createExecutableExtension("class");
			if (c instanceof IJavaCompiler) {
				fCompiler = (IJavaCompiler) c;
			} else {
				SensoriaCore.logWarning("Sorry, Compiler "+ compilerClass +" could not be loaded. The implementing class could not be cast to IJavaCompiler.");
			}
		} catch (CoreException e1) {
			SensoriaCore.logError(e1);
			SensoriaCore.logWarning("Sorry, Compiler "+ compilerClass +" could not be loaded. The implementing class could not be instantiated.");
			return;
		}
	}


	/**
	 * Load a property.<br>
	 * It was checked before that the element is actually a property element.
	 * 
	 * @param tool The tool for which a property is to be loaded.
	 * @param contrib The contributor node of the plugin extension
	 * @param currentProperty The configuration element for the property.
	 */
	private static void loadProperty(ITool tool, IContributor contrib,
			IConfigurationElement currentProperty) {
		// Both name and value are required. An empty value is rejected just like a missing one.
		String propertyName = currentProperty.getAttribute("name");
		String propertyValue = currentProperty.getAttribute("value");
		
		// check basic requirements
		if (!checkEmpty(propertyName, contrib, "Property name of tool "+tool.getId()))
			return;
		if (!checkEmpty(propertyValue, contrib, "Property value of tool "+tool.getId()))
			return;
						
		Property p = new Property(tool, propertyName, propertyValue);
		tool.addProperty(p);
	}
	
	/**
	 * The name and defaultValue attributes are required. The option is kept only if the tool's
	 * service interface object is an ISensoriaConfigurableTool.
	 */
	private static void loadOption(ITool tool, IContributor contrib,
			IConfigurationElement currentOption) {
		String optionName = currentOption.getAttribute("name");
		String optionValue = currentOption.getAttribute("defaultValue");
		String optionDescription = currentOption.getAttribute("description");
		
		// check basic requirements
		if (!checkEmpty(optionName, contrib, "Option name of tool "+tool.getId()))
			return;
		if (!checkEmpty(optionValue, contrib, "Option default value of tool "+tool.getId()))
			return;
						
		// check whether this makes any sense
		if (!(tool.getServiceInterface() instanceof ISensoriaConfigurableTool)) {
			// tool does not implement ISensoriaConfigurableTool
			// ignore the option
			SensoriaCore.logWarning("An option was added to the tool with ID " + tool.getId() + " (Contributor: " + contrib.getName() + "), but the corresponding class does not implement ISensoriaConfigurableTool. The option will be ignored.");
			return;
		}
		
		// Only null or "" get the placeholder; a whitespace-only description is kept as it is.
		if (optionDescription == null || optionDescription.isEmpty()) {
			optionDescription = "(no description)";
		}
		
		Option option = new Option(tool, optionName, optionValue, optionDescription);
		tool.addOption(option);
	}
	
	private static void loadCategory(Tool tool, IContributor contrib, IConfigurationElement currentCategory) {
		String catName = currentCategory.getAttribute("name");
		
		if (!checkEmpty(catName, contrib, "Category name of tool "+tool.getId()))
			return;
						
		tool.addCategory(catName);
	}
	
	/**
	 * This method loads a function element.<br>
	 * The tool configuration element given here must be a reference to
	 * a function, should be already checked before calling this.
	 * 
	 * @param tool The tool for which a function is being loaded
	 * @param contrib The plugin.xml's contributor node
	 * @param currentFunct The current element that defines a function
	 */
	private static void loadFunction(Tool tool, IContributor contrib,
			IConfigurationElement currentFunct) {
		// Reads one function element and binds it to a public method of the implementer. The name
		// and returns attributes are required. If no method matches exactly, the function is
		// skipped with a warning.
		String functionName = currentFunct.getAttribute("name");
		String functionReturns = currentFunct.getAttribute("returns");
		String functionDescription = currentFunct.getAttribute("description");
		String functionReturnsDescription = currentFunct.getAttribute("returnsDescription");
		String functionReturnsName = currentFunct.getAttribute("returnName");
				
		// check basic requirements
		if (!checkEmpty(functionName, contrib, "Function name of tool "+tool.getId()))
			return;
		if (!checkEmpty(functionReturns, contrib, "Function return type of tool "+tool.getId()))
			return;			

		if (functionDescription == null || "".equals(functionDescription)) {
			functionDescription = "(no description)";
		}
		
		// Derives a return name from the return type, e.g. "a.b.ModelResult[]" gives
		// "ModelResult[]", then "ModelResult", then "modelResult". A one-character name like "X"
		// keeps its case.
		if (functionReturnsName == null || functionReturnsName.isEmpty()) {
			// entry not explicitly defined - take simple name of return type
			functionReturnsName = getSimpleName(functionReturns);
			
			if (functionReturnsName.endsWith("[]")) {
				// type appears to be an array type
				functionReturnsName = functionReturnsName.substring(0, functionReturnsName.length()-2);
			}
						
			// now decapitalize
			if (functionReturnsName.length() > 1) {
				functionReturnsName = String.valueOf(functionReturnsName.charAt(0)).toLowerCase() + functionReturnsName.substring(1);
			}
		}
				
		Parameter[] actualParameters;
		// Parameter children take precedence, and the "parameters" attribute is then ignored.
		// Their attributes are used as given and may be null.
		IConfigurationElement[] configurationParameterElements = currentFunct.getChildren(EXTENSION_FUNCTION_PARAMETER_NAME);
		if (configurationParameterElements.length != 0) {
			// if the parameters are defined explicitly, assume that they are correct
			
			actualParameters = new Parameter[configurationParameterElements.length];

			int paramIndex = 0;
			for (IConfigurationElement configurationElement: configurationParameterElements) {
				String name = configurationElement.getAttribute("name");
				String type = configurationElement.getAttribute("type");
				String description = configurationElement.getAttribute("description");
				
				actualParameters[paramIndex++] = new Parameter(name, type, description);
			}					
		} else {
			// read in as string of the format "param1, param2, param3"
			String functionParamsAllInOne = currentFunct.getAttribute("parameters");
			if (functionParamsAllInOne == null || functionParamsAllInOne.trim().isEmpty()) {
				// assume an empty array
				actualParameters = new Parameter[0];
			} else {
				// Splits on commas, so "int, java.lang.String" gives arg0 of type "int" and arg1
				// of type "java.lang.String". Trailing empty segments are dropped by split, so
				// "int," yields a single parameter.
				String[] params = functionParamsAllInOne.split(",");			
				actualParameters = new Parameter[params.length];
				
				// if we do not have descriptions available here, then construct default parameters
				for (int j = 0; j < params.length; j++) {
					actualParameters[j] = new Parameter("arg"+j, params[j].trim(), "(no description)");
				}
			}
		}
		
		// at this point, we must obtain a method from the implementing class that matches all specified parameters
		Method[] methods = tool.getServiceInterface().getClass().getMethods();
		Method foundMethod = null;
		
		// check through every method in the implementer class
		for (int j = 0; j < methods.length; j++) {
			// first of all, check for the function being the one we look for
			// then return type must be matching exactly
			// finally, the parameter types must be matching
			if (methods[j].getName().equals(functionName) &&
				methods[j].getReturnType().getCanonicalName().equals(functionReturns) &&
				methods[j].getParameterTypes().length == actualParameters.length) {
				
				boolean found = true;					
				
				// if we get here, all types up to this point match
				// but it still remains to check whether the parameter types also match
				for (int k = 0; k < actualParameters.length; k++) {
					String comparedType = actualParameters[k].getTypeCanonicalName();
					
					// if any of the compares fails, then we know that this method is not the one
					if (!methods[j].getParameterTypes()[k].getCanonicalName().equals(comparedType)) {
						found = false;
					}
					
					// set exact type - this will also set the array bit correctly
					actualParameters[k].setType(methods[j].getParameterTypes()[k]);
				}
				
				// if after having compared the parameters, we found the correct method,
				// store it for later reference
				if (found) {
					foundMethod = methods[j];
					break;
				}
			}							
			
			// if we did find the method, it does not make any sense to continue searching
			if (foundMethod != null) {
				break;
			}
		}

		// if no method was found, the method could not be loaded
		if (foundMethod == null) {
			// log as warning and continue with the remaining elements
			// but ignore the current element
			SensoriaCore.logWarning("Error reading function list from plugin.xml files" + " - Function " + functionName + " in tool " + tool.getId() + " was not found in corresponding class.");
			return;
		}
		
		// find out the thrown exceptions (if any)
		List<Class<?>> exceptions = new ArrayList<Class<?>>();
		// Copies the declared exception types into a mutable list.
		exceptions.addAll(Arrays.asList(foundMethod.getExceptionTypes()));
		
		// functionReturnsDescription is not defaulted and may be null here.
		Function function = new Function(tool, functionName, Arrays.asList(actualParameters), foundMethod.getReturnType(), exceptions, functionDescription, functionReturnsName, functionReturnsDescription, foundMethod);
		tool.addFunction(function);
	}

	/**
	 * Drops every tool and reloads only the tool extension point; the compiler stays as it is.
	 * Handlers are removed through the local core's model control.
	 */
	public static void refresh() {
		// remove all subscriptions for all tools in first place
		Set<ITool> tools = new HashSet<ITool>();
		// Iterates over a copy because tools are removed from the store inside the loop.
		tools.addAll(fToolStore.getTools());
		for (ITool tool: tools) {
			if (tool.getServiceInterface() instanceof ISensoriaModelHandler) {
				ISensoriaModelHandler mHandler = (ISensoriaModelHandler) tool.getServiceInterface();
				// tool is a handler, so lets remove it
				SensoriaCoreRegistry.getLocalCore().getModelControl().removeModelHandler(mHandler);
			}
			fToolStore.removeTool(tool);
		}
		
		// createExecutableExtension creates new implementer instances, so the reloaded model
		// handlers are new objects.
		loadExtensions(TOOL_EXTENSION_POINT_ID);		
	}
	
	/**
	 * Returns the part after the last dot: "a.b.C" gives "C", and a name without dots is returned
	 * unchanged.
	 */
	private static String getSimpleName(String functionReturns) {
		int indexOfDot = functionReturns.lastIndexOf('.');
		if (indexOfDot != -1) {
			return functionReturns.substring(indexOfDot + 1);
		} else {
			return functionReturns;
		}
	}
	
	/**
	 * Returns true if the value is present. A whitespace-only value passes. On failure it logs the
	 * missing attribute together with the contributor name.
	 */
	private static boolean checkEmpty(String value, IContributor contributor, String attribute) {
		if (value == null || value.isEmpty()) {
			SensoriaCore.logWarning("Error reading SDE Core extension information from plugin.xml files - required attribute is missing: " + attribute + " (contributor: " + contributor.getName() + ").");
			return false;
		} else {
			return true;
		}
	}
}
