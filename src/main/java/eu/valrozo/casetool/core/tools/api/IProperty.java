/*
 * Declares a named string value of an ITool, with no setter.
 */
package eu.valrozo.casetool.core.tools.api;

public interface IProperty {

    public String getName();

    public String getValue();

    public ITool getTool();

    public String getBeautifiedName();

}
