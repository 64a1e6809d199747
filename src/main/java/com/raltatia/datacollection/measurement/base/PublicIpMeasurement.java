/*
 * Asks the configured server's /ip endpoint for the device's public address on a new background
 * thread, then sets the inherited result and notifies callbacks on the main thread. read always
 * returns null, so callers must wait for the callback instead of using its return value.
 * getTimeRequired also serves as both the connect timeout and the read timeout.
 */
package com.raltatia.datacollection.measurement.base;

import android.os.Handler;
import android.os.Looper;

import com.raltatia.datacollection.configuration.ConfigurationManager;
import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;
import com.raltatia.datacollection.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The device's address as the server sees it, asked off the main thread; the result and the
 * callbacks follow on the main thread, with no result when the server cannot be reached.
 */
public class PublicIpMeasurement extends ValueMeasurement
{
    @Override
    protected MeasurementResult read(MeasurementTask task)
    {
        String url = ConfigurationManager.getInstance().getServerUrl() + "/ip";
        // The Handler moves the write of result and the notifyCallbacks call onto the main looper,
        // so the field is only written from the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        // Each read starts its own thread; overlapping reads each post their own result, and
        // whichever finishes last is what remains.
        new Thread(() ->
        {
            MeasurementResult ip = ask(url);
            main.post(() ->
            {
                // A failed request stores null here, replacing any earlier address, and the
                // callbacks still run.
                result = ip;
                notifyCallbacks();
            });
        }).start();
        return null;
    }

    private MeasurementResult ask(String url)
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each get 5000 ms, so one request can take about 10 s in the worst
            // case, not counting the DNS lookup.
            connection.setConnectTimeout(getTimeRequired());
            connection.setReadTimeout(getTimeRequired());
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)))
            {
                // Only the first line of the body is used, with surrounding whitespace trimmed; an
                // empty body makes readLine return null, which gives no result.
                String ip = in.readLine();
                return ip == null ? null : new ValueResult().put(ValueColumn.PUBLIC_IP, ip.trim());
            }
            finally
            {
                connection.disconnect();
            }
        }
        catch (IOException e)
        {
            Logger.log("PublicIpMeasurement", e, "Could not ask ", url);
            return null;
        }
    }

    /**
     * The most the server may take to connect and to answer.
     */
    @Override
    public int getTimeRequired()
    {
        return 5000;
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.PUBLIC_IP;
    }
}
