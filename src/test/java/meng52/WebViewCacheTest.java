/*
 * Calls the WebViewClient's shouldInterceptRequest directly on a freshly set-up activity. It
 * checks both sources of a response: a bundled asset and the disk copy of a fetched resource.
 */
package meng52;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sgzmzz.gb.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/** The WebView's requests go through the resource cache. */
@RunWith(RobolectricTestRunner.class)
public class WebViewCacheTest {
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final WebView web = activity.findViewById(R.id.web_view);
    final WebViewClient client = shadowOf(web).getWebViewClient();

    @Test
    public void localAssetAnswersByPathSuffix() throws Exception {
        // Neither the host nor the ?v=3 query matters: the request path ends in an asset's
        // relative path, so the bundled file is served with the MIME type of its extension.
        WebResourceResponse response = client.shouldInterceptRequest(web, "http://cdn.example/h5/res/local.js?v=3");
        assertEquals("application/javascript", response.getMimeType());
        assertEquals("var localAsset = 1;\n", new String(response.getData().readAllBytes(), "UTF-8"));
    }

    @Test
    public void staticResourceIsFetchedOnceThenServedFromDisk() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        HttpServer server = MainActivityTest.serve("/img/a.png", "PNGDATA", hits);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Two identical requests are made. The single hit counted at the server proves the second
        // answer came from the disk copy.
        for (int i = 0; i < 2; i++) {
            WebResourceResponse response = client.shouldInterceptRequest(web, base + "/img/a.png");
            assertEquals("image/png", response.getMimeType());
            assertArrayEquals("PNGDATA".getBytes(), response.getData().readAllBytes());
        }
        assertEquals(1, hits.get());

        // index.html has no cached-type extension, and missing.png is not served by the test
        // server. Both come back null, leaving the WebView to load them itself.
        assertNull(client.shouldInterceptRequest(web, base + "/index.html"));
        assertNull(client.shouldInterceptRequest(web, base + "/img/missing.png"));
        server.stop(0);
    }
}
