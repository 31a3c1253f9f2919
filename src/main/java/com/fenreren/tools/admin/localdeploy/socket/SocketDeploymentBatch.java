package com.fenreren.tools.admin.localdeploy.socket;

/**
 * Application for deploying an application in a board having an
 * IP communication service.
 *
 */
public class SocketDeploymentBatch {
    /**
     * Command-line entry point. The exit status comes from Product.run.
     */
    public static void main(String[] args) {
        new SocketDeployment().run(args);
    }
}
