/*
 * Runs the video measurements of both kinds. The media-player tests ask the server for a stream
 * URL and play it through Robolectric's ShadowMediaPlayer, and the resulting row is uploaded as
 * JSON and read back from StubServer.uploads. The web tests load a page into a WebView read by
 * reflection, and the test drives playback through the page's VideoPlayer JavaScript interface.
 * VideoMeasurement.running is the flag that stops a second test from starting while one is in
 * progress.
 */
package com.raltatia.datacollection.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.webkit.WebView;

import com.raltatia.datacollection.R;
import com.raltatia.datacollection.TestSupport;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.videotest.WebVideoTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideoTestMeasurementTest
{
    private static final String MEDIA = "http://127.0.0.1:8088/video/media/";

    @Before
    public void setUp() throws Exception
    {
        TestSupport.setUp();
        TestSupport.startServer();
        // A video test left unfinished by another test class must not block these
        VideoMeasurement.running = false;
        for (String id : new String[]{"yt-sample", "fb-sample", "nf-sample", "rt-sample"})
        {
            // Each stream is given a 60000 ms duration and a 500 ms preparation delay, which is
            // where the expected START_DELAY of 500 comes from.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + id),
                    new ShadowMediaPlayer.MediaInfo(60000, 500));
        }
    }

    @Test
    public void mediaPlayerTestsPlayTheProvidersStreamPastTheThreshold() throws Exception
    {
        for (String[] test : new String[][]{{"YOUTUBE", "yt-sample"}, {"FACEBOOK", "fb-sample"},
                {"NETFLIX", "nf-sample"}, {"RALTATIA", "rt-sample"}})
        {
            int before = uploads().size();
            dispatch("CORE_X_" + test[0] + "_MEDIA_PLAYER_VIDEOTEST", true);
            JSONObject row = uploadedRow(before);
            assertEquals(MEDIA + test[1], row.getString("VIDEO_URL"));
            // Playback ends at the 6-second threshold, long before the 60-second stream would
            // finish.
            assertEquals(6, row.getInt("SECONDS_PLAYED"));
            assertEquals(500, row.getLong("START_DELAY"));
            assertEquals(0, row.getInt("STALL_COUNT"));
            assertTrue(row.has("NAME") && row.has("MODEL"));
        }
    }

    @Test
    public void webTestsEndWhenThePageReportsProgressPastTheThreshold() throws Exception
    {
        int before = uploads().size();
        dispatch("CORE_X_YOUTUBE_WEB_VIDEOTEST", true);
        WebView youtube = webView(MeasurementType.CORE_X_YOUTUBE_WEB_VIDEOTEST);
        assertEquals("https://www.youtube.com/watch?v=yt-sample", shadowOf(youtube).getLastLoadedUrl());
        assertEquals(R.id.youtube_player, youtube.getId());
        // A first report at 0 seconds is expected to count as one stall. The Facebook run below
        // reports 6 straight away and has none.
        report(youtube, 0);
        report(youtube, 6);
        JSONObject row = uploadedRow(before);
        assertEquals(6, row.getInt("SECONDS_PLAYED"));
        assertEquals(1, row.getInt("STALL_COUNT"));

        dispatch("CORE_X_FACEBOOK_WEB_VIDEOTEST", true);
        WebView facebook = webView(MeasurementType.CORE_X_FACEBOOK_WEB_VIDEOTEST);
        // Facebook's page is loaded as data under a facebook.com base URL, with the video's
        // address embedded in its data-href.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(facebook).getLastLoadDataWithBaseURL();
        assertEquals("http://www.facebook.com", page.baseUrl);
        assertTrue(page.data.contains("data-href=\"http://www.facebook.com/facebook/videos/fb-sample\""));
        assertTrue(page.data.contains("appId: 'YOUR_FACEBOOK_APP_ID'"));
        report(facebook, 6);
        assertEquals(0, uploadedRow(before + 1).getInt("STALL_COUNT"));
    }

    @Test
    public void aTestWhileOneRunsIsSkippedAndADisabledOneDoesNotBlockTheNext() throws Exception
    {
        int before = uploads().size();
        // The disabled YouTube task is expected to keep running set without uploading anything, so
        // the Netflix task dispatched meanwhile is skipped. Raltatia, dispatched once the flag
        // clears, supplies the only new row.
        dispatch("CORE_X_YOUTUBE_MEDIA_PLAYER_VIDEOTEST", false);
        dispatch("CORE_X_NETFLIX_MEDIA_PLAYER_VIDEOTEST", true);
        until(() -> !VideoMeasurement.running);
        dispatch("CORE_X_RALTATIA_MEDIA_PLAYER_VIDEOTEST", true);
        assertEquals(MEDIA + "rt-sample", uploadedRow(before).getString("VIDEO_URL"));
        assertEquals(before + 1, uploads().size());
    }

    @Test
    public void withoutAnAnswerTheUrlIsAskedAgainThenTheTestPlaysAnEmptyUrl() throws Exception
    {
        // With no server, no URL ever comes back. The row is read from the local table because its
        // upload fails as well, and it carries an empty URL and zero seconds played.
        TestSupport.stopServer();
        dispatch("CORE_X_FACEBOOK_MEDIA_PLAYER_VIDEOTEST", true);
        until(() -> !videoRows().isEmpty());
        assertEquals("", videoRows().get(0).getAsString("VIDEO_URL"));
        assertEquals(0, (int) videoRows().get(0).getAsInteger("SECONDS_PLAYED"));
    }

    private static void dispatch(String type, boolean enabled)
    {
        new Measurements().dispatch(new MeasurementTask("video", type, null, enabled));
    }

    private static List<String> uploads()
    {
        return StubServer.uploads.getOrDefault("video", List.of());
    }

    private static JSONObject uploadedRow(int index) throws Exception
    {
        // Waits up to 30 seconds for the row at this index to arrive.
        until(() -> uploads().size() > index);
        return new JSONObject(uploads().get(index));
    }

    private static List<ContentValues> videoRows()
    {
        return TestSupport.rows(VideoDatabase.getInstance().getDatabase(), "video");
    }

    private static WebView webView(MeasurementType type) throws Exception
    {
        Field field = WebVideoTest.class.getDeclaredField("webView");
        field.setAccessible(true);
        // webView is private to WebVideoTest, so it is read by reflection from the measurement's
        // current videoTest.
        return (WebView) field.get(((VideoMeasurement) type.getMeasurement()).videoTest);
    }

    // Calls the JavaScript interface as the player page does
    private static void report(WebView webView, int seconds) throws Exception
    {
        // Robolectric keeps the object the code registered under "VideoPlayer". Invoking its
        // onProgress and then idling the main looper runs whatever that call posted.
        Object page = shadowOf(webView).getJavascriptInterface("VideoPlayer");
        Method onProgress = page.getClass().getMethod("onProgress", int.class);
        onProgress.setAccessible(true);
        onProgress.invoke(page, seconds);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void until(BooleanSupplier done) throws InterruptedException
    {
        // Every pass sleeps 10 ms of real time and advances the main looper's clock by 100 ms, so
        // delayed looper work moves on while the test waits, for up to 30 seconds of real time.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean())
        {
            assertTrue("Timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
