package eu.valrozo.casetool.core.ext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation for parameters of {@link SensoriaToolFunction}s.
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SensoriaToolFunctionParameter {
  /**
   * User-visible description of this parameter/argument.
   * 
   * @return description
   */
  String description();
}
