/*
 * Hosts a full-screen web game inside a WebView and links it to the native login and payment SDK.
 * onCreate sets the shared static Activity references, initializes the SDK through Tools, prepares
 * the resource cache and then loads a start URL that carries a timestamp and the device language
 * and country. A JSON config, fed in through urlHandler, can instead load the bundled game.html
 * with extra script URLs, which are injected into the page once it finishes loading. Lifecycle
 * callbacks forward music play and stop events to the page, and toggle the floating view according
 * to login state.
 */
package meng52;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sgzmzz.gb.R;
import com.shunbang.dysdk.ShunbDySdk;
import com.shunbang.dysdk.entity.InitResult;
import com.shunbang.dysdk.entity.LoginResult;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MainActivity extends Activity {
    /** 引用Activity */
    public static MainActivity self;

    /**
     * Created in the layout but only fetched and configured in init; it stays null until the first
     * init call and again after onDestroy, which is why reLoad, onResume and onStop check it.
     */
    private WebView mWeb;
    /**
     * Floating view. It is shown in onCreate and loginSuccess, hidden in onStop, and set from the
     * SDK login state in onStart.
     */
    private View floatView;

    /**
     * Expects msg.obj to be a String. The literal "error" shows a retry dialog; any other value is
     * treated as the JSON config and handed to getURLjson.
     */
    Handler urlHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String json = (String) msg.obj;
            if(json.equals("error")) {
                showNormalDialog("网络异常，请检查网络重试");
            }else{
                getURLjson(json);
            }
        }
    };
    /**
     * Script URL lists read from the JSON config. baseJs holds the shared scripts and addJs the
     * package-specific ones. onPageFinished injects scripts only when both are non-null.
     */
    private JSONArray baseJs = null;
    private JSONArray addJs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

        this.floatView = findViewById(R.id.demo_floatview);
        this.floatView.setVisibility(View.VISIBLE);

        self = this;

        // Tools reads this static reference in every SDK callback and bridge method, so it must be
        // set before Tools.init.
        Tools.mMainActivity = this;

        Tools.init();

        // The cache interceptor is set up before initCfg loads the first page, because
        // shouldInterceptRequest consults it for every request.
        initCache();
        initCfg();
    }

    private void initCfg(){
        Locale locale;

        // On Android N and above, the first entry of the user's locale list is used; older
        // versions have only the single default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }

        String language = locale.getLanguage();
        String country = locale.getCountry();

        // The timestamp in v makes each launch request a fresh page URL. For a zh-TW locale, the
        // query gets lanstr=zh and plocal=TW.
        init("https://game-cdn.example/static/h5/sgqmzz.html?v="+System.currentTimeMillis()
                +"&lanstr="+language+"&plocal="+country+"&andd=1",false);
    }

    /**
     * 发送HTTP请求，使用okhttp 的 callback 接收服务返回数据。
     * @param address   网络地址
     * @param callback  回调监听
     */
    public void sendRequestWithOkhttp(String address, okhttp3.Callback callback) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(address)
                .build();
        // enqueue runs the call asynchronously; OkHttp invokes the callback on its own background
        // thread, not the UI thread.
        client.newCall(request).enqueue(callback);
    }

    //判断网址
    private void getURLjson(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Lookup key is the app package name with chName_package appended; with the default
            // empty suffix, a package such as a.b uses the key a.b.
            final String packageName = getPackageName() + Tools.chName_package;
            String url = jsonObject.optString(packageName);

            boolean used = false;
            // baseJs is assigned whenever localHtml exists, even if this package has no entry. In
            // that case addJs stays unset and no scripts are injected.
            if (jsonObject.has("localHtml")){
                JSONObject localHtml = jsonObject.getJSONObject("localHtml");
                baseJs = localHtml.getJSONArray("js");
                JSONObject packageHtml = localHtml.optJSONObject(packageName);
                if (packageHtml != null){
                    used = true;
                    addJs = packageHtml.getJSONArray("js");
                    // The cfg string becomes the tail of the local game.html URL (see init), so it
                    // must carry its own leading query marker.
                    init(packageHtml.getString("cfg"),true);
                }
            }
            // Falls back to the plain URL for this package; when the key is absent, optString
            // gives an empty string and nothing is loaded.
            if (!used){
                if (!url.isEmpty()){
                    //初始化webView
                    init(url,used);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds one JavaScript string that creates a script element per URL and appends it to the
     * body, with baseJs entries before addJs entries. For example, baseJs ["a.js"] and addJs
     * ["b.js"] produce two var game_js0 declarations whose sources are a.js and then b.js.
     */
    private String gameJS(){
        try {
            String script = "";
            for (int i = 0; i < baseJs.length(); i++){
                script+="var game_js"+i+" = document.createElement(\"script\");";
                script+="game_js"+i+".src=\""+baseJs.getString(i)+"\";";
                script+="document.body.appendChild(game_js"+i+");";
            }
            // The index restarts at 0 here, so the variable names repeat those of the first loop;
            // each element is appended before its name is reused.
            for (int i = 0; i < addJs.length(); i++){
                script+="var game_js"+i+" = document.createElement(\"script\");";
                script+="game_js"+i+".src=\""+addJs.getString(i)+"\";";
                script+="document.body.appendChild(game_js"+i+");";
            }
            return script;
        }catch (Exception e){
            return "";
        }
    }

    private void initCache(){
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(this);
        // 1024 * 1024 * 1024 bytes is a 1 GiB cache limit, kept under the app-private files
        // directory.
        builder
                .setCachePath(new File(getApplicationContext().getFilesDir(), "game_cache"))
                .setCacheSize(1024 * 1024 * 1024)
                .setConnectTimeoutSecond(30)
                .setReadTimeoutSecond(20);

        //复制Assets资源文件，根据文件名后缀存储，也可以自行存储
        builder.setAssetsDir("game_local_assets");
        //后缀名免修改 会自动寻找对应的后缀资源
        builder.isAssetsSuffixMod(true);

        WebViewCacheInterceptorInst.getInstance().init(builder);

        // Must run after init(builder), because it uses the configuration that init registers on
        // the singleton.
        WebViewCacheInterceptorInst.getInstance().initAssetsData();
    }

    /**
     * 配置webview并加载页面
     *   used为true时加载本地game.html并拼接参数，否则直接加载地址
     */
    private void init(String url,Boolean used){
        // Each call reconfigures the same layout WebView, re-registering the client and the
        // JavaScript bridge before loading.
        mWeb = findViewById(R.id.web_view);
        mWeb.setWebViewClient(mWebViewClient);

        // Exposes a BindingJs instance to page scripts under the global name BindingJs.
        mWeb.addJavascriptInterface(new BindingJs(this), "BindingJs");
        WebSettings webSettings=mWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上不加载混合内容
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //设置可以访问文件
        webSettings.setAllowContentAccess(true);
        // File URLs may not read other file URLs or other origins, while ordinary file access
        // stays enabled for the bundled asset page.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);

        webSettings.setDomStorageEnabled(true);//开启 DOM storage API 功能
        webSettings.setDatabaseEnabled(true);   //开启 database storage API 功能
        webSettings.setAppCacheEnabled(true);//开启 Application Caches 功能
        webSettings.setUseWideViewPort(true);//自适应手机
        //缩放操作
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setLoadWithOverviewMode(true); //缩放至屏幕大小
        //使用默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setMediaPlaybackRequiresUserGesture(false);

        if (used){
            // The cfg string is appended directly after the asset path with no separator added.
            String urlString = "file:///android_asset/game.html" + url;
            mWeb.loadUrl(urlString);
        }else{
            mWeb.loadUrl(url);
        }

        mWeb.setDownloadListener(mDownloadListener);
    }

    /**
     * 重新加载界面
     */
    public void reLoad() {
        // Does nothing before the first init or after onDestroy.
        if(mWeb != null){
            mWeb.reload();
        }
    }

    /**
     * js调用方法
     */
    public void callJs(final String jsStr) {
        // 回调js返回值
        runOnUiThread(new Runnable(){
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                // Encoding fails only if the charset is unsupported; in that case data stays empty
                // and the page receives an empty string.
                String data = "";
                try {
                    // URL-encoding turns quotes and backslashes into percent escapes, so the value
                    // cannot break out of the double-quoted JavaScript literal below.
                    data = URLEncoder.encode(jsStr,"utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("===error===callJs1===",jsStr);
                }

                // evaluateJavascript must be called on the UI thread, which is why the work is
                // wrapped in runOnUiThread.
                mWeb.evaluateJavascript("javascript:fromAndroidCall(\""+data+"\")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        //忽略返回值
                    }
                });
            }
        });
    }

    private void showNormalDialog(String msg){
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(msg);
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming the network error restarts loading from the start URL, with a
                        // new timestamp.
                        initCfg();
                    }
                });
        // 显示
        normalDialog.show();
    }

    /**
     * Downloads are not saved in-app; the URL is handed to whichever browsable app handles
     * ACTION_VIEW.
     */
    private DownloadListener mDownloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(content_url);
            Tools.mMainActivity.startActivity(intent);
        }
    };

    private WebViewClient mWebViewClient=new WebViewClient(){
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Fires for every finished page load, so the scripts are appended again after each
            // reload.
            if (baseJs != null && addJs != null){
                mWeb.loadUrl("javascript:" + gameJS());
            }
        }

        @Nullable
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Returning null lets the WebView fetch from the network; otherwise the interceptor's
            // cached or asset response is served.
            WebResourceResponse response = WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
            return response;
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            return response;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL whose scheme does not begin with http, such as tel:, goes to an external
            // app. Returning true stops the WebView from trying to load it.
            if(!url.startsWith("http") && !url.startsWith("https")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    Tools.mMainActivity.startActivity(intent);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                // True is returned even when no app can handle the scheme; the exception is only
                // logged.
                return true;
            }else{
                return false;
            }
        }
    };


    private WebChromeClient mWebChromeClient=new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The float view is shown only while the SDK reports a logged-in user.
        this.floatView.setVisibility(ShunbDySdk.getInstance().isLogin() ? View.VISIBLE : View.GONE);
        if(ShunbDySdk.getInstance().getInitResult().getStatus() == InitResult.Status.SECCUSS && !ShunbDySdk.getInstance().isLogin()) {
            //SDK初始化成功，未登录
            if(ShunbDySdk.getInstance().getLoginResult().getStatus() != LoginResult.Status.ING) {
                //不处于登录中时弹出登录框
                ShunbDySdk.getInstance().showLoginDialog(this, false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling the field after destroy lets the later null checks skip the destroyed view.
        if(mWeb!=null){
            mWeb.destroy();
            mWeb = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        if (mWeb != null) {
            // Resumes game audio through the page bridge, but only once a WebView exists.
            BindingJs.callJs("music_play", 1);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (mWeb != null) {
            BindingJs.callJs("music_stop", 1);
        }
        super.onStop();
        this.floatView.setVisibility(View.GONE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish-on-back with the SDK exit dialog.
        ShunbDySdk.getInstance().showExitDialog(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void loginSuccess() {
        // Called from the SDK login callback in Tools, so the view change is posted through
        // MainHandler instead of touching the view directly.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.floatView.setVisibility(View.VISIBLE);
            }
        });
    }
}
