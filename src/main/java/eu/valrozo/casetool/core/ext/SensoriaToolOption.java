package eu.valrozo.casetool.core.ext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation for single options to be used by {@link ISensoriaConfigurableTool}.
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SensoriaToolOption {
  /**
   * Name of this option. This value is user-visible and will not be filtered/changed.
   * 
   * @return name
   */
  String name();

  /**
   * Description of the (possible) value of this setting. Can be a note on valid values or a
   * user-visible description.
   * 
   * @return description
   */
  String description();

  /**
   * String representation of this settings default value.
   * 
   * @return default value
   */
  String defaultValue();
}
