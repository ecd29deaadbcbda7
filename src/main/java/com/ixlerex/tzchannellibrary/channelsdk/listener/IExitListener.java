/*
 * One callback with no arguments and no result, left to implementers.
 */
package com.ixlerex.tzchannellibrary.channelsdk.listener;

public interface IExitListener {
    void exitListener();
}
