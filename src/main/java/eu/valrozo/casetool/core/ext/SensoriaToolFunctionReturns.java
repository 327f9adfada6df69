package eu.valrozo.casetool.core.ext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes the return value of a {@link SensoriaToolFunction}.
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SensoriaToolFunctionReturns {
  /**
   * User-visible description of the return-value.
   * 
   * @return description
   */
  String description();
}
