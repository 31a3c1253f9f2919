/*
 * Ant task for socket deployment. Each attribute setter writes straight into the
 * `SocketDeploymentOptions` of the `SocketDeployment` created by `newProduct`, and the inherited
 * `execute` then deploys with them.
 */
package com.fenreren.tools.admin.localdeploy.socket.ant;

import com.fenreren.product.Product;
import com.fenreren.product.ProductTask;
import com.fenreren.tools.admin.localdeploy.socket.SocketDeployment;
import com.fenreren.tools.admin.localdeploy.socket.SocketDeploymentOptions;

/**
 * Task for deploying an application in a board using a network socket
 * to communicate.
 *
 */
public class SocketDeploymentTask extends ProductTask {
    protected Product newProduct() { return new SocketDeployment(); }

    public void setApplicationFile(String file) { getOptions().setFile(file); }
    public void setApplicationName(String name) { getOptions().setName(name); }
    /**
     * Parsed as a long number of milliseconds. A non-numeric value throws `NumberFormatException`
     * while Ant sets the attribute.
     */
    public void setTimeout(String timeout) { getOptions().setTimeout(timeout); }
    public void setBoardHost(String host) { getOptions().setHost(host); }
    public void setBoardPort(String port) { getOptions().setPort(port); }

    /**
     * The cast holds because `SocketDeployment.createOptions` returns `SocketDeploymentOptions`.
     */
    public SocketDeploymentOptions getOptions() { return (SocketDeploymentOptions) super.getOptions(); }
}
