/*
 * Reads the numeric statusnu and the text status from mDataObject. With no data object, statusnu
 * stays 0, so isPaySuccess is false and getStatus returns null.
 */
package com.quavitia.dalritec.plane.model.http;

/**
 * 订单状态
 */
public class OrderStatusResult extends BaseResult {

    private int statusnu;//支付状态 1为支付成功 否则为不成功
    private String status;//结果

    public OrderStatusResult(String result) {
        super(result);
        if (mDataObject != null) {
            statusnu = mDataObject.optInt("statusnu");
            status = mDataObject.optString("status");
        }
    }
    public boolean isPaySuccess() {
        return statusnu == 1;
    }

    public String getStatus() {
        return status;
    }

}
