/*
 * Stand-in for the measurement server, which can't be had here. It does the server's work for
 * real on this machine: speed-test latency, download and upload, the caller's public address,
 * video stream URLs and their media bytes, and the receiver that uploaded rows are posted to.
 * Start it with `java stubs/StubServer.java [port]`; tests start it in-process.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer
{
    /** The rows received per table, each as the JSON text it came in. */
    public static final Map<String, List<String>> uploads = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        start(port);
        System.out.println("StubServer listening on 127.0.0.1:" + port);
    }

    public static HttpServer start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/latency", ex -> reply(ex, 200, new byte[0]));
        server.createContext("/download", ex -> reply(ex, 200, new byte[(int) queryLong(ex.getRequestURI(), "bytes")]));
        server.createContext("/upload-speed", ex -> reply(ex, 200, text(String.valueOf(drain(ex.getRequestBody()).length))));
        server.createContext("/ip", ex -> reply(ex, 200, text(ex.getRemoteAddress().getAddress().getHostAddress())));
        server.createContext("/video/url", ex -> {
            String id = query(ex.getRequestURI(), "id");
            String host = ex.getRequestHeaders().getFirst("Host");
            reply(ex, id == null || id.isEmpty() ? 404 : 200, text(id == null ? "" : "http://" + host + "/video/media/" + id));
        });
        server.createContext("/video/media/", ex -> reply(ex, 200, new byte[64 * 1024]));
        server.createContext("/upload/", StubServer::receiveRows);
        server.start();
        return server;
    }

    /**
     * POST /upload/TABLE with a JSON array of rows keeps the rows and answers their count;
     * GET /upload/TABLE answers how many rows of TABLE were received.
     */
    private static void receiveRows(HttpExchange ex) throws IOException
    {
        String table = ex.getRequestURI().getPath().substring("/upload/".length());
        List<String> rows = uploads.computeIfAbsent(table, t -> new CopyOnWriteArrayList<>());
        if (ex.getRequestMethod().equals("POST"))
        {
            String body = new String(drain(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            if (!body.startsWith("[") || !body.endsWith("]"))
            {
                reply(ex, 400, text("not a JSON array"));
                return;
            }
            int before = rows.size();
            splitObjects(body, rows);
            reply(ex, 200, text(String.valueOf(rows.size() - before)));
        }
        else
        {
            reply(ex, 200, text(String.valueOf(rows.size())));
        }
    }

    /** Adds each top-level {...} object of a JSON array to rows. */
    private static void splitObjects(String array, List<String> rows)
    {
        int depth = 0, start = -1;
        boolean inString = false;
        for (int i = 0; i < array.length(); i++)
        {
            char c = array.charAt(i);
            if (inString)
            {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            }
            else if (c == '"') inString = true;
            else if (c == '{' && depth++ == 0) start = i;
            else if (c == '}' && --depth == 0) rows.add(array.substring(start, i + 1));
        }
    }

    private static String query(URI uri, String key)
    {
        String q = uri.getQuery();
        if (q != null)
        {
            for (String pair : q.split("&"))
            {
                if (pair.startsWith(key + "="))
                {
                    return pair.substring(key.length() + 1);
                }
            }
        }
        return null;
    }

    private static long queryLong(URI uri, String key)
    {
        String value = query(uri, key);
        return value == null ? 0 : Long.parseLong(value);
    }

    private static byte[] drain(InputStream in) throws IOException
    {
        return in.readAllBytes();
    }

    private static byte[] text(String s)
    {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException
    {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(body);
        }
    }
}
