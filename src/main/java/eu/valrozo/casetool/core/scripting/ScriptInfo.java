/*
 * Collects metadata about one script and the functions it offers, keyed by function name in a
 * single map. Documentation comes in through addFunction, addParamToFunction and
 * addReturnToFunction, while updateFunctionInformation records the arity of functions actually
 * found and marks them found. cleanUp then drops every entry never marked found, so it must run
 * after all updateFunctionInformation calls or it empties the map. Each function keeps its
 * parameters in the order added and a return type that defaults to void.
 */
package eu.valrozo.casetool.core.scripting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScriptInfo {

	/**
	 * Inner (non-static) class, so instances exist only through an enclosing ScriptInfo; it has no
	 * setters, so its three values stay as given at construction.
	 */
	class ScriptParameter {
		
		private String fName;
		private String fType;
		private String fDescription;
		
		public ScriptParameter(String name, String type, String description) {
			fName = name;
			fType = type;
			fDescription = description;
		}
		
		
		public String getName() {
			return fName;
		}
		
		public String getType() {
			return fType;
		}
		
		public String getDescription() {
			return fDescription;
		}
		
	}
	
	/**
	 * Arity stays 0 until setArity is called, the found flag starts false, and the return name
	 * stays null unless addReturnToFunction sets it.
	 */
	class ScriptFunction {
		private String fName;
		private String fDescription;
		private int fArity;
		private boolean fFound;
		private String fReturnsDescription;
		private List<ScriptParameter> fParameters;
		private String fReturnsName;
		private String fReturnsType;

		public ScriptFunction(String name, String description) {
			fName = name;
			fDescription = description;
			fFound = false;
			fReturnsDescription = "";
			fReturnsType = "void";
			fParameters = new ArrayList<ScriptParameter>();
		}
		
		public int getArity() {
			return fArity;
		}
		public void setArity(int arity) {
			this.fArity = arity;
		}
		public String getName() {
			return fName;
		}

		public String getDescription() {
			return fDescription;
		}

		public void setFound(boolean b) {
			fFound = b;
		}
		
		
		public boolean isFound() {
			return fFound;
		}


		public void addParameter(String paramName, String paramType, String paramDescription) {
			fParameters.add(new ScriptParameter(paramName, paramType, paramDescription));
		}

		/**
		 * Throws IndexOutOfBoundsException for an index outside 0 to size minus one.
		 */
		public ScriptParameter getParameter(int i) {
			return fParameters.get(i);
		}

		
		public String getReturnsDescription() {
			return fReturnsDescription;
		}

		
		public void setReturnsDescription(String returnsDescription) {
			this.fReturnsDescription = returnsDescription;
		}

		
		public String getReturnsName() {
			return fReturnsName;
		}

		
		public void setReturnsName(String returnsName) {
			this.fReturnsName = returnsName;
		}

		
		public String getReturnsType() {
			return fReturnsType;
		}

		
		public void setReturnsType(String returnsType) {
			this.fReturnsType = returnsType;
		}


		/**
		 * Returns the live list, so changes made through it alter this function's parameters.
		 */
		public List<ScriptParameter> getParameters() {
			return fParameters;
		}
	}
	
	private String fId;
	private String fName;
	private String fDescription;
	/**
	 * One entry per name, since every method that adds reuses an existing entry rather than
	 * replacing it.
	 */
	private Map<String, ScriptFunction> fFunctionDescriptions = new HashMap<String, ScriptFunction>();
	
	
	
	
	public String getId() {
		return fId;
	}
	public void setId(String id) {
		fId = id;
	}
	public String getName() {
		return fName;
	}
	public void setName(String name) {
		fName = name;
	}
	public String getDescription() {
		return fDescription;
	}
	public void setDescription(String description) {
		fDescription = description;
	}
	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("ID:          " + getId() + "\n");
		b.append("NAME:        " + getName() + "\n");
		b.append("DESCRIPTION: " + getDescription() + "\n");
		// HashMap key order is unspecified, so function lines may appear in any order; VALUE
		// prints the ScriptFunction object itself.
		Set<String> keySet = fFunctionDescriptions.keySet();
		for (String string : keySet) {
			b.append("FUNCTION:    NAME= " + string + "  VALUE= " + fFunctionDescriptions.get(string) + "\n");
		}
		return b.toString();
	}
	
	/**
	 * An existing entry is returned unchanged, so a second description for the same name is
	 * ignored.
	 */
	public ScriptFunction addFunction(String functionName, String functionDescription) {
		ScriptFunction scriptFunction = fFunctionDescriptions.get(functionName);
		if (scriptFunction == null) {
			scriptFunction = new ScriptFunction(functionName, functionDescription);
			fFunctionDescriptions.put(functionName, scriptFunction);
		}
		return scriptFunction;
	}

	/**
	 * Unknown names are still recorded, with a placeholder description, so functions found without
	 * documentation survive cleanUp.
	 */
	public void updateFunctionInformation(String functionName, int functionArity) {
		ScriptFunction scriptFunction = fFunctionDescriptions.get(functionName);
		if (scriptFunction != null) {
			scriptFunction.setArity(functionArity);
			scriptFunction.setFound(true);
		} else {
			ScriptFunction function = new ScriptFunction(functionName, "(no description)");
			function.setArity(functionArity);
			function.setFound(true);
			fFunctionDescriptions.put(functionName, function);
		}
	}
	
	public Collection<ScriptFunction> getFunctions() {
		return fFunctionDescriptions.values();
	}
	
	public ScriptFunction getFunction(String functionName) {
		return fFunctionDescriptions.get(functionName);
	}
	
	
	/**
	 * Removing through the key-set iterator deletes from the map without a
	 * ConcurrentModificationException; with entries a (found) and b (never found), only a remains.
	 */
	public void cleanUp() {
		Iterator<String> i = fFunctionDescriptions.keySet().iterator();
		while (i.hasNext()) {
			String key = i.next();
			ScriptFunction f = fFunctionDescriptions.get(key);
			if (!f.isFound()) {
				i.remove();
			}
		}
	}

	/**
	 * A placeholder entry created here is not marked found, so cleanUp removes it unless
	 * updateFunctionInformation later sees the name.
	 */
	public void addParamToFunction(String functionName, String paramName, String paramType, String paramDescription) {
		ScriptFunction scriptFunction = fFunctionDescriptions.get(functionName);
		if (scriptFunction == null) {
			scriptFunction = new ScriptFunction(functionName, "No description");
			fFunctionDescriptions.put(functionName, scriptFunction);
		}
		scriptFunction.addParameter(paramName, paramType, paramDescription);
	}

	/**
	 * Does nothing for an unknown function, so call it only after the function has been added.
	 */
	public void addReturnToFunction(String functionName, String returnsName, String returnType, String returnDescription) {
		ScriptFunction scriptFunction = fFunctionDescriptions.get(functionName);
		if (scriptFunction != null) {
			scriptFunction.setReturnsType(returnType);
			scriptFunction.setReturnsDescription(returnDescription);
			scriptFunction.setReturnsName(returnsName);
		}
	}
}
