// Stand-in for the operator's SDK (not served by any registry): the state and answer of a sign-in.
package com.shunbang.dysdk.entity;

public class LoginResult {
    public enum Status { NONE, ING, SECCUSS, FAIL }

    private final Status status;
    private final String token;
    private final String errorMsg;

    public LoginResult(Status status, String token, String errorMsg) {
        this.status = status;
        this.token = token;
        this.errorMsg = errorMsg;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isSeccuss() {
        return status == Status.SECCUSS;
    }

    public String getToken() {
        return token;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
