/*
 * Wraps one element taken out of a posted collection or array and keeps a link to the blackboard
 * element it came from. Label and content are rendered through ModelControl in the same way as for
 * BoardData.
 */
package eu.valrozo.casetool.core.blackboard;

import eu.valrozo.casetool.core.ModelControl;

import java.io.Serializable;

public class ContainedObject implements Serializable, IContainedObject {
	
	private static final long serialVersionUID = 1L;
	
	private IBlackboardElement fParent; 
	private Object fObject;
	
	public ContainedObject(IBlackboardElement boardData, Object object) {
		fParent = boardData;
		fObject = object;
	}

	@Override
	public IBlackboardElement getParent() {
		return fParent;
	}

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
