// Small replacement for the CacheWebView library (not served by any registry): answers a WebView's requests
// from files under an assets dir, or from a disk cache of static resources fetched with OkHttp.
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Unset Builder values stay zero or null in this stub, unlike the library, whose Builder defaults
 * to a 100 MB cache in a folder under the app's cache dir and 20-second connect and read timeouts.
 * Here a null cache path makes fetch throw after the download, so nothing is cached. A zero cache
 * size makes trimCache delete each file just written, so the request gets no answer. OkHttp reads
 * a zero timeout as no timeout.
 */
public class WebViewCacheInterceptor {
    /** The static resources that are cached, by file extension. */
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        String[] types = {"js", "application/javascript", "css", "text/css", "json", "application/json",
                "png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif",
                "webp", "image/webp", "svg", "image/svg+xml", "mp3", "audio/mpeg", "ogg", "audio/ogg",
                "wav", "audio/wav", "mp4", "video/mp4", "ttf", "font/ttf", "woff", "font/woff"};
        for (int i = 0; i < types.length; i += 2) {
            MIME_TYPES.put(types[i], types[i + 1]);
        }
    }

    private final Context mContext;
    private final File mCacheDir;
    private final long mCacheSize;
    private final String mAssetsDir;
    private final boolean mAssetsSuffixMod;
    private final OkHttpClient mClient;
    /** Paths of the files under the assets dir, relative to it. */
    private final List<String> mAssetFiles = new ArrayList<>();

    WebViewCacheInterceptor(Builder builder) {
        mContext = builder.mContext.getApplicationContext();
        mCacheDir = builder.mCachePath;
        mCacheSize = builder.mCacheSize;
        mAssetsDir = builder.mAssetsDir;
        mAssetsSuffixMod = builder.mAssetsSuffixMod;
        mClient = new OkHttpClient.Builder()
                .connectTimeout(builder.mConnectTimeoutSecond, TimeUnit.SECONDS)
                .readTimeout(builder.mReadTimeoutSecond, TimeUnit.SECONDS)
                .build();
    }

    void initAssetsData() {
        mAssetFiles.clear();
        if (mAssetsDir != null) {
            listAssets(mAssetsDir, "");
        }
    }

    /** Adds the files under dir; a name that lists nothing is a file. */
    private void listAssets(String dir, String prefix) {
        try {
            for (String name : mContext.getAssets().list(dir)) {
                int before = mAssetFiles.size();
                listAssets(dir + "/" + name, prefix + name + "/");
                if (mAssetFiles.size() == before) {
                    mAssetFiles.add(prefix + name);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    WebResourceResponse interceptRequest(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return null;
        }
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return null;
        }
        String extension = path.substring(path.lastIndexOf('/') + 1);
        extension = extension.contains(".") ? extension.substring(extension.lastIndexOf('.') + 1).toLowerCase() : "";
        String mimeType = MIME_TYPES.get(extension);
        try {
            for (String file : mAssetFiles) {
                if (mAssetsSuffixMod ? path.endsWith("/" + file) : path.equals("/" + file)) {
                    return response(mimeType, mContext.getAssets().open(mAssetsDir + "/" + file));
                }
            }
            if (mimeType == null) {
                return null;
            }
            File cached = new File(mCacheDir, sha1(url));
            if (!cached.isFile()) {
                fetch(url, cached);
            }
            return cached.isFile() ? response(mimeType, new FileInputStream(cached)) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private WebResourceResponse response(String mimeType, InputStream data) {
        return new WebResourceResponse(mimeType, "UTF-8", data);
    }

    private void fetch(String url, File target) throws IOException {
        try (Response response = mClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return;
            }
            mCacheDir.mkdirs();
            File temp = File.createTempFile("fetch", ".tmp", mCacheDir);
            try (InputStream in = response.body().byteStream()) {
                Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        trimCache();
    }

    /** Drops the oldest cached files until the cache fits its size. */
    private void trimCache() {
        File[] files = mCacheDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        for (int i = 0; total > mCacheSize && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static String sha1(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        return String.format("%040x", new BigInteger(1, digest));
    }

    public static class Builder {
        private final Context mContext;
        private File mCachePath;
        private long mCacheSize;
        private long mConnectTimeoutSecond;
        private long mReadTimeoutSecond;
        private String mAssetsDir;
        private boolean mAssetsSuffixMod;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setCachePath(File cachePath) {
            mCachePath = cachePath;
            return this;
        }

        public Builder setCacheSize(long cacheSize) {
            mCacheSize = cacheSize;
            return this;
        }

        public Builder setConnectTimeoutSecond(long connectTimeoutSecond) {
            mConnectTimeoutSecond = connectTimeoutSecond;
            return this;
        }

        public Builder setReadTimeoutSecond(long readTimeoutSecond) {
            mReadTimeoutSecond = readTimeoutSecond;
            return this;
        }

        public Builder setAssetsDir(String assetsDir) {
            mAssetsDir = assetsDir;
            return this;
        }

        public Builder isAssetsSuffixMod(boolean suffixMod) {
            mAssetsSuffixMod = suffixMod;
            return this;
        }
    }
}
