package com.fenreren.tools.admin.localdeploy.socket;

import java.io.IOException;
import java.net.Socket;

import sytaza.socketStreamConnection;

/**
 * Open connection to a TCP/IP socket.
 *
 */
public final class SocketConnection extends socketStreamConnection {
    private final Socket socket;

    /**
     * Creates a new opened connection to the specified socket.
     * @throws IOException if the socket streams cannot be obtained
     */
    public SocketConnection(Socket s) throws IOException {
        // Both streams are obtained before the socket is stored. If either call throws, this
        // constructor does not close the socket.
        super(s.getInputStream(), s.getOutputStream());
        this.socket = s;
    }

    private boolean closed = false;

    /**
     * Closes the connection.
     */
    @Override
    public final void close() {
        if (closed == false) {
            closed = true;
            super.close();
            try {
                socket.close();
            } catch (IOException io) {
            	io.printStackTrace();
            }
        }
    }
}
