package sytaza;

import java.io.InputStream;

/**
 * Interface to write command data.
 *
 */
public interface socketCommandWriter {

  /**
   * Begin a command with its name.
   * 
   * @param name
   *          the command name.
   */
  public abstract void beginCommand(String name);

  /**
   * Write a string.
   * 
   * @param string
   *          the string to write.
   */
  public abstract void writeString(String string);

  /**
   * Write a stream.
   * 
   * @param in
   *          the stream to write.
   */
  public abstract void writeStream(InputStream in);

  /**
   * End the current command.
   */
  public abstract void endCommand();
}
