package sytaza;

import java.io.IOException;
import java.util.Collection;

/**
 * Base implementation of socket command to send data to the device (push).
 *
 */
public abstract class socketPushCommand implements socketListener {

  /**
   * The socket host, knowing all connections.
   */
  private final socketManager manager;

  /**
   * The time to wait for the result in millisecond.
   */
  private final long timeoutMs;

  /**
   * Set to true when the response has been received.
   */
  private boolean responded;

  /**
   * Error message set by the handle command when an error has been received.
   */
  private String errorMessage;

  /**
   * Create a command with a timeout.
   * 
   * @param manager
   *          the socket host.
   * @param timeoutMs
   *          the time to wait for the result in millisecond.
   */
  public socketPushCommand(socketManager manager, long timeoutMs) {
    // Registration happens in the constructor, so the command listens for its responses before any
    // request can be sent.
    this.manager = manager;
    this.timeoutMs = timeoutMs;
    manager.addListener(this);
  }

  /**
   * Find the connection from the socket host. There is only one connection
   * available.
   * 
   * @param commandName
   *          the command name.
   * @return the connection.
   * @throws IOException
   *           if no connection is available or if multiple connections are
   *           available.
   */
  protected final socketCommandWriter findConnection(String commandName) throws IOException {
    // Exactly one connection must exist; zero or several are reported as an IOException instead of
    // picking one.
    Collection connections = manager.getConnections();
    if (connections.size() == 0) {
      throw new IOException("No connection found");
    }
    if (connections.size() > 1) {
      throw new IOException("Multiple connections found");
    }
    // The typed array of length one receives the single element of the collection.
    return (socketCommandWriter)connections.toArray(new socketCommandWriter[1])[0];
  }

  @Override
  public final String[] getCommandNames() {
    // Only these two names are registered; the manager reads exactly the first two entries of this
    // array.
    return new String[] {getSuccessResponse(), getErrorResponse()};
  }

  /**
   * Define the success response name of that command.
   * 
   * @return a success response name.
   */
  protected abstract String getSuccessResponse();

  /**
   * Define the error response name of that command.
   * 
   * @return a error response name.
   */
  protected abstract String getErrorResponse();

  /**
   * Wait until receiving the result from the board or time-out occurs.
   * 
   * @throws IOException
   *           if the board has responded with an error.
   * @throws InterruptedException
   *           if the waiting thread has been interrupted.
   * @throws socketTimeoutException
   *           if the board has not responded within the allowed time.
   */
  protected final synchronized void awaitResponse() throws IOException, InterruptedException, socketTimeoutException {
    // The flag check before waiting covers a response that arrived before the waiter reached the
    // monitor.
    if (!this.responded) {
      // A single wait, so a spurious wakeup or early notify without a response ends in the timeout
      // branch below.
      wait(this.timeoutMs);
    }
    if (!this.responded) {
      throw new socketTimeoutException("Timeout: no response after " + this.timeoutMs + "ms");
    }
    // Cleared so the next call on this command waits again instead of seeing the old response.
    this.responded = false;

    if (this.errorMessage != null) {
      throw new IOException(this.errorMessage);
    }
  }

  /**
   * Called by the handle command when the data or end of transfer has been
   * received.
   * 
   * @param errorMessage
   *          the error message when error command received.
   */
  private synchronized void signalResponse(String errorMessage) {
    // Flag and message are set under the same monitor as awaitResponse, so the waiter sees both
    // together.
    this.responded = true;
    this.errorMessage = errorMessage;
    notify();
  }

  @Override
  public final void handleCommand(socketConnection connection, socketCommandWriter reply, String commandName) {
    // Check success
    if (getSuccessResponse().equals(commandName)) {
      signalResponse(null);
    }
    // Check error
    else if (getErrorResponse().equals(commandName)) {
      String message;
      try {
        // An error response carries one string argument with the board's message.
        message = connection.readResponse();
      }
      catch (IOException ioe) {
        // A failed read still wakes the waiter, with a generic message, so it does not sit until
        // the timeout.
        message = "Unknow board error";
      }
      signalResponse(message);
    }
  }
}
