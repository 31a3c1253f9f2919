/*
 * Diagnostic with two fixed templates: internal limits at code 0 and unsupported feature at code
 * 1. `withDefaults` selects code 0 with argument "-1", formatting as "[M0] - Internal limits
 * reached (-1)."
 */
package sytaza;

/**
 * Diagnostic for internal limits and unsupported features.
 */
public final class LimitError extends Diagnostic {


public final LimitError withDefaults(int value) {
    code = 0;
    args = new String[] { "-1" };
    return this;
}
public final String[] templates() { return messages; }
private static String[] messages;
static {
    messages = new String[2];
    messages[0] = "Internal limits reached (\\0)."; 
    messages[1] = "Unsupported feature (\\0)."; 
}
}
