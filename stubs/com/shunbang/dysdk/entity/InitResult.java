// Stand-in for the operator's SDK (not served by any registry): the answer to initSdk.
package com.shunbang.dysdk.entity;

public class InitResult {
    public enum Status { NONE, SECCUSS, FAIL }

    private final Status status;

    public InitResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isSeccuss() {
        return status == Status.SECCUSS;
    }
}
