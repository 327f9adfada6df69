package eu.valrozo.casetool.core.exception;

/**
 * Exception thrown when a tool id was not found.
 * 
 *
 */
public class ToolNotFoundException extends Exception {

  /** for serialization. */
  private static final long serialVersionUID = 2709965014655012612L;

  /**
   * Creates a {@link ToolNotFoundException}.
   * 
   * {@inheritDoc}
   */
  public ToolNotFoundException(String string) {
    // Only a message is stored; this exception never carries a cause.
    super(string);
  }

}
