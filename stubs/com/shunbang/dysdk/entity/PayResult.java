// Stand-in for the operator's SDK (not served by any registry): the answer to a payment.
package com.shunbang.dysdk.entity;

public class PayResult {
    private final boolean seccuss;

    public PayResult(boolean seccuss) {
        this.seccuss = seccuss;
    }

    public boolean isSeccuss() {
        return seccuss;
    }
}
