package sytaza;

import java.util.Collection;

/**
 * Interface to access command listeners and connections.
 *
 */
public interface socketManager {

  /**
   * Give all connections on which send command.
   * 
   * @return an iterable over all connections.
   */
  public abstract Collection getConnections();

  /**
   * Add a new listener.
   * 
   * @param listener
   *          the listener.
   */
  public abstract void addListener(socketListener listener);

  /**
   * Add a connection.
   * 
   * @param connection
   *          the connection to add.
   */
  public abstract void addConnection(socketConnection connection);

  /**
   * Close all connections.
   */
  public abstract void closeAll();
}
