/*
 * Declares a settable string option of an ITool with a default and current value.
 */
package eu.valrozo.casetool.core.tools.api;

public interface IOption {

	public String getName();
	public String getDefaultValue();
	public ITool getTool();
	public String getValue();
	public void setValue(String value);
	public String getBeautifiedName();
	public String getDescription();
}
