package sytaza;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Manager to send and receive RCommand commands to/from a TCP socket connection.
 *
 */
public class socketCommandManager implements socketManager {

  /**
   * Table giving as key the command name and as value the listeners.
   */
  private final HashMap listeners;

  /**
   * Threads handled by the library to manage parallel connections.
   */
  private final Map workers;

  /**
   * When set, several listeners may be registered for the same command.
   */
  private final boolean strict;

  /**
   * Create a command handler.
   * 
   * @param strict
   *          ignored, the flag is always cleared.
   */
  private socketCommandManager(boolean strict) {
    listeners = new HashMap();
    workers = new HashMap();
    // The constructor argument is discarded, so strict is always false and the duplicate check
    // below always applies.
    this.strict = false;
  }

  /**
   * Create a command handler with no strict parameter check.
   */
  public socketCommandManager() {
    this(false);
  }

  @Override
  public final void addListener(socketListener listener) {
    String[] commands = listener.getCommandNames();
    // a listener registers its success and error command names
    for (int i = 0; i < 2; i++) {
      String command = commands[i];
      // With strict false, registering a second listener for the same command name throws.
      if (!strict && listeners.containsKey(command)) {
        throw new IllegalStateException("Duplicate listener for " + command);
      }
      listeners.put(command, listener);
    }
  }

  /**
   * Return command listener for the command.
   * 
   * @param name
   *          the command name.
   * @return the listener, null if unknown command.
   */
  protected final socketListener findListener(String name) {
    return (socketListener)listeners.get(name);
  }

  @Override
  public final void addConnection(socketConnection connection) {
    // Each added connection gets its own reading thread; the connection object is also the key in
    // the workers map.
    startWorker(connection, "unknown", null);
  }

  /**
   * Register the connection and start a worker thread reading its commands.
   */
  private synchronized void startWorker(socketConnection connection, String hostName, socketWorkerTag threadGroup) {
    socketWorker worker = new socketWorker(this, connection, threadGroup);
    // The connection is registered before its thread starts, so getConnections already lists it.
    workers.put(connection, worker);

    Thread t = new Thread(worker);
    t.setName("Rcommand " + hostName);
    t.start();
  }

  /**
   * Remove a connection from this manager list for which IO has failed and of
   * which the worker terminates.
   * 
   * @param connection
   *          the connection that has failed.
   */
  public final synchronized void removeConnection(socketConnection connection) {
    // Removing before stopping makes a second call find nothing and do nothing.
    socketWorker worker = (socketWorker) workers.remove(connection);
    if (worker != null) {
      worker.stop();
    }
  }

  @Override
  public final synchronized void closeAll() {
    for (socketWorker worker : (Collection<socketWorker>) workers.values()) {
      if (worker != null) {
        worker.stop();
      }
    }
    // Stopped workers return from run without calling removeConnection, because running is already
    // false, so the map is emptied here.
    workers.clear();
  }

  @Override
  public final synchronized Collection getConnections() {
    // A copy of the map keys, so workers added or removed later do not change it.
    return new ArrayList(workers.keySet());
  }
}
