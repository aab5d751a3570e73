// Stand-in for the operator's SDK (not served by any registry): what a payment asks for.
package com.shunbang.dysdk.entity;

public class PayParams {
    public enum Currency { USD, TWD, HKD, CNY, THB, VND, IDR }

    private String model;
    private String cpOrder;
    private String goodsName;
    private float fee;
    private Currency currency;
    private String ext;

    public void setModel(String model) {
        this.model = model;
    }

    public void setCpOrder(String cpOrder) {
        this.cpOrder = cpOrder;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setFee(float fee) {
        this.fee = fee;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        return "model=" + model + " cpOrder=" + cpOrder + " goodsName=" + goodsName + " fee=" + fee
                + " currency=" + currency + " ext=" + ext;
    }
}
