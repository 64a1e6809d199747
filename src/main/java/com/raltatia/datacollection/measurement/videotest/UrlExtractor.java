/*
 * Runs one blocking HTTP request per extract call on a new thread and hands the outcome to the
 * listener on the main looper. request turns a non-200 status, an I/O error or an empty body into
 * null, which becomes onFailure.
 */
package com.raltatia.datacollection.measurement.videotest;

import android.os.Handler;
import android.os.Looper;

import com.raltatia.datacollection.configuration.ConfigurationManager;
import com.raltatia.datacollection.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks the server for the stream URL of a video id, off the main thread, and answers on the main
 * looper.
 */
public class UrlExtractor {

    public void extract(String id, final UrlListener listener) {
        final String address = ConfigurationManager.getInstance().getServerUrl() + "/video/url?id=" + id;
        final Handler handler = new Handler(Looper.getMainLooper());
        // A fresh thread per call keeps the network I/O off the caller's thread.
        new Thread(() -> {
            final String url = request(address);
            // Both outcomes are posted, so the listener runs on the main thread even when the
            // request failed.
            handler.post(() -> {
                if (url == null) {
                    listener.onFailure();
                } else {
                    listener.onUrl(url);
                }
            });
        }).start();
    }

    // The answer's first line, or null when there is none
    private static String request(String address) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                // Only the first line is kept; readLine returns null for an empty body, which the
                // caller treats as a failure.
                return new BufferedReader(new InputStreamReader(connection.getInputStream(),
                        StandardCharsets.UTF_8)).readLine();
            } finally {
                // Runs after the line is read, since the returned value is computed before the
                // finally block.
                connection.disconnect();
            }
        } catch (IOException e) {
            Logger.log("UrlExtractor", e, "No URL from ", address);
            return null;
        }
    }
}
