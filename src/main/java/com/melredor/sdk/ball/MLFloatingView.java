package com.melredor.sdk.ball;

import android.content.Context;
import android.support.annotation.LayoutRes;

/**
 * The floating ball with its content inflated from a layout.
 */
public class MLFloatingView extends FloatingMagnetView {

    public MLFloatingView(Context context, @LayoutRes int layoutId) {
        super(context, null);
        inflate(context, layoutId, this);
    }
}
