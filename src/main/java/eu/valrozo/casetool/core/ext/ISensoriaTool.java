package eu.valrozo.casetool.core.ext;

/**
 * Interface for OSGi plugins that wish to provide new tools, which can result in adding new
 * entities/functions/etc. in the UI. Annotate your plug-in class with the {@link SensoriaTool}
 * annotation. When the plug-in is installed in the OSGi runtime, the CaSE-tool core will register
 * it and enable your plug-ins functionality.
 * 
 * 
 */
public interface ISensoriaTool {

}
