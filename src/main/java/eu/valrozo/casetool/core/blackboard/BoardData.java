/*
 * Wraps one posted object together with the posting tool and the post time, and renders its label
 * and content through ModelControl's standard methods. getContainedObjects splits a list, another
 * collection or an array into child ContainedObject entries that point back to this wrapper.
 */
package eu.valrozo.casetool.core.blackboard;

import eu.valrozo.casetool.core.ModelControl;
import eu.valrozo.casetool.core.tools.api.ITool;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class BoardData implements IBlackboardElement, Serializable {

	private static final long serialVersionUID = 7822116507918851702L;

	private Date fDate;
	private Object fObject;
	private ITool fTool;

	/**
	 * Neither equals nor hashCode is overridden, so two wrappers of the same object stay distinct
	 * in a set.
	 */
	public BoardData(ITool tool, Date date, Object object) {
		this.fTool = tool;
		this.fDate = date;
		this.fObject = object;
	}

	public Date getDate() {
		return fDate;
	}

	public Object getObject() {
		return fObject;
	}
	
	public Object getRegisteringTool() {
		return fTool;
	}
	
	// Test method: Retrieves all contained objects within the collection
	@SuppressWarnings("unchecked")
	public List<IContainedObject> getContainedObjects() {
		List<IContainedObject> returner = new ArrayList<IContainedObject>();
		List<Object> list = new ArrayList<Object>();
		
		// If it is a list which can be converted to a list of objects:
		if (fObject instanceof List<?>) {
			// A List is used as it is, without copying; other collections are copied in their
			// iteration order, and arrays are copied element by element, with primitive arrays
			// boxed by Array.get.
			list = (List<Object>) fObject;
		}
		// Other collection..
		else if (fObject instanceof Collection<?>) {
			list.addAll((Collection<Object>) fObject);
		}
		// Array, perhaps?
		else if (fObject != null && fObject.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(fObject); i++) {
				list.add(Array.get(fObject, i));
			}
		}
	
		// Any other object, including null, yields an empty list.
		for (Object object : list) {
			returner.add(new ContainedObject(this, object));
		}
		
		return returner;
	}

	// End of test method
	
	@Override
	public String getContent() {
		return ModelControl.getStandardContent(fObject);
	}

	@Override
	public String getLabel() {
		return ModelControl.getStandardLabel(fObject);
	}

	@Override
	public Object getRawElement() {
		return fObject;
	}

}
