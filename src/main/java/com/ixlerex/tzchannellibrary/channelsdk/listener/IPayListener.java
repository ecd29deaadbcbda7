/*
 * Four callbacks, each given one string: success, fail, cancel and carrier pay.
 */
package com.ixlerex.tzchannellibrary.channelsdk.listener;

public interface IPayListener {
    void PaySuccess(String product_id);

    void PayFail(String errorMsg);

    void PayCancel(String cancel);

    void CallCarrierPay(String in);
}
