package sytaza;

import java.io.IOException;
import java.util.List;

/**
 * Interface to access to the reply of a command.
 *
 */
public interface socketConnection extends socketCommandWriter {

  /**
   * Read a command name.
   * 
   * @return a command name.
   */
  public abstract String readCommand();

  /**
   * Read a response name.
   * 
   * @return a response name.
   * @throws IOException
   *           when a problem occurs.
   */
  public abstract String readResponse() throws IOException;

  /**
   * Skip the rest of the frame.
   * 
   * @throws IOException
   *           when a problem occurs.
   */
  public abstract void skipFrame() throws IOException;

  /**
   * Read the rest of the data of the frame.
   * 
   * @return the rest of the data.
   * @throws IOException
   *           when a problem occurs.
   */
  public abstract List readArguments() throws IOException;

  /**
   * Close socket and associated streams.
   */
  public abstract void close();
}
