// Small replacement for the CacheWebView library (not served by any registry): the app-wide interceptor.
package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

/**
 * Lazily created shared holder that forwards URL lookups to one builder-made interceptor; only GET
 * requests are passed on.
 */
public class WebViewCacheInterceptorInst {
    private static WebViewCacheInterceptorInst instance;

    private WebViewCacheInterceptor mInterceptor;

    public static synchronized WebViewCacheInterceptorInst getInstance() {
        if (instance == null) {
            instance = new WebViewCacheInterceptorInst();
        }
        return instance;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        mInterceptor = new WebViewCacheInterceptor(builder);
    }

    public void initAssetsData() {
        mInterceptor.initAssetsData();
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return interceptRequest(request.getUrl().toString());
    }

    public WebResourceResponse interceptRequest(String url) {
        return mInterceptor.interceptRequest(url);
    }
}
