package eu.valrozo.casetool.core.tools;

import eu.valrozo.casetool.core.tools.api.IFunction;
import eu.valrozo.casetool.core.tools.api.ITool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Default function implementation.
 */
public class Function implements IFunction {
	
	/**
	 * The name of the function.
	 */
	private String fName;
	
	/**
	 * The return type of the function.
	 */
	private Class<?> fReturns;
	
	/**
	 * The description.
	 */
	private String fDescription;
	
	/**
	 * The formal return type name.
	 */
	private String fReturnTypeName;
	
	/**
	 * The description of the return type.
	 */
	private String fReturnTypeDescription;
	
	/**
	 * The java reflection method. This may be null, if it has not been set.
	 */
	private Method fMethod;
	
	/**
	 * The tool.
	 */
	private ITool fTool;
	
	/**
	 * The actual parameters.
	 */
	private List<Parameter> fActualParameters;
	
	/**
	 * The actual exceptions thrown. Just types for easier access.
	 */
	private List<Class<?>> fThrownExceptions;
	
	/**
	 * Creates a new Function.
	 * 
	 * @param tool
	 *            The tool that provides the function.
	 * @param functionName
	 *            The function name.
	 * @param actualParameters
	 *            The actual parameters.
	 * @param returnType
	 *            The return type.
	 * @param exceptions
	 *            The exceptions.
	 * @param functionDescription
	 *            The function description.
	 * @param returnTypeName
	 *            The return type name.
	 * @param returnTypeDescription
	 *            The return type description.
	 */
	public Function(Tool tool, String functionName,
			List<Parameter> actualParameters, Class<?> returnType,
			List<Class<?>> exceptions, String functionDescription,
			String returnTypeName, String returnTypeDescription) {
		// This creates the function with no method. invoke throws NullPointerException until
		// setMethod supplies one.
		this(tool, functionName, actualParameters, returnType, exceptions,
				functionDescription, returnTypeName, returnTypeDescription, null);
	}
	
	/**
	 * Creates a new Function.
	 * 
	 * @param tool
	 *            The tool that provides the function.
	 * @param functionName
	 *            The function name.
	 * @param actualParameters
	 *            The actual parameters.
	 * @param returnType
	 *            The return type.
	 * @param exceptions
	 *            The exceptions.
	 * @param functionDescription
	 *            The function description.
	 * @param returnTypeName
	 *            The return type name.
	 * @param returnTypeDescription
	 *            The return type description.
	 * @param method
	 *            The Java reflection method.
	 */
	public Function(Tool tool, String functionName,
			List<Parameter> actualParameters, Class<?> returnType,
			List<Class<?>> exceptions, String functionDescription,
			String returnTypeName, String returnTypeDescription, Method method) {
		fName = functionName;
		fActualParameters = actualParameters;
		fReturns = returnType;
		fDescription = functionDescription;
		fReturnTypeName = returnTypeName;
		fThrownExceptions = exceptions;
		fReturnTypeDescription = returnTypeDescription;
		fTool = tool;
		fMethod = method;
	}
	
	/**
	 * Signature text such as "String run(int n, Object o) throws IOException". It is also used as
	 * the ID and by toString.
	 */
	@Override
	public String getBeautifiedName() {
		final StringBuffer b = new StringBuffer();
		b.append(fReturns.getSimpleName());
		b.append(" ");
		b.append(fName);
		b.append("(");
		for (final Parameter param : fActualParameters) {
			b.append(param.getParameterType().getSimpleName());
			b.append(" ");
			b.append(param.getName());
			b.append(", ");
		}
		if (fActualParameters.size() > 0) {
			// Strips the trailing ", " left by the loop. With no parameters nothing was appended,
			// so nothing is removed.
			b.delete(b.length() - 2, b.length());
		}
		b.append(")");
		if (fThrownExceptions.size() > 0) {
			b.append(" throws ");
			for (final Class<?> thrownException : fThrownExceptions) {
				b.append(thrownException.getSimpleName());
				b.append(", ");
			}
			// The throws clause is appended only when the list is non-empty, so this delete always
			// removes the last ", ".
			b.delete(b.length() - 2, b.length());
		}
		return b.toString();
	}
	
	@Override
	public String getDescription() {
		return fDescription;
	}
	
	@Override
	public Object invoke(Object... parameters)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		// Calls the method on the tool's current service object. Failures inside the method arrive
		// wrapped in InvocationTargetException.
		return fMethod.invoke(fTool.getServiceInterface(), parameters);
	}
	
	@Override
	public List<Parameter> getParameters() {
		return fActualParameters;
	}
	
	@Override
	public List<Class<?>> getParameterClasses() {
		// This is a new list on each call, in parameter order, and is suitable for matching
		// reflection signatures.
		final List<Class<?>> returner = new ArrayList<Class<?>>();
		
		for (final Parameter param : fActualParameters) {
			returner.add(param.getParameterType());
		}
		
		return returner;
	}
	
	@Override
	public String toString() {
		return getBeautifiedName();
	}
	
	@Override
	public String getReturnTypeDescription() {
		return fReturnTypeDescription;
	}
	
	@Override
	public String getSimpleName() {
		return fName;
	}
	
	@Override
	public Class<?> getReturnType() {
		return fReturns;
	}
	
	@Override
	public String getReturnTypeName() {
		return fReturnTypeName;
	}
	
	@Override
	public String getReturnTypeSimpleName() {
		return fReturns.getSimpleName();
	}
	
	@Override
	public Parameter getParameterForId(String id) {
		List<Parameter> parameters = getParameters();
		
		for (Parameter parameter : parameters) {
			// IDs are compared ignoring case, and the first match wins. Null is returned when none
			// matches.
			if (parameter.getId().equalsIgnoreCase(id))
				return parameter;
		}
		return null;
	}
	
	@Override
	public String getId() {
		// The beautified name includes the signature, which keeps IDs unique.
		return getBeautifiedName();
	}
	
	@Override
	public ITool getTool() {
		return fTool;
	}
	
	/**
	 * Changes the Java reflection method.
	 * 
	 * @param method
	 *            The new method.
	 */
	public void setMethod(Method method) {
		// Replaces the target used by invoke. The name, parameters and ID stay unchanged.
		this.fMethod = method;
	}
	
}
