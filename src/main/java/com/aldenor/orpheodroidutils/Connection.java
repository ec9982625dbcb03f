/*
 * Plain network helpers. isInternetConnected checks the active network through the connectivity
 * service, and get reads a URL's whole body into memory over HttpURLConnection with fixed
 * timeouts.
 */
package com.aldenor.orpheodroidutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Connection {

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No connectivity service or no active network counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * The body of an HTTP GET; an error status throws.
     */
    public static byte[] get(String uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        // Times are in milliseconds: 5 s to connect and 15 s between reads. Exceeding either
        // throws SocketTimeoutException, which is an IOException.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(15000);
        try {
            // Statuses of 400 and above throw, with the status and URI in the message.
            if (connection.getResponseCode() >= 400)
                throw new IOException("HTTP " + connection.getResponseCode() + ": " + uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Copies up to 8 KiB per read until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // disconnect runs on every path, including the throw for an error status.
            connection.disconnect();
        }
    }
}
