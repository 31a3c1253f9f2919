/*
 * Runs a command-line product. `run` checks the arguments for a special mode, then `runWith`
 * parses them into the subclass-supplied `Options`, calls the subclass's `deploy`, and turns
 * recorded diagnostics into an exit status. Diagnostics collect in the shared `ErrorHandler`,
 * which `runWith` prints and clears after parsing and again after `deploy`. Any recorded error
 * ends the process with status 1. Outside special mode any `Throwable` is reported as an
 * internal-limits message and exits with -1.
 */
package com.fenreren.product;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import sytaza.Diagnostic;
import sytaza.ErrorHandler;
import sytaza.LimitError;

/**
 * Abstract class of a product: an application that provides options.
 */

public abstract class Product {

    /**
     * Set by calling the abstract `createOptions` during field initialisation, before any subclass
     * constructor body has run, so an override must not depend on subclass fields.
     */
    private Options options = createOptions();
    protected ErrorHandler errors = new ErrorHandler();

    public Product() {
        new LineSearch(1);
    }

    public final void run(String[] args) {

        // in sanity check mode or ist special mode, let exceptions of runWith propagate
        boolean specialMode = false;
        // Scans backwards and stops at the first match, so either flag anywhere in `args` selects
        // special mode, where a failure in `runWith` escapes as an exception instead of being
        // reported.
        for(int i = args.length; --i >= 0;) {
        	if (args[i].equals("-sanityCheck") || args[i].equals("-istSpecialMode")) {
        		specialMode = true;
        		break;
        	}
        }
        
        boolean hasError = false;
        if (specialMode) {
       		hasError = runWith(args);
        } else {
	        try {
	       		hasError = runWith(args);
	        } catch (Throwable e) {
	            // Prints "[M0] - Internal limits reached (-1)." because `withDefaults` sets code 0
	            // and the single argument "-1".
	            System.out.println(new LimitError().withDefaults(-1).message());
	            System.exit(-1);
	        }
        }
        if (hasError) {
			System.exit(1);
		}
    }

	protected abstract Options createOptions();
    
    public abstract void deploy();


    private boolean runWith(String[] args) {

        try {
            // A false result means the arguments were rejected. A thrown `Diagnostic` is queued
            // instead, so it is printed together with any others just below.
            if (options.parseArguments(args) == false) {
                printUsage();
                return true;
            }
        } catch (Diagnostic c) {
            errors.addError(null, null, c);
        }
        if (errors != null && errors.printAndClear()) {
            printUsage();
            return true;
        }

        deploy();
        // True when printing the diagnostics queued by `deploy` finds at least one error.
        return errors != null && errors.printAndClear();
    }

    private void printUsage() {
        // usage
        System.out.print(bannerText());
        System.out.println(" - " + "(c) Northwind Labs - " + 2004 + "-" + 2014);
        System.out.print("-verbose[e....e]\n" + 
                "\textra messages are printed out to the console (add extra e to get more messages)\n");
    }

	private String banner = null;
	/**
	 * Built once per instance and cached in `banner`. `product.properties` is looked up relative
	 * to the runtime subclass, so each product package supplies its own name and version.
	 */
	private String bannerText() {
		if (banner!=null) {
			return banner;
		}
		Class<?> type = this.getClass();
		InputStream is = type.getResourceAsStream("product.properties");
		String name = null;
		String version = null;
		if (is!=null) {
			Properties prop = new Properties();
			try (is) {
				prop.load(is);
			} catch (IOException io) { }
			name = (String) prop.get("product.printable.name");
			version = (String) prop.get("product.version");
		} 
		
		// Missing keys, or a missing file, give "Unknown product - Unknown version".
		name = name == null ? "Unknown product" : name;
		version = version == null ? "Unknown version" : version;
		
		return (banner = name + " - " + version);
	}

    public final ErrorHandler getErrors() { return errors; }
    // options handling
    public final Options getOptions() { return options; }
}
