/*
 * Acts as a static bridge between the web game and the native SDK. init registers login, logout
 * and exit listeners and then starts SDK initialization, using the Activity stored in
 * mMainActivity, which must be set beforehand. The public methods that take an extra string are
 * page-facing actions: some forward work to the SDK on the MainHandler thread, and others answer
 * the page through BindingJs.callJs with an action name and a value. JSON arguments are parsed
 * with required keys, and a parse failure ends the action silently apart from a stack trace.
 */
package meng52;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.sgzmzz.gb.R;
import com.shunbang.dysdk.ShunbDySdk;
import com.shunbang.dysdk.ShunbDySdkListener;
import com.shunbang.dysdk.common.utils.LogHelper;
import com.shunbang.dysdk.entity.ExitResult;
import com.shunbang.dysdk.entity.InitResult;
import com.shunbang.dysdk.entity.LoginResult;
import com.shunbang.dysdk.entity.LogoutResult;
import com.shunbang.dysdk.entity.PayParams;
import com.shunbang.dysdk.entity.PayResult;
import com.shunbang.dysdk.entity.RoleData;

import org.json.JSONObject;

public class Tools {
    public static Activity mMainActivity;
    public static String chName = ""; //渠道
    /**
     * Suffix added to the package name to form the config lookup key in MainActivity.getURLjson.
     */
    public static String chName_package = "";

    private final static String TAG = "Tools";

    public static void init(){
        //初始化SDK及其回调
        initSDKData();
    }

