package com.melredor.sdk.solnomex;

/**
 * The channel's progress; ManweiSDK compares these by declaration order.
 */
enum SDKState {
    StateDefault,
    StateInited,
    StateLogin,
    StateLogined
}
