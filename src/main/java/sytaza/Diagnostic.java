package sytaza;

/**
 * Exception used for giving feedback to the end-user. Each diagnostic has a
 * code selecting its message template and arguments interpolated into it.
 */
public abstract class Diagnostic extends RuntimeException {

/**
 * The code indexes the message template of this diagnostic.
 */
public int code;

/**
 * The interpolating arguments
 */
public String[] args;

/** Returns the message template of this diagnostic, with its arguments interpolated. */
public final String message() {
    return format(code, args, templates());
}
public abstract String[] templates();
/**
 * Returns <code>true</code> if this diagnostic is an error.
 */
public boolean isError() { return true; }

public boolean isWarning() { return false; }
public final String severity() { return isWarning() ? "WARNING" : "ERROR"; }
/**
 * Each backslash and the single digit after it are replaced by args[digit]. An out-of-range or
 * non-digit index inserts "??", and an out-of-range code gives "--error--". For example, code 1
 * with {"refused"} gives "[M1] - Cannot open a connection to the board: [refused].".
 */
private static String format(int code, String[] args, String[] templates) {
    char[] message;
    int length;
    try {
        message = templates[code].toCharArray();
    } catch(ArrayIndexOutOfBoundsException ex) {
        return "--error--";
    }
    length = message.length;
    for(int i = 0; i < length; ) {
        if(message[i] == '\\') {
            int argIndex;
            try {
                argIndex = Integer.parseInt(new String(new char[] { message[i+1] } ));
            } catch(NumberFormatException ex) {
                argIndex = 999999;
            }
            char[] argument;
            try {
                argument = args[argIndex].toCharArray();
            } catch(ArrayIndexOutOfBoundsException ex) {
                argument = new char[] { '?', '?' };
            }
            int arglen = argument.length;
            {
                char[] old = message;
                System.arraycopy(old, 0, message = new char[length - 2 + arglen], 0, i);
                System.arraycopy(argument, 0, message, i, arglen);
                System.arraycopy(old, i + 2, message, i + arglen, message.length - i - arglen);
                length = length - 2 + arglen;
                // Inserted text is skipped, so backslashes inside an argument are not expanded
                // again.
                i += arglen;
            }
        } else {
            i++;
        }
    }
    return "[M" + code + "] - " + String.valueOf(message);
}

}
