package com.fenreren.product;

/**
 * The command line options of a product. Each option but the flags comes with a value and is handed
 * to parseOption.
 */
public abstract class Options {

    /**
     * Set by -sanityCheck: failures are shown with their stack trace.
     */
    public boolean sanityCheck;

    /**
     * Returns false on an unknown option or an option left without its value.
     */
    public final boolean parseArguments(String[] args) {
        for (int i = 0; i < args.length; i++) {
            String option = args[i];
            if (option.equals("-sanityCheck")) {
                sanityCheck = true;
            } else if (option.equals("-istSpecialMode") || option.matches("-verbose+")) {
                // flags that take no value: -verbose, -verbosee, ...
            } else if (i + 1 == args.length || !parseOption(option, args[++i])) {
                // Reached when the option is the last argument and has no value, or when
                // parseOption refuses it. ++i skips the value, so a value is never read as an
                // option.
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the option is known and its value taken.
     */
    public boolean parseOption(String option, String arg) {
        // Here every valued option is refused.
        return false;
    }
}
