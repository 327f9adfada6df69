package eu.valrozo.casetool.core.ext;

/**
 * Interface for extenders of {@link ISensoriaTool}s that wish to layout parts within their tool
 * implementation.
 * 
 *
 */
public interface ISensoriaInstallableTool {

  /**
   * Called upon installing the tool.
   * 
   * In an UI this should layout all composites, menus, etc.
   */
  void install();

  /**
   * Called upon uninstalling the tool.
   * 
   * In an UI this should remove all composites, menus, etc. Use this method as the onRemove() in
   * OSGi or Core-Plugin bundle activators.
   * 
   */
  void uninstall();

}
