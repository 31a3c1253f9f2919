package sytaza;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Thread environment around the command received receives on the current socket
 * connection.
 */
final class socketWorker implements Runnable {
	/**
	 * Current socket connection.
	 */
	private final socketConnection connection;

	/**
	 * If set, the thread group in which this worker is executed.
	 */
	private final socketWorkerTag tag;

	/**
	 * Flag set while the thread is running.
	 */
	private volatile boolean running;

	/**
	 * The manager owning this worker.
	 */
	private socketCommandManager manager;

	/**
	 * Create the worker.
	 * 
	 * @param manager
	 *            the host command handler.
	 * @param connection
	 *            the current socket connection.
	 * @param tag
	 *            the thread group in which to start the worker, null if no
	 *            thread group.
	 */
	public socketWorker(socketCommandManager manager, socketConnection connection, socketWorkerTag tag) {
		this.manager = manager;
		this.connection = connection;
		this.tag = tag;
		this.running = true;
	}

	/**
	 * Get the logger of the manager.
	 * 
	 * @return the logger.
	 */
	private static Logger getLogger() {
		return Logger.getLogger(socketCommandManager.class.getName());
	}

	@Override
	public final void run() {

		while (running) {
			try {
				// read command name
				String commandName = connection.readCommand();
				getLogger().finer("Command received: " + commandName);

				// search the listener
				socketListener listener = manager.findListener(commandName);
				if (listener != null) {
					// The same connection serves both as the reader and as the reply writer.
					listener.handleCommand(connection, connection,
							commandName);
					// Whatever the listener left unread is discarded so the next read starts at a
					// frame boundary.
					connection.skipFrame(); // skip any remaining data
				} else if (running) {
					List data = connection.readArguments();
					connection.skipFrame();
					getLogger().severe(
							"Command not managed: " + commandName
									+ formatArguments(data));
				}
			} catch (IllegalArgumentException ie) {
				Logger.getLogger(socketCommandManager.class.getName()).log(Level.SEVERE,
						ie.getMessage(), ie);
				try {
					connection.skipFrame();
				} catch (IOException e) {
					// ignore
				}
			} catch (IOException e) {
				// A failure caused by stop is not reported; only an unexpected IO failure removes
				// the connection from the manager.
				if (running) {
					manager.removeConnection(connection);
				}
				return;
			}
		}
	}

	/**
	 * Stop the thread.
	 */
	public final void stop() {
		this.running = false;
		// Closing the streams unblocks a readCommand waiting in another thread.
		this.connection.close();
	}

	/**
	 * Format the command data.
	 * 
	 * @param data
	 *            the data to format.
	 * @return the formatted data.
	 */
	private static String formatArguments(List data) {
		StringBuilder sb = new StringBuilder("(");
		for (Object o : data) {
			// Arrays are assumed to be byte arrays, which is what readArguments produces for the
			// 'A' type.
			if (o.getClass().isArray()) {
				byte[] array = (byte[]) o;
				sb.append("byte[" + array.length + "], ");
			} else if (o instanceof String) {
				String s = (String) o;
				sb.append("\"" + s + "\", ");
			} else {
				sb.append(o.toString() + ", ");
			}
		}
		// Removes the final ", "; for an empty list, "(" stays as is and the result is "()".
		if (sb.length() > 2) {
			sb.delete(sb.length() - 2, sb.length());
		}
		sb.append(')');
		return sb.toString();
	}
}
