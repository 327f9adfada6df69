package eu.valrozo.casetool.core.ext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation for {@link ISensoriaConfigurableTool} instances. This annotation can be used to
 * provide a list of settings that this tool will accept.
 * 
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SensoriaToolOptions {
  /**
   * One entry per option accepted by setOption and getOption.
   */
  SensoriaToolOption[] value();
}
