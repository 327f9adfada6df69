package eu.valrozo.casetool.core.ext;

/**
 * Describes a single function offered by a tool.
 * 
 *
 */
public @interface SensoriaToolFunction {
  /**
   * User-visible description text.
   * 
   * @return description
   */
  String description();
}
