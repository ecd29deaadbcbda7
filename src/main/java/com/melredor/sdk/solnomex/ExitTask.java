/*
 * Runnable that finishes whichever activity MLSDK.getContext() returns at the moment it runs.
 */
package com.melredor.sdk.solnomex;

import com.melredor.sdk.MLSDK;

/**
 * Ends the game's activity.
 */
final class ExitTask implements Runnable {
    final ManweiSDK sdk;

    ExitTask(ManweiSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        MLSDK.getInstance().getContext().finish();
    }
}
