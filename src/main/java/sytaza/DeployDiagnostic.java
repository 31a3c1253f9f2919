/*
 * Deployment diagnostic whose codes index `Messages.messages`. It always reports as an error,
 * never a warning.
 */
package sytaza;

/**
 * Warning/error that occurs during deployment.
 *
 */
public final class DeployDiagnostic extends Diagnostic {
    public final String[] templates() { return Messages.messages; }

    public final boolean isError() { return true; }

    public final boolean isWarning() { return false; }

    /**
     * Turns this into a board error. For example, argument "busy" formats as "[M3] - Board error:
     * [busy]."
     */
    public final Diagnostic withMessage(String argument) {
        this.code = Messages.BOARD_ERROR;
        args = new String[] { argument };
        return this;
    }
}
