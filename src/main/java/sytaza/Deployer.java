/*
 * Deploys an application to a board. `deploy` checks that a name is set, opens the connection
 * through the options, then pushes the named file with the configured timeout. Each failure is
 * recorded as a `DeployDiagnostic` in the shared error handler instead of being thrown. Once the
 * command manager exists, the `finally` block closes it on every path, including a refused
 * connection.
 */
package sytaza;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Deploy an application in a board.
 *
 */
public abstract class Deployer extends com.fenreren.product.Product {
    public final void deploy() {
        final DeployOptions options = (DeployOptions)getOptions();
        // A missing name is reported with no arguments, before anything is opened.
        if(options.getName() == null) {
            DeployDiagnostic missingName = new DeployDiagnostic();
            missingName.code = Messages.APPLICATION_NAME_MISSING;
            missingName.args = new String[0];
            errors.addError(null, null, missingName);
            return;
        }

        socketManager manager = null;
        try {
            manager = new socketCommandManager();

            socketConnection connection;
            // A refused connection returns early. The `finally` block still closes the manager,
            // which holds no connection yet.
            try {
                connection = options.openConnection();
            } catch(IOException io) {
                DeployDiagnostic refused = new DeployDiagnostic();
                refused.code = Messages.CONNECTION_REFUSED;
                refused.args = new String[] { io.getMessage() };
                errors.addError(null, null, refused);
                return;
            }
            try {
                socketPushApplication pusher = new socketPushApplication(manager, options.getTimeout());
                // Handing the connection to the manager lets `closeAll` release it later.
                manager.addConnection(connection);
                pusher.pushApplication(options.getName(), options.getFile());
            } catch(FileNotFoundException ouch) {
                DeployDiagnostic fileIssue = new DeployDiagnostic();
                fileIssue.code = Messages.FILE_ISSUE;
                fileIssue.args = new String[] { ouch.getMessage() };
                errors.addError(null, null, fileIssue);
            } catch(IOException io) {
                errors.addError(null, null, new DeployDiagnostic().withMessage(io.getMessage()));
            } catch(socketTimeoutException j) {
                // With the default timeout this reads "Board response timeout--60000ms".
                errors.addError(null, null, new DeployDiagnostic().withMessage("Board response timeout--" + options.getTimeout() + "ms")); //$NON-NLS-1$ //$NON-NLS-2$
            } catch(InterruptedException e) {
                // Restores the interrupt status for the caller. No diagnostic is recorded.
                Thread.currentThread().interrupt();
            }
        } finally {
            if (manager != null) {
                manager.closeAll(); // closing all resources
            }
        }
    }
}
