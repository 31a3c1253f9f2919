package com.fenreren.tools.admin.localdeploy.socket;

import com.fenreren.product.Options;

import sytaza.Deployer;

/**
 * Application for deploying an application in a board having an
 * IP communication service.
 *
 */
public final class SocketDeployment extends Deployer {
    @Override
    protected final Options createOptions() { return new SocketDeploymentOptions(); }
}
