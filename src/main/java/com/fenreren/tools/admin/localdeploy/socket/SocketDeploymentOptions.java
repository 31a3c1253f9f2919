/*
 * Adds `-host` and `-port` to the deployment options and opens a plain TCP socket to that host and
 * port when the deployer asks for a connection.
 */
package com.fenreren.tools.admin.localdeploy.socket;

import java.io.IOException;
import java.net.Socket;

import sytaza.socketConnection;
import sytaza.DeployOptions;

/**
 * The options of the deployer on boards using socket communication.
 *
 */
public final class SocketDeploymentOptions extends DeployOptions {

    @Override
    public final boolean parseOption(String option, String arg) {
        // Inherited options get the first chance. An option nobody recognises ends with false.
        if (super.parseOption(option, arg)) {
            return true;
        }
        if (option.equals("-host")) {
            setHost(arg);
            return true;
        }
        if (option.equals("-port")) {
            setPort(arg);
            return true;
        }
        return super.parseOption(option, arg);
    }

    /**
     * Surrounding spaces are removed. A null host throws `NullPointerException`.
     */
    public final void setHost(String host) { this.host = host.trim(); }
    public final void setPort(String port) {
        // " 8080 " becomes 8080. A non-numeric value such as "80a" throws `NumberFormatException`.
        // If no port is ever set it stays 0.
        this.port = Integer.parseInt(port.trim());
    }

    private int port;

    @Override
    public final socketConnection openConnection() throws IOException {
        // Creating the `Socket` connects at once, so an unreachable host surfaces here as an
        // `IOException`, which `Deployer` reports as a refused connection.
        return new SocketConnection(new Socket(host, port));
    }

    private String host;

    @Override
    public final String toString() { return getFile() + " " + host + " " + port; }
}
