package com.melredor.sdk.solnomex;

import java.util.TimerTask;

/**
 * Fires once after login and starts the delayed refresh of the player's pay data.
 */
final class PingTask extends TimerTask {
    final ManweiSDK sdk;

    PingTask(ManweiSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        sdk.setRequest(ManweiSDK.nextPing);
    }
}
