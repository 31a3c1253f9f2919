package sytaza;

/**
 * Exception when a command has time-out.
 *
 */
public final class socketTimeoutException extends Exception {

  /**
   * Create an exception.
   */
  public socketTimeoutException() {
  }

  /**
   * Create an exception with a message.
   * 
   * @param message
   *          the message.
   */
  public socketTimeoutException(String message) {
    // Thrown by awaitResponse when no response arrives in time.
    super(message);
  }

}
