/*
 * Callback through which ServerManager reports which server answered.
 */
package com.aldenor.orpheodroidcontroller.managers.server;

import com.aldenor.orpheodroidmodel.tourml.extended.Server;

public interface ServerHandler {

    /**
     * Called on the main thread with the first server that answered, or null.
     */
    void onCheckedServers(Server server);
}
