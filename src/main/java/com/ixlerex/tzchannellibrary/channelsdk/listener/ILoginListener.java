/*
 * Two outcomes: success with three strings, or failure with message and code.
 */
package com.ixlerex.tzchannellibrary.channelsdk.listener;

public interface ILoginListener {
    void LoginSuccess(String player_id, String player_token, String sdk_info);

    void LoginFail(String errorMsg, int errorCode);
}
