/*
 * Singleton that probes the current application's servers in list order on a new thread and posts
 * the first one that answers to the handler on the main looper.
 */
package com.aldenor.orpheodroidcontroller.managers.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.extended.Server;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ServerManager {

    private static final ServerManager instance = new ServerManager();

    public static ServerManager getInstance() {
        return instance;
    }

    /**
     * Off the main thread, finds the first server of the current application that answers an HTTP
     * GET, and hands it (or null) to the handler on the main thread.
     */
    public void checkServers(Context context, ServerHandler handler) {
        // Read on the calling thread, so the current application must be set before this is
        // called.
        List<Server> servers = TourMLManager.getInstance().getCurrentApplication().getServerList();
        new Thread(() -> {
            Server working = null;
            if (servers != null)
                for (Server server : servers) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUri()).openConnection();
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(5000);
                        // Any HTTP status counts as an answer. Only an exception, such as a
                        // timeout after 5000 ms, moves the loop on to the next server.
                        connection.getResponseCode();
                        connection.disconnect();
                        working = server;
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            // Null when the list is null or empty, or when no server answered.
            Server found = working;
            new Handler(Looper.getMainLooper()).post(() -> handler.onCheckedServers(found));
        }).start();
    }
}
