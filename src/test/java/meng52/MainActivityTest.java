/*
 * Robolectric tests of MainActivity's start-up, its handling of config messages, its OkHttp
 * helper, link and download routing, lifecycle messages to the page, and the back-press exit flow.
 * Each test gets a new, fully set-up activity from the field initialisers. The static helpers
 * lastCall, serve and click are shared with BindingJsTest and WebViewCacheTest. serve listens only
 * on loopback, so no outside network is needed.
 */
package meng52;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sgzmzz.gb.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Prefix of the default game address; the first test shows the digits and locale parameters
     * that follow v=.
     */
    static final String GAME_URL = "https://game-cdn.example/static/h5/sgqmzz.html?v=";

    /**
     * setup() takes the activity through create, start, resume and a visible window, so every
     * check sees a running screen.
     */
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = controller.get();
    final WebView web = activity.findViewById(R.id.web_view);

    /** The last {"fun","data"} message that the app sent to the page. */
    static JSONObject lastCall(WebView web) throws Exception {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:fromAndroidCall(\""));
        // Index 28 is the length of the prefix checked above (11 for javascript:, 16 for
        // fromAndroidCall(, 1 for the quote). The final two characters that close the call are
        // dropped, and the rest is URL-decoded as UTF-8 before JSON parsing.
        return new JSONObject(URLDecoder.decode(js.substring(28, js.length() - 2), "utf-8"));
    }

    /** A server on loopback that answers path with body and counts the requests in hits. */
    static HttpServer serve(String path, String body, AtomicInteger hits) throws IOException {
        // Port 0 lets the OS pick a free port, which callers read back with
        // getAddress().getPort(). Backlog 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            // Counted before replying, so a caller can assert how many requests really reached the
            // network.
            hits.incrementAndGet();
            // The declared length is the char count, which equals the bytes written below for
            // ASCII bodies such as those used here.
            exchange.sendResponseHeaders(200, body.length());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body.getBytes());
            }
        });
        server.start();
        return server;
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idles the main looper so work queued by the button's listener has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void config(String json) {
        // Posts the text as the obj of a what-0 message on the activity's urlHandler, then idles
        // the looper so the message is handled before returning.
        activity.urlHandler.obtainMessage(0, json).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startLoadsGameFullScreenWithBridge() throws Exception {
        // The v= value is only required to be digits, so it may differ from run to run.
        assertTrue(shadowOf(web).getLastLoadedUrl().matches(
                "https://game-cdn\\.example/static/h5/sgqmzz\\.html\\?v=\\d+&lanstr=en&plocal=US&andd=1"));
        assertTrue(shadowOf(web).getJavascriptInterface("BindingJs") instanceof BindingJs);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // Mixed content is refused, and the app must not declare cleartext traffic allowed.
        assertEquals(0, activity.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC);
        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        assertEquals(View.GONE, activity.findViewById(R.id.demo_floatview).getVisibility());
        // The sign-in dialog is already showing right after start.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void configPicksUrlOrLocalPageAndErrorRetries() throws Exception {
        // A string under the package-name key is loaded as is.
        config("{\"com.sgzmzz.gb\": \"http://cdn.example/game/index.html\"}");
        assertEquals("http://cdn.example/game/index.html", shadowOf(web).getLastLoadedUrl());

        // A string address wins even when localHtml is also present.
        config("{\"com.sgzmzz.gb\": \"https://cdn.example/a.html\", \"localHtml\": {\"js\": [\"base.js\"]}}");
        assertEquals("https://cdn.example/a.html", shadowOf(web).getLastLoadedUrl());

        // When the package-name key holds an object, the bundled game.html is loaded with that
        // object's cfg appended.
        config("{\"localHtml\": {\"js\": [\"base.js\"],"
                + " \"com.sgzmzz.gb\": {\"js\": [\"main.js\"], \"cfg\": \"?srv=2\"}}}");
        assertEquals("file:///android_asset/game.html?srv=2", shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Finishing that page makes the client load a javascript: URL that appends script elements
        // to the body for the localHtml js files and the package's own js files.
        client.onPageFinished(web, "file:///android_asset/game.html?srv=2");
        String injected = shadowOf(web).getLastLoadedUrl();
        assertTrue(injected, injected.startsWith("javascript:") && injected.contains(".src=\"base.js\"")
                && injected.contains(".src=\"main.js\"") && injected.contains("document.body.appendChild"));

        // The text error opens a notice dialog saying the network failed and asking to retry. Its
        // OK button loads the default game address again.
        config("error");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("网络异常，请检查网络重试", shadowOf(dialog).getMessage().toString());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(GAME_URL));
    }

    @Test
    public void sendRequestWithOkhttpGetsTheBody() throws Exception {
        HttpServer server = serve("/cfg", "{\"ok\":1}", new AtomicInteger());
        CompletableFuture<String> body = new CompletableFuture<>();
        // The callback may run off the test thread, so its outcome is handed over through a
        // CompletableFuture and awaited for up to ten seconds rather than by idling the looper.
        activity.sendRequestWithOkhttp("http://127.0.0.1:" + server.getAddress().getPort() + "/cfg", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                body.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                body.complete(response.body().string());
            }
        });
        assertEquals("{\"ok\":1}", body.get(10, TimeUnit.SECONDS));
        server.stop(0);
    }

    @Test
    public void foreignLinksAndDownloadsLeaveTheWebView() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // https pages stay inside the WebView and start no activity.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://cdn.example/page.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Another scheme is handed to the system as an ACTION_VIEW intent, and true tells the
        // WebView not to load it.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?id=1"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("weixin://wap/pay?id=1", intent.getDataString());

        // A download leaves the app as a browsable ACTION_VIEW intent for the file address.
        shadowOf(web).getDownloadListener().onDownloadStart("http://cdn.example/app.apk", "", "", "", 1);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("http://cdn.example/app.apk", intent.getDataString());
    }

    @Test
    public void resumeAndStopTellThePageAboutMusic() throws Exception {
        // Right after setup, the last page message is music_play with data 1.
        assertEquals("music_play", lastCall(web).getString("fun"));
        assertEquals(1, lastCall(web).getInt("data"));
        // Pausing and stopping sends music_stop and hides the float view.
        controller.pause().stop();
        assertEquals("music_stop", lastCall(web).getString("fun"));
        assertEquals(View.GONE, activity.findViewById(R.id.demo_floatview).getVisibility());
    }

    @Test
    public void backAsksTheSdkAndConfirmingCloses() {
        activity.onBackPressed();
        // The negative button leaves the activity running; only the positive one finishes it.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
