/*
 * Exposes a `Product` as an Ant task. Attribute setters write into the product's `Options`,
 * `execute` runs `deploy`, and `outputError` turns the product's recorded diagnostics into a build
 * result. Without a nested error container, all diagnostics are printed and any error fails the
 * build with a `BuildException`. With a container, its `checkErrors` decides the outcome.
 */
package com.fenreren.product;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import sytaza.ErrorHandler;
import sytaza.ErrorTaskContainer;
import sytaza.LimitError;

/**
 * Task dedicated to product's creation tasks.
 */
public abstract class ProductTask extends Task {
    /**
     * `newProduct` runs during field initialisation, before the subclass constructor body, so it
     * must not rely on subclass fields.
     */
    protected Product product = newProduct();
    private ErrorTaskContainer errorContainer;

    public Options getOptions() { return product.getOptions(); }

	public void setVerboseLevel(int level) {
		// the level itself is ignored
		this.getOptions();
	}
	public void setSanityCheck(boolean sanityCheck) {
		this.getOptions().sanityCheck = sanityCheck;
	}

    @Override
    public void execute() {
		ErrorHandler errors = this.product.getErrors();
		try {
	        product.deploy();
		} catch(Throwable e) {
			if(getOptions().sanityCheck)
				e.printStackTrace();
			errors.addError(null, null, new LimitError().withDefaults(-1));
		}
        outputError();
    }

	public void outputError() {
		ErrorHandler errors = this.product.getErrors();
		if (this.errorContainer == null) {
			boolean hasError = false;
			// The error flag is computed before `printAndClear`, because that call resets `last`
			// to -1.
			for(int i=errors.last+1;--i>=0;)	{
				if (errors.errors[i].isError()) {
					hasError = true;
					break;
				}
			}
			errors.printAndClear();
			if(hasError)
				throw new BuildException("Terminated with errors");
		} else {
			this.errorContainer.checkErrors(errors);
		}
	}

	abstract protected Product newProduct();
    
    public void addConfiguredErrorTaskContainer(ErrorTaskContainer c) {
    	this.errorContainer = c;
    }
    
    public Product getProduct() {
    	return this.product;
    }
}