    /**
     * 初始化运营商SDK通信数据
     */
    private static void initSDKData() {
        // Turns on the SDK's debug logging.
        LogHelper.debug = true;
        // All listeners are registered before initSdk, so callbacks that fire during or right
        // after initialization have a handler.
        ShunbDySdk.getInstance().setLoginListener(new ShunbDySdkListener.LoginListener() {
            @Override
            public void onLoginCallBack(LoginResult result) {
                // 登录成功
                if(result.isSeccuss()) {
                    try {
                        String userToken = result.getToken();
                        //通知游戏
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("token_string",userToken);
                        // Sends the page a login event carrying {"token_string": token}.
                        BindingJs.callJs("login", jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The float view is shown on any successful login, even if the JSON step above
                    // failed.
                    if (Tools.mMainActivity instanceof MainActivity) {
                        ((MainActivity)Tools.mMainActivity).loginSuccess();
                    }
                } else {
                    // 登录失败
                    Toast.makeText(mMainActivity, "登录失败，请重新进入游戏",
                            Toast.LENGTH_LONG).show();
                    Log.i(TAG, "onLoginCallBack error:" + result.getErrorMsg());
                }
            }
        });
        ShunbDySdk.getInstance().setLogoutListener(new ShunbDySdkListener.LogoutListener() {
            @Override
            public void onLogoutCallBack(LogoutResult logoutResult) {
                // 登出回调
                Log.i(TAG, "onLogoutCallBack");

                // A logout reloads the web page so the game restarts unauthenticated.
                if (Tools.mMainActivity instanceof MainActivity) {
                    ((MainActivity)Tools.mMainActivity).reLoad();
                }
            }
        },false);
        ShunbDySdk.getInstance().setExitListener(new ShunbDySdkListener.ExitListener() {
            @Override
            public void onExitCallBack(ExitResult exitResult) {
                // 退出回调

            }
        });
        // On failure the user is only told to restart the game; no retry is attempted here.
        ShunbDySdk.getInstance().initSdk(mMainActivity, new ShunbDySdkListener.InitListener() {
            @Override
            public void onInitCallBack(InitResult initResult) {
                // 初始化回调
                if(!initResult.isSeccuss()) {
                    Toast.makeText(mMainActivity, "初始化失败，请重新进入游戏",Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * 初始化SDK数据
     */
    public static void initSDK(String extra) {
        // Sends the page the extra string with chName appended; with the default empty chName, the
        // page gets extra unchanged.
        BindingJs.callJs("initSDK", extra + chName);
    }

    /**
     * 检查更新（仅记录日志）
     * @param extra
     */
    public static void checkUpdate(String extra){
        Log.i(TAG,"checkUpdate: " + extra);
    }
    public static void login(String extra){
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The login dialog is shown on the MainHandler thread because page calls may
                // arrive on another thread.
                ShunbDySdk.getInstance().showLoginDialog(mMainActivity,false);
            }
        });
    }

    /**
     * 登出
     * @param extra
     */
    public static void logout(String extra) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Logging out from the page only reloads the WebView; no SDK logout call is made
                // here.
                if (Tools.mMainActivity instanceof MainActivity) {
                    ((MainActivity)Tools.mMainActivity).reLoad();
                }
            }
        });

    }

    /**
     * 调用支付
     * @param extra
     */
    public static void pay(String extra){
        //{"fee":"","goods_name":"","cporder":"","ext":"","currency":""}
        try{
            // Requires the keys cporder, goods_name, fee, ext and currency. A missing key throws
            // and is caught at the end, so no payment starts.
            JSONObject jsonObject = new JSONObject(extra);
            final String cporder = jsonObject.getString("cporder");
            final String goods_name = jsonObject.getString("goods_name");
            final String fee = jsonObject.getString("fee");
            final String ext = jsonObject.getString("ext");

            // Unknown currency codes keep the USD default; for example "EUR" pays in USD.
            PayParams.Currency currency = PayParams.Currency.USD;
            String s = jsonObject.getString("currency");
            if("USD".equals(s)) {
                currency = PayParams.Currency.USD;
            } else if("TWD".equals(s)) {
                currency = PayParams.Currency.TWD;
            } else if("HKD".equals(s)) {
                currency = PayParams.Currency.HKD;
            } else if("RMB".equals(s)) {
                // The page code RMB maps to the SDK's CNY value.
                currency = PayParams.Currency.CNY;
            } else if("THB".equals(s)) {
                currency = PayParams.Currency.THB;
            } else if("VND".equals(s)) {
                currency = PayParams.Currency.VND;
            } else if("IDR".equals(s)) {
                currency = PayParams.Currency.IDR;
            }

            //判断是否初始化
            InitResult initResult = ShunbDySdk.getInstance().getInitResult();
            // Returns silently when the SDK failed to initialize, with no feedback to the page or
            // the user.
            if(!initResult.isSeccuss()) {
                return;
            }

            //判断是否登录
            boolean islogin = ShunbDySdk.getInstance().isLogin();
            // Likewise returns silently if no user is logged in.
            if(!islogin) {
                return;
            }
            final PayParams params = new PayParams();
            params.setModel("1");
            params.setCpOrder(cporder);
            params.setGoodsName(goods_name);
            // fee must parse as a float, such as "6.99" giving 6.99f; a non-numeric fee throws
            // NumberFormatException and aborts the payment.
            params.setFee(Float.parseFloat(fee));
            params.setCurrency(currency);
            JSONObject jsobj = new JSONObject();
            try {
                jsobj.put("ext", ext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The page's ext value is wrapped, so the SDK receives {"ext":"..."} rather than the
            // raw string.
            params.setExt(jsobj.toString());
            // The SDK pay call is posted to MainHandler; the result is shown only as a toast and
            // is not reported back to the page.
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    ShunbDySdk.getInstance().pay(mMainActivity, params, new ShunbDySdkListener.PayListener() {
                        @Override
                        public void onPayCallBack(PayResult payResult) {
                            // 支付回调
                            Log.i(TAG, "onPayCallBack");
                            if(payResult.isSeccuss()) {
                                // 支付成功
                                Toast.makeText(mMainActivity, "支付成功",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                // 支付失败
                                Toast.makeText(mMainActivity, "支付失败",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 游戏角色信息
     * @param extra
     */
    public static void savePlayerInfo(String extra){
        //{"server_id":"","server_name":"","role_id":"","role_name":"","level":"","vip":"","token":""}
        try{
            JSONObject jsonObject = new JSONObject(extra);
            // All seven keys are required, and server_id must parse as an int or the report is
            // skipped.
            final String server_id = jsonObject.getString("server_id");
            final String server_name = jsonObject.getString("server_name");
            final String r_id = jsonObject.getString("role_id");
            final String r_name = jsonObject.getString("role_name");
            final String level = jsonObject.getString("level");
            final String vip = jsonObject.getString("vip");
            final String loginToken = jsonObject.getString("token");


            RoleData roleData = new RoleData();
            // The CP and app ids come from manifest meta-data, and an empty string is used when
            // they cannot be read.
            roleData.setCpId(readCpId(mMainActivity)).setAppId(readAppId(mMainActivity))
                    .setLevel(level).setLoginToken(loginToken).setRoleId(r_id).setRoleName(r_name).setServerId(Integer.parseInt(server_id)).setServerName(server_name).setVip(vip);

            //上报角色信息
            ShunbDySdk.getInstance().uploadRoleInfo(roleData, new ShunbDySdkListener.UploadRoleDataListener() {
                @Override
                public void onCallBack(boolean isSeccuss, String message) {
                    LogHelper.e(getClass().getSimpleName(), isSeccuss + " " + message);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 检查安装包
     * @param extra
     */
    public static void checkPackage(String extra){
        BindingJs.callJs("checkPackage", 1);
    }

    /**
     * 测试弹框（仅记录日志）
     * @param extra
     */
    public static void alert(String extra){
        Log.i("----测试映射---","onPayResult: " + extra);
    }
    /**
     * 获取手机ID
     * @param extra
     */
    public static void getPhoneID(String extra){
        //获取手机IMEI（国际移动设备标识），取不到时使用ANDROID_ID

        String deviceId = "";
        try{

            // Uses the telephony device ID when it returns one, otherwise ANDROID_ID.
            TelephonyManager tm = (TelephonyManager) mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
            // 取出IMEI
            if(tm.getDeviceId() != null) {
                deviceId = tm.getDeviceId();
            } else {
                deviceId = Settings.Secure.getString(mMainActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }catch (SecurityException ex){
            // A SecurityException, such as when the phone-state permission is not granted, also
            // falls back to ANDROID_ID.
            deviceId = Settings.Secure.getString(mMainActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // The ID goes back to the page as the getPhoneID event rather than being returned to the
        // caller.
        BindingJs.callJs("getPhoneID", deviceId);
    }

    /**
     * 获取包名
     */
    public static String getAppName(){
        return mMainActivity.getPackageName();
    }

    public static void pay_alipay(String extra) {
        Log.i(TAG, "pay_alipay:" + extra);
    }

    /**
     * 隐藏悬浮窗
     */
    public static void hideFloat(){
        setFloatVisibility(View.GONE);
    }
    /**
     * 显示悬浮窗
     */
    public static void showFloat(){
        setFloatVisibility(View.VISIBLE);
    }

    private static void setFloatVisibility(final int visibility){
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Looks the view up by id on each call and changes it on the MainHandler thread.
                mMainActivity.findViewById(R.id.demo_floatview).setVisibility(visibility);
            }
        });
    }


    /**
     * 检查更新 强制更新
     * @param extra
     */
    public static void force_update_check(String extra){

        PackageManager pm = mMainActivity.getPackageManager();
        try{
            // Returns the installed versionCode to the page as a decimal string, such as "12".
            BindingJs.callJs("force_update_check", ""+pm.getPackageInfo(mMainActivity.getPackageName(),PackageManager.GET_ACTIVITIES).versionCode);
        }catch (Exception e){
            e.printStackTrace();
        }catch (NoSuchMethodError e) {
            // NoSuchMethodError is an Error, not an Exception, so it needs its own catch to keep
            // it from propagating.
            e.printStackTrace();
        }

    }

    /**
     * 强制更新 alert 地址
     * @param extra
     */
    public static void force_update_link(String extra){
        try{
            JSONObject jsonObject = new JSONObject(extra);

            // Requires url, title, msg and btn_ok; a missing key throws before the dialog is
            // built, and the failure is ignored.
            final String url = jsonObject.getString("url");

            AlertDialog dialog = new AlertDialog.Builder(mMainActivity)
                    .setTitle(jsonObject.getString("title"))
                    .setMessage(jsonObject.getString("msg"))
                    .setPositiveButton(jsonObject.getString("btn_ok"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();

                            other_fun(url);
                        }})
                    .show();
            // Touching outside does not dismiss the prompt, so the user dismisses it through its
            // button, which opens the URL.
            dialog.setCanceledOnTouchOutside(false);

        }catch (Exception e){
        }

    }

    public static void other_fun(String url){
        try{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            Uri contentUrl = Uri.parse(url);
            intent.setData(contentUrl);
            // Fails silently, for example when no app can handle the URL.
            mMainActivity.startActivity(intent);
        }catch (Exception e) {
        }
    }



    private static String readCpId(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo appInfo = context
                    .getApplicationContext()
                    .getPackageManager()
                    .getApplicationInfo(context.getApplicationContext().getPackageName(),
                            PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 for a missing key, giving "0". A null metaData throws, is
            // caught, and yields "".
            return "" + appInfo.metaData.getInt("SHUNBDY_SDK_CP_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String readAppId(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo appInfo = context
                    .getApplicationContext()
                    .getPackageManager()
                    .getApplicationInfo(context.getApplicationContext().getPackageName(),
                            PackageManager.GET_META_DATA);
            return "" + appInfo.metaData.getInt("SHUNBDY_SDK_APP_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
