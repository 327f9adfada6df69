package eu.valrozo.casetool.core.ext;

/**
 * Annotation for parameters of {@link SensoriaToolFunction}s.
 * 
 *
 */
public @interface SensoriaToolFunctionParameter {
  /**
   * User-visible description of this parameter/argument.
   * 
   * @return description
   */
  String description();
}
