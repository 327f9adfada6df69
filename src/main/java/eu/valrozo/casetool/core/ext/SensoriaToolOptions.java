package eu.valrozo.casetool.core.ext;

/**
 * Annotation for {@link ISensoriaConfigurableTool} instances. This annotation can be used to
 * provide a list of settings that this tool will accept.
 * 
 * 
 * 
 */
public @interface SensoriaToolOptions {
  /**
   * One entry per option accepted by setOption and getOption.
   */
  SensoriaToolOption[] value();
}
