package sytaza;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base implementation of socket command to send data to the device.
 *
 */
public final class socketPushApplication extends socketPushCommand {

  /**
   * Create a command with a timeout.
   * 
   * @param manager
   *          the socket host.
   * @param timeoutMs
   *          the time to wait for the result in millisecond.
   */
  public socketPushApplication(socketManager manager, long timeoutMs) {
    super(manager, timeoutMs);
  }

  /**
   * Send data to the board through the manager and wait for the completion of
   * the transfer.
   * 
   * @param dataName
   *          the data file name.
   * @param filePath
   *          the full path of the data file.
   */
  public final void pushApplication(String dataName, String filePath)
      throws IOException, InterruptedException, socketTimeoutException {
    // The file stream is opened first, so a missing file fails before anything is written to the
    // connection.
    try (InputStream in = new FileInputStream(filePath)) {
      socketCommandWriter connection = findConnection("push_application");
      // Frame order: command name, data name, file contents, then the end marker; the board reads
      // them in this order.
      connection.beginCommand("push_application");
      connection.writeString(dataName);
      connection.writeStream(in);
      connection.endCommand();

      // Blocks until the board answers with push_application_success or push_application_error, or
      // the timeout expires.
      awaitResponse();
    } catch (Throwable t) {
      // Checked exceptions such as IOException and socketTimeoutException leave this method
      // unwrapped, as declared.
      throw sneakyThrow(t);
    }
  }

  @Override
  protected final String getSuccessResponse() {
    return "push_application_success";
  }

  @Override
  protected final String getErrorResponse() {
    return "push_application_error";
  }

  /**
   * Rethrow any throwable without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast is erased at runtime, so the original throwable is thrown unchanged.
    throw (T) thrown;
  }
}
