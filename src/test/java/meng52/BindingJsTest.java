/*
 * Robolectric tests that play the page's side of BindingJs. Each call goes through callAndroid and
 * then drains the main looper. The checks then read the resulting fromAndroidCall message, views,
 * dialogs, toasts, started intents or log lines. JUnit builds a new instance per test method, so
 * each test works on a freshly set-up MainActivity.
 */
package meng52;

import static meng52.MainActivityTest.click;
import static meng52.MainActivityTest.lastCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.sgzmzz.gb.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindingJsTest {
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final WebView web = activity.findViewById(R.id.web_view);
    /**
     * Taken from the WebView's registered interfaces, so the tests use the same instance the page
     * reaches under the name BindingJs.
     */
    final BindingJs bridge = (BindingJs) shadowOf(web).getJavascriptInterface("BindingJs");

    String call(String fun, String extra) {
        String result = bridge.callAndroid(fun, extra);
        // Runs whatever the call queued on the main looper, so its effects are in place before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * The positive button of ShunbDySdk's sign-in dialog completes a successful login with a
     * random UUID token.
     */
    void signIn() {
        call("login", "");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Substring search over every message Robolectric captured from android.util.Log, used to see
     * what reached ShunbDySdk.
     */
    boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pageQueriesAnswerThroughFromAndroidCall() throws Exception {
        // initSDK returns an empty string to the caller, yet the page is told through
        // fromAndroidCall with the argument echoed as data.
        assertEquals("", call("initSDK", "abc"));
        assertEquals("{\"fun\":\"initSDK\",\"data\":\"abc\"}", lastCall(web).toString());
        call("checkPackage", "");
        // The expected JSON pins the types: checkPackage sends the number 1, while
        // force_update_check sends the string "1".
        assertEquals("{\"fun\":\"checkPackage\",\"data\":1}", lastCall(web).toString());
        call("force_update_check", "");
        assertEquals("{\"fun\":\"force_update_check\",\"data\":\"1\"}", lastCall(web).toString());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        call("getPhoneID", "");
        assertEquals("{\"fun\":\"getPhoneID\",\"data\":\"a1b2c3\"}", lastCall(web).toString());
        // Denying READ_PHONE_STATE must not change the answer: getPhoneID still reports the
        // ANDROID_ID set above.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        call("getPhoneID", "");
        assertEquals("{\"fun\":\"getPhoneID\",\"data\":\"a1b2c3\"}", lastCall(web).toString());
        // getAppName answers through the return value instead, here the package name, and it
        // accepts a null extra.
        assertEquals("com.sgzmzz.gb", call("getAppName", null));
        // An unknown name fails both lookups, and callAndroid turns the NoSuchMethodException into
        // an empty string.
        assertEquals("", call("noSuchFunction", "x"));
    }

    @Test
    public void floatViewHidesAndShows() {
        View floatView = activity.findViewById(R.id.demo_floatview);
        call("showFloat", "");
        assertEquals(View.VISIBLE, floatView.getVisibility());
        call("hideFloat", "");
        assertEquals(View.GONE, floatView.getVisibility());
    }

    @Test
    public void forceUpdateLinkOpensTheUrl() {
        // The extra is a JSON object. msg becomes the dialog message, btn_ok becomes the positive
        // button text, and url becomes the data of the ACTION_VIEW intent started on click.
        call("force_update_link", "{\"title\":\"更新\",\"msg\":\"请更新\",\"btn_ok\":\"去更新\",\"url\":\"http://cdn.example/app.apk\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请更新", shadowOf(dialog).getMessage().toString());
        assertEquals("去更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://cdn.example/app.apk", intent.getDataString());
    }

    @Test
    public void logoutReloads() {
        call("logout", "");
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void loginSendsTokenAndShowsFloatViewOrToastsOnCancel() throws Exception {
        signIn();
        JSONObject login = lastCall(web);
        assertEquals("login", login.getString("fun"));
        assertFalse(login.getJSONObject("data").getString("token_string").isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.demo_floatview).getVisibility());

        // A second sign-in that is cancelled takes the failure path and shows the toast asking to
        // enter the game again.
        call("login", "");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("登录失败，请重新进入游戏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payReachesTheSdkOnlyWhenSignedIn() {
        String order = "{\"fee\":\"6.0\",\"goods_name\":\"gems\",\"cporder\":\"o-1\",\"ext\":\"s1\",\"currency\":\"RMB\"}";
        // Before any sign-in, pay must neither toast nor reach ShunbDySdk.pay, whose log line
        // would contain cpOrder=o-1.
        call("pay", order);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(logged("cpOrder=o-1"));

        signIn();
        call("pay", order);
        // The logged PayParams show the conversions: fee "6.0" becomes a float, RMB becomes CNY,
        // ext is wrapped as {"ext":"s1"}, and model is 1. ShunbDySdk.pay always answers unpaid,
        // hence the failure toast.
        assertTrue(logged("model=1 cpOrder=o-1 goodsName=gems fee=6.0 currency=CNY ext={\"ext\":\"s1\"}"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savePlayerInfoUploadsRoleWithManifestIds() {
        call("savePlayerInfo", "{\"server_id\":\"7\",\"server_name\":\"s7\",\"role_id\":\"r9\","
                + "\"role_name\":\"Guan\",\"level\":\"30\",\"vip\":\"2\",\"token\":\"t0\"}");
        // cpId and appId are absent from the page's JSON, so the app supplies them. server_id "7"
        // is stored as an int. The match stops before loginToken, so the token sent is not
        // checked.
        assertTrue(logged("cpId=1001 appId=2002 serverId=7 serverName=s7 roleId=r9 roleName=Guan level=30 vip=2"));
    }
}
