package com.melredor.sdk;

import android.content.Intent;
import android.net.Uri;

/**
 * Takes the player to a newer package of the game.
 */
class UpdateHelper {
    void GoUpdatePackage(String url) {
        MLSDK.getInstance().getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
