/*
 * Common view of blackboard entries: a label, content text and the wrapped object.
 */
package eu.valrozo.casetool.core.blackboard;

public interface IBlackboardElement {
	
	public String getLabel();
	
	public String getContent();
	
	public Object getRawElement();
	
}
