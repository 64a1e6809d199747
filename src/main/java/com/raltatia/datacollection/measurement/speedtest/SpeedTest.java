package com.raltatia.datacollection.measurement.speedtest;

import android.os.Handler;
import android.os.Looper;

import com.raltatia.datacollection.configuration.ConfigurationManager;
import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Measures latency (a few round trips), then download and upload rates (settings
 * speed.download.bytes and speed.upload.bytes, repeated for speed.leg.ms each) against the task's server, or the configured one,
 * on its own thread. The listener is told on the main thread, also when a leg failed; an aborted
 * test stops and never tells it.
 */
public class SpeedTest
{
    private static final String TAG = SpeedTest.class.getSimpleName();
    private static final int PINGS = 3;
    /** Connect and read timeout of each request, in ms. */
    private static final int REQUEST_TIMEOUT = 5000;
    /** The longest a test takes besides its two legs, in ms: every request up to its timeout. */
    private static final int TIMEOUT = (PINGS + 2) * 2 * REQUEST_TIMEOUT;

    private static SpeedTest runningTest;

    private final ConfigurationManager config;
    private final String serverUrl;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CompletionListener listener;
    private volatile boolean aborted;
    private SpeedTestResult result;

    public SpeedTest(ConfigurationManager config, Location location)
    {
        this.config = config;
        this.serverUrl = location != null ? location.getServerUrl() : config.getServerUrl();
    }

    public void setListener(CompletionListener listener)
    {
        this.listener = listener;
    }

    /**
     * Stops the test started last, if it still runs; its listener is not told.
     */
    public static synchronized void abortRunningTest()
    {
        if (runningTest != null)
        {
            Logger.log(TAG, "Aborting the running test");
            runningTest.aborted = true;
            runningTest = null;
        }
    }

    public void perform(MeasurementTask task)
    {
        synchronized (SpeedTest.class)
        {
            runningTest = this;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                runTest();
            }
        }, TAG).start();
    }

    private void runTest()
    {
        Long latency = null;
        Double download = null;
        Double upload = null;
        try
        {
            latency = latency();
            download = download(config.getInt("speed.download.bytes"));
            upload = upload(config.getInt("speed.upload.bytes"));
        }
        catch (IOException e)
        {
            Logger.log(TAG, e, "Speed test against ", serverUrl, " failed");
        }
        if (aborted)
        {
            return;
        }
        result = new SpeedTestResult(latency, download, upload);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (SpeedTest.class)
                {
                    if (aborted)
                    {
                        return;
                    }
                    if (runningTest == SpeedTest.this)
                    {
                        runningTest = null;
                    }
                }
                if (listener != null)
                {
                    listener.onComplete();
                }
            }
        });
    }

    /** The mean round trip of a few empty requests, in ms. */
    private long latency() throws IOException
    {
        long total = 0;
        for (int i = 0; i < PINGS; i++)
        {
            long start = System.nanoTime();
            read(open("/latency"));
            total += System.nanoTime() - start;
        }
        return total / PINGS / 1000000;
    }

    private double download(int bytes) throws IOException
    {
        long start = System.nanoTime();
        long received = 0;
        do
        {
            received += read(open("/download?bytes=" + bytes));
        }
        while (System.nanoTime() - start < legNanos());
        return kbps(received, System.nanoTime() - start);
    }

    private double upload(int bytes) throws IOException
    {
        long start = System.nanoTime();
        long sent = 0;
        do
        {
            sent += post(bytes);
        }
        while (System.nanoTime() - start < legNanos());
        return kbps(sent, System.nanoTime() - start);
    }

    /** Each leg moves its bytes again and again for at least setting speed.leg.ms. */
    private long legNanos()
    {
        return config.getInt("speed.leg.ms") * 1000000L;
    }

    private long post(int bytes) throws IOException
    {
        HttpURLConnection connection = open("/upload-speed");
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(bytes);
        byte[] buffer = new byte[8192];
        long sent = 0;
        try (OutputStream out = connection.getOutputStream())
        {
            while (sent < bytes && !aborted)
            {
                int n = (int) Math.min(buffer.length, bytes - sent);
                out.write(buffer, 0, n);
                sent += n;
            }
        }
        read(connection);
        return sent;
    }

    private HttpURLConnection open(String path) throws IOException
    {
        if (aborted)
        {
            throw new IOException("Aborted");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        connection.setConnectTimeout(REQUEST_TIMEOUT);
        connection.setReadTimeout(REQUEST_TIMEOUT);
        return connection;
    }

    /** Reads the whole answer and tells its size; an error status throws. */
    private long read(HttpURLConnection connection) throws IOException
    {
        long count = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = connection.getInputStream())
        {
            for (int n; !aborted && (n = in.read(buffer)) != -1; )
            {
                count += n;
            }
        }
        return count;
    }

    /** Kilobits per second from bytes moved in nanoseconds. */
    private static double kbps(long bytes, long nanos)
    {
        return bytes * 8 * 1e6 / Math.max(nanos, 1);
    }

    public SpeedTestResult getResult()
    {
        return result;
    }

    public int getTimeout()
    {
        return TIMEOUT + 2 * config.getInt("speed.leg.ms");
    }
}
