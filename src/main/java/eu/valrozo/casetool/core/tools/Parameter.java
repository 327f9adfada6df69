package eu.valrozo.casetool.core.tools;

import java.io.Serializable;

/**
 * A parameter of a function.
 */
public class Parameter implements Serializable {
	
	/**
	 * The version UID.
	 */
	private static final long serialVersionUID = -1593530586658465776L;
	
	/**
	 * The parameter name.
	 */
	private String fName;
	
	/**
	 * The parameter description.
	 */
	private String fDescription;
	
	/**
	 * The parameter type.
	 */
	private Class<?> fType;
	
	/**
	 * The parameter type as string.
	 */
	private String fTypeCanonicalName;
	
	/**
	 * Creates a new parameter.
	 * 
	 * @param name
	 *            The parameter name.
	 * @param type
	 *            The parameter type.
	 * @param typeCanonicalName
	 *            The type's canonical name.
	 * @param description
	 *            The description.
	 */
	private Parameter(String name, Class<?> type, String typeCanonicalName,
			String description) {
		fName = name;
		fType = type;
		fTypeCanonicalName = typeCanonicalName;
		fDescription = description;
	}
	
	/**
	 * Creates a new parameter.
	 * 
	 * @param name
	 *            The parameter name.
	 * @param type
	 *            The parameter type.
	 * @param description
	 *            The description.
	 */
	public Parameter(String name, Class<?> type, String description) {
		// type must be non-null. Its canonical name may be null for local or anonymous classes.
		this(name, type, type.getCanonicalName(), description);
	}
	
	/**
	 * Creates a new parameter given only by its type name. The parameter type
	 * is set to Object.
	 * 
	 * @param name
	 *            The parameter name.
	 * @param typeCanonicalName
	 *            The type's canonical name.
	 * @param description
	 *            The description.
	 */
	public Parameter(String name, String typeCanonicalName, String description) {
		// The declared type name is kept separately, so getId still reflects it even though the
		// type is Object.
		this(name, Object.class, typeCanonicalName, description);
	}
	
	/**
	 * Retrieves the ID.
	 * 
	 * @return The ID.
	 */
	public String getId() {
		// For example, "java.lang.String fileName". Function.getParameterForId compares this
		// ignoring case.
		return getTypeCanonicalName() + " " + getName();
	}
	
	/**
	 * Changes the type of the parameter.
	 * 
	 * @param clazz
	 *            The type.
	 */
	public void setType(Class<?> clazz) {
		// Only the Class changes. The canonical name, and therefore getId, keep their
		// construction-time value.
		fType = clazz;
	}
	
	/**
	 * Retrieves the parameter name.
	 * 
	 * @return The name.
	 */
	public String getName() {
		return fName;
	}
	
	/**
	 * Retrieves the parameter description.
	 * 
	 * @return The description.
	 */
	public String getDescription() {
		return fDescription;
	}
	
	/**
	 * Retrieves the parameter type.
	 * 
	 * @return The parameter type.
	 */
	public Class<?> getParameterType() {
		return fType;
	}
	
	/**
	 * Retrieves the parameter type's canonical name.
	 * 
	 * @return The type's canonical name.
	 */
	public String getTypeCanonicalName() {
		return fTypeCanonicalName;
	}
	
}
