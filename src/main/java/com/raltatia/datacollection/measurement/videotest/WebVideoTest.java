package com.raltatia.datacollection.measurement.videotest;

import android.content.res.Resources;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltatia.datacollection.DataCollection;

import java.util.Scanner;

/**
 * Plays a video in a WebView: the config's HTML player page when its player id is a raw resource,
 * else the watch page itself. The page reports the seconds played through the JavaScript
 * interface "VideoPlayer"; 0 means the video is waiting for data.
 */
public class WebVideoTest extends VideoPlayerTest {

    // A watch page knows nothing of the interface, so its video element is polled from outside
    private static final String WATCH_PAGE_SCRIPT = "setInterval(function(){var v=document.querySelector('video');"
            + "if(v){v.onwaiting=function(){VideoPlayer.onProgress(0);};"
            + "if(v.currentTime>=1)VideoPlayer.onProgress(Math.floor(v.currentTime));}},1000);";

    private final WebVideoConfig config;
    private final WebView webView;

    public WebVideoTest(WebVideoConfig config) {
        this.config = config;
        webView = new WebView(DataCollection.appContext);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.addJavascriptInterface(new Object() {
            // Called on the WebView's own thread
            @JavascriptInterface
            public void onProgress(final int seconds) {
                handler.post(() -> onPlayback(seconds));
            }
        }, "VideoPlayer");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!isPlayerPage()) {
                    view.evaluateJavascript(WATCH_PAGE_SCRIPT, null);
                }
            }
        });
    }

    @Override
    public void setPlayerId(int playerId) {
        webView.setId(playerId);
    }

    @Override
    public void loadUrl(String url) {
        begin(url);
        if (isPlayerPage()) {
            webView.loadDataWithBaseURL(config.getBaseUrl(), readPlayerPage().replace("VIDEO_URL", url)
                    .replace("APP_ID", config.getAppId()),
                    "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void finishPlayback() {
        // Leaving the page stops its video and its reports
        webView.loadUrl("about:blank");
        super.finishPlayback();
    }

    private boolean isPlayerPage() {
        return "raw".equals(resources().getResourceTypeName(config.getPlayerId()));
    }

    private String readPlayerPage() {
        try (Scanner scanner = new Scanner(resources().openRawResource(config.getPlayerId()), "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    private static Resources resources() {
        return DataCollection.appContext.getResources();
    }
}
