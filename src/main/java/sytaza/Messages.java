/*
 * Message templates for deployment diagnostics, indexed by the code constants. A backslash
 * followed by 0 in a template is replaced by the diagnostic's first argument.
 */
package sytaza;

/**
 * The error messages.
 *
 */
public final class Messages {
    public static final int CONNECTION_REFUSED = 1;
    public static final int FILE_ISSUE = 2;
    public static final int BOARD_ERROR = 3;
    public static final int APPLICATION_NAME_MISSING = 5;
    /**
     * Codes 0, 4 and 6 to 99 have no template. Codes of 100 or more format as "--error--".
     */
    public static String[] messages = new String[100];
    static {
        messages[CONNECTION_REFUSED] =
            "Cannot open a connection to the board: [\\0]."; //$NON-NLS-1$
        messages[FILE_ISSUE] =
            "Cannot open file: [\\0]."; //$NON-NLS-1$
        messages[BOARD_ERROR] =
            "Board error: [\\0]."; //$NON-NLS-1$
        messages[APPLICATION_NAME_MISSING] =
        	"The application name is not set."; //$NON-NLS-1$
    }
}
