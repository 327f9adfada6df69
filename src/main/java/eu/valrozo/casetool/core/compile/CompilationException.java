package eu.valrozo.casetool.core.compile;

/**
 * Exception thrown when an {@link IJavaCompiler} could not compile a source.
 * 
 *
 */
public class CompilationException extends Exception {

  /**
   * For serialization.
   */
  private static final long serialVersionUID = -4206127463152371402L;

  /**
   * Creates a {@link CompilationException}.
   * 
   * {@inheritDoc}
   */
  public CompilationException(String msg) {
    super(msg);
  }

  /**
   * Creates a {@link CompilationException}.
   * 
   * {@inheritDoc}
   */
  public CompilationException(String msg, Throwable cause) {
    super(msg, cause);
  }

}
