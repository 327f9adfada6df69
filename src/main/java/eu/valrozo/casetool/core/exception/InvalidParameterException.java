package eu.valrozo.casetool.core.exception;

/**
 * Exception thrown when a parameter given to a tool function is not valid.
 * 
 *
 */
public class InvalidParameterException extends Exception {

  /**
   * For serialization.
   */
  private static final long serialVersionUID = -2515866218893315206L;

  /**
   * Creates a {@link InvalidParameterException}.
   * 
   * {@inheritDoc}
   */
  public InvalidParameterException(String msg) {
    super(msg);
  }

  /**
   * Creates a {@link InvalidParameterException}.
   * 
   * {@inheritDoc}
   */
  public InvalidParameterException(String msg, Throwable cause) {
    super(msg, cause);
  }

}
