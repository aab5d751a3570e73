// Stand-in for the operator's sign-in and payment SDK (not served by any registry). It is not the operator's
// service: sign-in is a plain dialog that hands out a fresh token, and billing always answers unpaid.
package com.shunbang.dysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.shunbang.dysdk.entity.ExitResult;
import com.shunbang.dysdk.entity.InitResult;
import com.shunbang.dysdk.entity.LoginResult;
import com.shunbang.dysdk.entity.PayParams;
import com.shunbang.dysdk.entity.PayResult;
import com.shunbang.dysdk.entity.RoleData;

import java.util.UUID;

public class ShunbDySdk {
    private static final String TAG = "ShunbDySdk";
    private static ShunbDySdk instance;

    private ShunbDySdkListener.LoginListener loginListener;
    private ShunbDySdkListener.LogoutListener logoutListener;
    private ShunbDySdkListener.ExitListener exitListener;
    private InitResult initResult = new InitResult(InitResult.Status.NONE);
    private LoginResult loginResult = new LoginResult(LoginResult.Status.NONE, null, null);

    public static synchronized ShunbDySdk getInstance() {
        if (instance == null) {
            instance = new ShunbDySdk();
        }
        return instance;
    }

    public void setLoginListener(ShunbDySdkListener.LoginListener listener) {
        loginListener = listener;
    }

    public void setLogoutListener(ShunbDySdkListener.LogoutListener listener, boolean showFloatLogout) {
        logoutListener = listener;
    }

    public void setExitListener(ShunbDySdkListener.ExitListener listener) {
        exitListener = listener;
    }

    /** Each start of the app begins a new session: initialised, nobody signed in. */
    public void initSdk(Activity activity, ShunbDySdkListener.InitListener listener) {
        loginResult = new LoginResult(LoginResult.Status.NONE, null, null);
        initResult = new InitResult(InitResult.Status.SECCUSS);
        listener.onInitCallBack(initResult);
    }

    public InitResult getInitResult() {
        return initResult;
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public boolean isLogin() {
        return loginResult.isSeccuss();
    }

    public void showLoginDialog(Activity activity, boolean autoLogin) {
        loginResult = new LoginResult(LoginResult.Status.ING, null, null);
        new AlertDialog.Builder(activity)
                .setTitle("登录")
                .setCancelable(false)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishLogin(new LoginResult(LoginResult.Status.SECCUSS, UUID.randomUUID().toString(), null));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishLogin(new LoginResult(LoginResult.Status.FAIL, null, "login cancelled"));
                    }
                })
                .show();
    }

    private void finishLogin(LoginResult result) {
        loginResult = result;
        if (loginListener != null) {
            loginListener.onLoginCallBack(result);
        }
    }

    public void showExitDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("退出游戏？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (exitListener != null) {
                            exitListener.onExitCallBack(new ExitResult());
                        }
                        activity.finish();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** No billing service stands behind this: every payment answers unpaid. */
    public void pay(Activity activity, PayParams params, ShunbDySdkListener.PayListener listener) {
        Log.i(TAG, "pay " + params);
        listener.onPayCallBack(new PayResult(false));
    }

    public void uploadRoleInfo(RoleData roleData, ShunbDySdkListener.UploadRoleDataListener listener) {
        listener.onCallBack(true, "uploaded " + roleData);
    }
}
