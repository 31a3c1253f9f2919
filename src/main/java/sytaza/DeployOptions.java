/*
 * Common deployment options: parses `-file`, `-name` and `-timeout` after the base options, and
 * leaves opening the board connection to a subclass.
 */
package sytaza;

import java.io.IOException;

/**
 * Options for application deployment on some communication channel.
 *
 */
public abstract class DeployOptions extends com.fenreren.product.Options {

    @Override
    public boolean parseOption(String option, String arg) {
        // Base options are tried first. False is returned for anything unrecognised so a subclass
        // can try its own options.
        if (super.parseOption(option, arg)) {
            return true;
        }
        if (option.equals("-file")) {
            setFile(arg);
            return true;
        }
        if (option.equals("-name")) {
            setName(arg);
            return true;
        }
        if (option.equals("-timeout")) {
            setTimeout(arg);
            return true;
        }
        return false;
    }

    /**
     * File and name stay null until set. A null name makes `Deployer` report
     * `APPLICATION_NAME_MISSING`.
     */
    public final void setFile(String file) { this.file = file; }
    public final String getFile() { return this.file; }
    private String file;

    public final void setName(String name) { this.name = name; }
    public final String getName() { return this.name; }
    private String name;

    /**
     * Unlike the port, the text is not trimmed, so " 5000" throws `NumberFormatException`.
     */
    public final void setTimeout(String timeout) { this.timeout = Long.parseLong(timeout); }
    public final long getTimeout() { return this.timeout; }
    /**
     * Milliseconds, taken from the system property `deploy.timeout` when it holds a number, else
     * 60000.
     */
    private long timeout = Long.getLong("deploy.timeout", 60000); //$NON-NLS-1$

    /**
     * Open the connection to the board.
     */
    public abstract socketConnection openConnection() throws IOException;
}
