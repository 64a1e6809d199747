/*
 * Reads every row a Storable's cursor yields and sends them as one JSON array by POST to the
 * server URL plus /upload/ and the table name. On an HTTP 200 answer it deletes the id range it
 * sent. A task runs on the caller's thread through run, or through execute on one shared
 * background thread that takes tasks one at a time. A failed read, a network error or a refused
 * response leaves the rows in place for a later upload.
 */
package com.raltatia.datacollection.upload;

import android.database.Cursor;

import com.raltatia.datacollection.configuration.ConfigurationManager;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementDatabase;
import com.raltatia.datacollection.measurement.interfaces.Storable;
import com.raltatia.datacollection.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts a table's stored rows to the server and deletes the rows the server accepted.
 */
public class Uploader
{
    private static final String TAG = "Uploader";
    /**
     * Uploads queued through execute run one after another, never side by side.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public enum Priority
    {
        IMMEDIATE
    }

    public static class UploadTask implements Runnable
    {
        private final MeasurementType type;
        private final Storable storable;
        private final Priority priority;

        /**
         * The database argument is not kept; rows are read and deleted only through the storable.
         */
        public UploadTask(MeasurementType type, Storable storable, MeasurementDatabase database,
                          Priority priority)
        {
            this.type = type;
            this.storable = storable;
            this.priority = priority;
        }

        /**
         * Uploads off the caller's thread.
         */
        public void execute()
        {
            executor.execute(this);
        }

        /**
         * Uploads on this thread; rows stay stored unless the server took them all.
         */
        @Override
        public void run()
        {
            Logger.log(TAG, "Uploading ", type, " from ", storable.getTableName(), " with priority ", priority);
            JSONArray rows = new JSONArray();
            // Both ends start at the opposite extreme so the first row's id sets each of them; for
            // ids 4, 9 and 6 the range becomes 4 to 9.
            int first = Integer.MAX_VALUE;
            int last = Integer.MIN_VALUE;
            try (Cursor cursor = storable.getCursor())
            {
                int idColumn = cursor.getColumnIndexOrThrow("_id");
                while (cursor.moveToNext())
                {
                    rows.put(toJson(cursor));
                    first = Math.min(first, cursor.getInt(idColumn));
                    last = Math.max(last, cursor.getInt(idColumn));
                }
            }
            catch (JSONException e)
            {
                Logger.log(TAG, e, "Could not read the rows");
                return;
            }
            // With no rows nothing is posted, and first and last still hold their start values, so
            // returning here keeps deleteRows from being called with them.
            if (rows.length() == 0)
            {
                return;
            }
            try
            {
                HttpURLConnection connection = (HttpURLConnection) new URL(
                        ConfigurationManager.getInstance().getServerUrl() + "/upload/" + storable.getTableName())
                        .openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write(rows.toString().getBytes(StandardCharsets.UTF_8));
                }
                // getResponseCode waits for the server's answer; any status other than 200,
                // including other 2xx codes, keeps the rows.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                {
                    Logger.log(TAG, "Server refused the rows: ", connection.getResponseCode());
                    return;
                }
            }
            catch (IOException e)
            {
                Logger.log(TAG, e, "Upload failed");
                return;
            }
            // Removes every row from the smallest to the largest id sent, and is reached only
            // after a 200 answer.
            storable.deleteRows(first, last);
        }

        /**
         * Columns whose cursor type is NULL or BLOB are left out of the object rather than written
         * as null; integers go in as long and floats as double.
         */
        private static JSONObject toJson(Cursor cursor) throws JSONException
        {
            JSONObject row = new JSONObject();
            for (int i = 0; i < cursor.getColumnCount(); i++)
            {
                switch (cursor.getType(i))
                {
                    case Cursor.FIELD_TYPE_INTEGER:
                        row.put(cursor.getColumnName(i), cursor.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row.put(cursor.getColumnName(i), cursor.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        row.put(cursor.getColumnName(i), cursor.getString(i));
                        break;
                    default:
                        break;
                }
            }
            return row;
        }
    }
}
