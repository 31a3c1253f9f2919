package sytaza;

/**
 * Interface that can handle commands.
 *
 */
public interface socketListener {

  /**
   * Return the list of command that the listener can handle.
   * 
   * @return the list of the command.
   */
  public abstract String[] getCommandNames();

  /**
   * Handle the command received.
   * 
   * @param connection
   *          the connection that has received the command name.
   * @param reply
   *          the writer to reply on.
   * @param commandName
   *          the command name.
   */
  public abstract void handleCommand(socketConnection connection, socketCommandWriter reply, String commandName);
}
