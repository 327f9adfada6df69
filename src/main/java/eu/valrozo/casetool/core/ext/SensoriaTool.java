package eu.valrozo.casetool.core.ext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation for {@link ISensoriaTool} instances. The annotation provides the basic User-Interface
 * integration information.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SensoriaTool {
  /**
   * The user-visible name of this tool.
   * 
   * @return user-visible name
   */
  String name();

  /**
   * A small description of this tools purpose/function
   * 
   * @return user-visible description
   */
  String description();
  
  /**
   * Single category, empty by default. The categories element below takes a comma separated list
   * instead.
   */
  String category() default "";

  /**
   * Comma separated list of categories that this tool is part of
   *
   */
  String categories() default "";
}
