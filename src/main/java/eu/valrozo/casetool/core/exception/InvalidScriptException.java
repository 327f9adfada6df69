package eu.valrozo.casetool.core.exception;

/**
 * Exception thrown when a (usually a JavaScript) is not valid.
 * 
 *
 */
public class InvalidScriptException extends Exception {

  /**
   * For serialization.
   */
  private static final long serialVersionUID = 948559608425353294L;

  /**
   * Creates a {@link InvalidScriptException}.
   * 
   * {@inheritDoc}
   */
  public InvalidScriptException(String msg) {
    super(msg);
  }

  /**
   * Creates a {@link InvalidScriptException}.
   * 
   * {@inheritDoc}
   */
  public InvalidScriptException(String msg, Throwable cause) {
    // Used to wrap script engine and compiler failures, keeping the underlying error reachable
    // through getCause.
    super(msg, cause);
  }

}
