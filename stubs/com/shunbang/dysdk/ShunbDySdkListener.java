// Stand-in for the operator's sign-in and payment SDK (not served by any registry): the callbacks the app hands it.
package com.shunbang.dysdk;

import com.shunbang.dysdk.entity.ExitResult;
import com.shunbang.dysdk.entity.InitResult;
import com.shunbang.dysdk.entity.LoginResult;
import com.shunbang.dysdk.entity.LogoutResult;
import com.shunbang.dysdk.entity.PayResult;

public interface ShunbDySdkListener {
    interface InitListener {
        void onInitCallBack(InitResult result);
    }

    interface LoginListener {
        void onLoginCallBack(LoginResult result);
    }

    interface LogoutListener {
        void onLogoutCallBack(LogoutResult result);
    }

    interface ExitListener {
        void onExitCallBack(ExitResult result);
    }

    interface PayListener {
        void onPayCallBack(PayResult result);
    }

    interface UploadRoleDataListener {
        void onCallBack(boolean isSeccuss, String message);
    }
}
