package eu.valrozo.casetool.core.ext;

/**
 * Interface to be implemented by a tool if it wants to supply configurable settings.
 * 
 * This interface should be used in combination with the {@link SensoriaToolOptions} annotation.
 * 
 * The {@link #setOption(String, String)} and {@link #getOption(String)} may be called in a random
 * order, so some error checking is needed before actually doing anything with the given parameters.
 * 
 *
 */
public interface ISensoriaConfigurableTool extends ISensoriaTool {

  /**
   * Changes a configuration option.
   * 
   * @param name
   *            name of the value to set (according to what is presented in the
   *            {@link SensoriaToolOptions} annotation
   * @param value
   *            value of the option to set
   */
  void setOption(String name, String value);

  /**
   * Gathers a configuration option.
   * 
   * @param key
   *            key of the value to get (according to what is presented in the
   *            {@link SensoriaToolOptions} annotation
   * @return value of the option gathered
   */
  String getOption(String key);
}
