package eu.valrozo.casetool.core.compile;

/**
 * Interface defining the java-compiler usable from within scripts.
 *
 */
public interface IJavaCompiler {
  /**
   * Compiles a java source file from source code.
   *
   * @param className The name of the class to be compiled.
   * @param source The source code.
   * @param classLoader The classloader to be used.
   * @return Returns a class with the given className.
   * @throws CompilationException Thrown when something happens on a compilation. The cause should
   *         be set.
   */
  Class<?> compileSource(String className, String source, ClassLoader classLoader)
      throws CompilationException;
}
