package eu.valrozo.casetool.core.ext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes a single function offered by a tool.
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SensoriaToolFunction {
  /**
   * User-visible description text.
   * 
   * @return description
   */
  String description();
}
