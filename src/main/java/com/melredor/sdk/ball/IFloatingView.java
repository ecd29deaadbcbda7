/*
 * Window operations of the floating ball: the FloatingView-returning calls chain a setup such as
 * add, icon and listener, while the update methods move the added view in place.
 */
package com.melredor.sdk.ball;

import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.view.ViewGroup;

/**
 * The floating ball's window operations, implemented by FloatingView.
 */
public interface IFloatingView {
    FloatingView add();

    FloatingView customView(@LayoutRes int layoutId);

    FloatingView customView(FloatingMagnetView magnetView);

    /**
     * Null once RemoveViewTask has run, which XFCenterActivity checks for.
     */
    FloatingMagnetView getView();

    int getX();

    int getY();

    FloatingView icon(@DrawableRes int iconId);

    FloatingView layoutParams(ViewGroup.LayoutParams layoutParams);

    FloatingView listener(MLFloatClickListener mLFloatClickListener);

    FloatingView remove();

    void updateX(int x);

    void updateXY(int x, int y);

    void updateY(int y);
}
