package com.ixlerex.tzchannellibrary.ixlerex.listener;

/**
 * The game's side of the channel SDK: IXLEREX reports login, pay, exit and goods through it.
 */
public interface ISDKListener {
    void LoginSuccess(String player_id, String player_token, String sdk_info);

    void ReLoginSuccess(String player_id, String player_token);

    void LoginFail(String errorMsg, int errorCode);

    void PaySuccess(String product_id);

    void PayFail(String errorMsg, int errorCode);

    void PayCancel();

    void exit();

    void exitanCancel();

    void goodsLssue(String goodsId, String orderId, String ext);

    void CallCarrierPay();
}
