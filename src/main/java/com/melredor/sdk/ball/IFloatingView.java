package com.melredor.sdk.ball;

import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.view.ViewGroup;

/**
 * The floating ball's window operations, implemented by FloatingView.
 */
public interface IFloatingView {
    FloatingView add();

    FloatingView customView(@LayoutRes int i);

    FloatingView customView(FloatingMagnetView magnetView);

    FloatingMagnetView getView();

    int getX();

    int getY();

    FloatingView icon(@DrawableRes int i);

    FloatingView layoutParams(ViewGroup.LayoutParams layoutParams);

    FloatingView listener(MLFloatClickListener mLFloatClickListener);

    FloatingView remove();

    void updateX(int i);

    void updateXY(int i, int i2);

    void updateY(int i);
}
