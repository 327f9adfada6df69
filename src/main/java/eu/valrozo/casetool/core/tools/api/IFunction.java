/*
 * Declares a callable function of an ITool, with its parameters, return type and a link back to
 * the owning tool through getTool. Callers pass arguments to invoke as a varargs array.
 */
package eu.valrozo.casetool.core.tools.api;

import eu.valrozo.casetool.core.tools.Parameter;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * @uml.dependency   supplier="eu.valrozo.casetool.core.tools.Parameter"
 */
public interface IFunction {

	public String getBeautifiedName();

    public String getDescription();

    /**
     * The declared exceptions are the same three that java.lang.reflect.Method.invoke throws.
     */
    public Object invoke(Object... requestedParameterArray) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;

    public List<Parameter> getParameters();

    public List<Class<?>> getParameterClasses();

    public String toString();

    public String getReturnTypeDescription();

    public String getSimpleName();

    public String getReturnTypeSimpleName();

    public String getId();

    public Class<?> getReturnType();

    //returns null if none found
    public Parameter getParameterForId(String id);

    public ITool getTool();
    
    public String getReturnTypeName();
}
