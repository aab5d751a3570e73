/*
 * Two-way channel between the game page and native code: outgoing messages become JSON that
 * MainActivity.self.callJs delivers, and incoming calls are dispatched by reflection to Tools.
 * Failures are caught and never reach the caller.
 */
package meng52;

import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * 网页与应用之间的通信桥
 */
public class BindingJs {
    private final static String TAG = "BindingJs";

    public BindingJs(MainActivity activity) {
    }

    /**
     * 通知网页：fromAndroidCall({"fun":fun,"data":data})
     */
    public static void callJs(String fun, Object data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fun", fun);
            jsonObject.put("data", data);
            // If MainActivity.self is still null, the resulting exception is caught and only
            // printed.
            MainActivity.self.callJs(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 网页调用Tools中同名的方法
     */
    @JavascriptInterface
    public String callAndroid(String fun, String extra) {
        try {
            Object result;
            try {
                // getMethod finds only public methods, and invoke with a null target needs a
                // static one. The String form is tried first, so a name with both forms always
                // receives extra.
                Method method = Tools.class.getMethod(fun, String.class);
                result = method.invoke(null, extra);
            } catch (NoSuchMethodException e) {
                Method method = Tools.class.getMethod(fun);
                result = method.invoke(null);
            }
            return result == null ? "" : result.toString();
        } catch (Exception e) {
            Log.e(TAG, "callAndroid " + fun + ": " + e);
        }
        return "";
    }
}
