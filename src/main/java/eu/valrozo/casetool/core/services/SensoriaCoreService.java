/*
 * Wraps one core's tool store and blackboard as annotated tool functions: tool lookup, posting to
 * and reading from the blackboard, reading and writing files, tool options and opening objects in
 * the UI. The no-argument constructor binds to the local core, while the two-argument one, used by
 * the registry service, binds to any core's store and board. Store and board are fixed at
 * construction and most calls simply delegate to them.
 */
package eu.valrozo.casetool.core.services;

import eu.valrozo.casetool.core.SensoriaCore;
import eu.valrozo.casetool.core.SensoriaCoreRegistry;
import eu.valrozo.casetool.core.blackboard.IBlackboard;
import eu.valrozo.casetool.core.exception.InvalidParameterException;
import eu.valrozo.casetool.core.exception.ToolNotFoundException;
import eu.valrozo.casetool.core.ext.ISensoriaConfigurableTool;
import eu.valrozo.casetool.core.ext.ISensoriaTool;
import eu.valrozo.casetool.core.ext.SensoriaTool;
import eu.valrozo.casetool.core.ext.SensoriaToolFunction;
import eu.valrozo.casetool.core.ext.SensoriaToolFunctionParameter;
import eu.valrozo.casetool.core.ext.SensoriaToolFunctionReturns;
import eu.valrozo.casetool.core.tools.api.ITool;
import eu.valrozo.casetool.core.toolstore.IToolStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Set;

@SensoriaTool(name="SDE Core Service", categories="SDE", description="Contains basic functions for working with the SDE Core")
public class SensoriaCoreService implements ISensoriaTool {

	public static final String ID = "SensoriaCoreTool";
	
	private IBlackboard fBoard;
	private IToolStore fStore;

	public SensoriaCoreService(IToolStore store, IBlackboard board) {
		fBoard = board;
		fStore = store;
	}

	/**
	 * Both fields are taken from the registry's local core at construction time, so later changes
	 * to the local core do not reach this instance.
	 */
	public SensoriaCoreService() {
		fStore = SensoriaCoreRegistry.getLocalCore().getTools();
		fBoard = SensoriaCoreRegistry.getLocalCore().getBlackboard();
	}

	@SensoriaToolFunction(description="Finds a tool by its ID. May return null if the ID is not found.")
	@SensoriaToolFunctionReturns(description="Tool, or null, if not found.")
	public ITool findToolById(String id) {
		return fStore.findToolById(id);
	}

	@SensoriaToolFunction(description="Finds a tool by its name. Not recommended - use ID instead. May return null if the name is not found.")
	@SensoriaToolFunctionReturns(description="Tool, or null, if not found.")
	public ITool findToolByName(String name) {
		return fStore.findToolByName(name);
	}

	@SensoriaToolFunction(description="Posts an object to the blackboard.")
	public void postToBoard(Object object) throws ToolNotFoundException {
		// If the core service posts the object, it should have
		// the ID of the core.
		
		ITool tool = fStore.findToolById(SensoriaCoreService.ID);
		// The poster is whatever tool the store holds under this class's ID, so entries posted
		// here can be read back with retrieveFromBoardByToolId(ID).
		fBoard.post(tool, object);
	}
	
	@SensoriaToolFunction(description="Retrieves objects from the blackboard by the tool id.")
	@SensoriaToolFunctionReturns(description="A HashSet of Objects")
	public Set<Object> retrieveFromBoardByToolId(String toolId) throws ToolNotFoundException, InvalidParameterException {
		ITool tool = fStore.findToolById(toolId);
		// An unknown ID fails with an exception instead of returning an empty set.
		if (tool == null) {
			throw new InvalidParameterException("Could not find a tool with this ID.");
		}
		return fBoard.retrievePlainObjects(tool);
	}

	@SensoriaToolFunction(description="Retrieves objects from the blackboard by their class type.")
	@SensoriaToolFunctionReturns(description="A HashSet of Objects")
	public Set<Object> retrieveFromBoardByType(Class<?> clazz) throws ToolNotFoundException {
		// Unlike the ID variant, no tool lookup happens; matching by class is left to the
		// blackboard.
		return fBoard.retrievePlainObjects(clazz);
	}	

	@SensoriaToolFunction(description="Removes a certain object from the blackboard.")
	public boolean removeFromBoard(Object object) throws ToolNotFoundException {
		return fBoard.removeFromBoard(object);
	}

	@SensoriaToolFunction(description="Loads a file into a string.")
	public String loadFileIntoString(@SensoriaToolFunctionParameter(description="Absolute path to a file") String fileName) throws InvalidParameterException {
		if (fileName == null) {
			throw new InvalidParameterException("File name must not be null.");
		}
		
		// FileReader decodes with the platform default charset, and try-with-resources closes the
		// reader whether reading succeeds or fails.
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
			StringBuffer buffer = new StringBuffer();
			String line = null;
			// readLine strips each line terminator and one \n is appended per line, so endings are
			// normalised and a non-empty result always ends in \n; a file holding "a\r\nb" yields
			// "a\nb\n", an empty file yields "".
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
				buffer.append("\n");
			}
			return buffer.toString();
		} catch (Exception e) {
			throw new InvalidParameterException("Could not read contents from this file.", e);
		}
	}
	
	@SensoriaToolFunction(description="Stores a string in a file. The file name must be absolute.")
	public void storeStringInFile(@SensoriaToolFunctionParameter(description="A String") String string, @SensoriaToolFunctionParameter(description="Absolute path to a file") String fileName) throws InvalidParameterException {
		if (string == null) {
			throw new InvalidParameterException("String to write must not be null.");
		}
		
		if (fileName == null) {
			throw new InvalidParameterException("File name must not be null.");
		}
		
		// FileWriter truncates an existing file rather than appending, creates it if absent, and
		// encodes with the platform default charset.
		try (FileWriter fileWriter = new FileWriter(new File(fileName))) {
			fileWriter.write(string);
			fileWriter.flush();
		} catch (Exception e) {
			throw new InvalidParameterException("Could not write to this file.", e);
		}
	
	}

	@SensoriaToolFunction(description="Sets an option of a configurable tool.")
	public void setToolOption(String toolId, String option, String value) {
		ITool tool = fStore.findToolById(toolId);
		// Missing tools and tools whose service is not configurable are ignored without any signal
		// to the caller.
		if (tool != null && tool.getServiceInterface() != null && tool.getServiceInterface() instanceof ISensoriaConfigurableTool) {
			((ISensoriaConfigurableTool) tool.getServiceInterface()).setOption(option, value);
		} 
	}	

	@SensoriaToolFunction(description="Retrieves the value of an option of a configurable tool.")
	@SensoriaToolFunctionReturns(description="The value of the option, or null if the value or the tool were not found.")
	public String getToolOption(String toolId, String option) {
		ITool tool = fStore.findToolById(toolId);
		if (tool != null && tool.getServiceInterface() != null && tool.getServiceInterface() instanceof ISensoriaConfigurableTool) {
			// A null returned here cannot be told apart from the null given for a missing or
			// non-configurable tool.
			return ((ISensoriaConfigurableTool) tool.getServiceInterface()).getOption(option);
		} else {
			return null;
		}
	}
	
	@SensoriaToolFunction(description="Opens an object in the UI")
	public void openInUI(Object object) {
		// Goes through SensoriaCore.getDefault() rather than this service's store or board, so the
		// UI used does not depend on which core the service wraps.
		SensoriaCore.getDefault().getModelControl().openInUI(object);
	}
}
