package eu.valrozo.casetool.core.ext;

/**
 * Describes the return value of a {@link SensoriaToolFunction}.
 * 
 *
 */
public @interface SensoriaToolFunctionReturns {
  /**
   * User-visible description of the return-value.
   * 
   * @return description
   */
  String description();
}
