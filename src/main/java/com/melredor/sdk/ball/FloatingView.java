/*
 * Keeps one app-wide floating window for the ball and moves it through WindowManager. add builds
 * the layout params, restores the cached position or starts at the left edge halfway down, and
 * adds the view once. After that, the update methods change posX, posY and the params together and
 * push them to the window. getX and getY return this stored position, not the view's own
 * coordinates.
 */
package com.melredor.sdk.ball;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.ball.utils.GetApplication;
import com.melredor.sdk.ball.utils.SystemUtils;
import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.sdk.utils.StringUtils;

public class FloatingView implements IFloatingView {
    /**
     * Created by the first get call. Only that call's context is used to obtain the WindowManager.
     */
    private static FloatingView instance;
    FloatingMagnetView magnetView;
    /**
     * posX and posY mirror windowParams x and y. FloatingMagnetView reads them to pick the snap
     * target and to cache y.
     */
    private int posX;
    private int posY;
    final WindowManager windowManager;
    private final WindowManager.LayoutParams windowParams;

    private FloatingView(Context context) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.windowParams = new WindowManager.LayoutParams();
    }

    public static FloatingView get(Context context) {
        if (instance == null) {
            // Checks again inside the lock so that two threads calling at once still get a single
            // instance.
            synchronized (FloatingView.class) {
                if (instance == null) {
                    instance = new FloatingView(context);
                }
            }
        }
        return instance;
    }

    @Override
    public FloatingView add() {
        Log.e("test", "add...");
        this.windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Touches outside the ball and key input still reach the app.
        this.windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // TYPE_APPLICATION makes this an ordinary app window rather than a system overlay.
        this.windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        this.windowParams.gravity = Gravity.TOP | Gravity.START;
        String cache = MLSDK.getInstance().getCache("int_floatview_x");
        String cache2 = MLSDK.getInstance().getCache("int_floatview_y");
        Log.d("sdf001", "int_floatview_x:" + cache + " int_floatview_y:" + cache2);
        // Restoring depends on y alone, so x is parsed whenever y is cached. Example without a
        // cache: a max height of 1920 gives x 0 and y 960.
        if (!StringUtils.isNullorEmpty(cache2)) {
            this.windowParams.x = Integer.parseInt(cache);
            this.windowParams.y = Integer.parseInt(cache2);
        } else {
            this.windowParams.x = 0;
            this.windowParams.y = SystemUtils.getMaxHeight(GetApplication.get()) / 2;
        }
        this.posX = this.windowParams.x;
        this.posY = this.windowParams.y;
        this.windowParams.format = PixelFormat.RGBA_8888;
        // The lock ensures the view is built and added to the window at most once, even if add is
        // called again or from two threads.
        synchronized (this) {
            if (this.magnetView == null) {
                // The layout id is looked up by name at run time from the application context.
                this.magnetView = new MLFloatingView(GetApplication.get(), ResourceHelper.getIdentifier(GetApplication.get().getApplicationContext(), "R.layout.ml_float_icon_view"));
                Log.d("test", "addViewToWindow...");
                this.windowManager.addView(this.magnetView, this.windowParams);
            }
        }
        return this;
    }

    @Override
    public FloatingView customView(@LayoutRes int layoutId) {
        return this;
    }

    @Override
    public FloatingView customView(FloatingMagnetView magnetView) {
        this.magnetView = magnetView;
        return this;
    }

    @Override
    public FloatingMagnetView getView() {
        return this.magnetView;
    }

    @Override
    public int getX() {
        return this.posX;
    }

    @Override
    public int getY() {
        return this.posY;
    }

    @Override
    public FloatingView icon(@DrawableRes int iconId) {
        return this;
    }

    @Override
    public FloatingView layoutParams(ViewGroup.LayoutParams layoutParams) {
        return this;
    }

    @Override
    public FloatingView listener(MLFloatClickListener mLFloatClickListener) {
        // The listener is set on the view, so add or customView must run first. Otherwise the
        // listener is only logged and dropped.
        if (this.magnetView != null) {
            this.magnetView.setMagnetViewListener(mLFloatClickListener);
        } else {
            Log.e("MLSDK", "mEnFloatingView is null");
        }
        return this;
    }

    @Override
    public FloatingView remove() {
        // Removal is posted to the main looper, so remove can be called from any thread.
        new Handler(Looper.getMainLooper()).post(new RemoveViewTask(this));
        return this;
    }

    @Override
    public void updateX(int x) {
        this.posX = x;
        this.windowParams.x = x;
        // Each update needs the view already added by add, and the window moves at once.
        this.windowManager.updateViewLayout(this.magnetView, this.windowParams);
    }

    @Override
    public void updateXY(int x, int y) {
        this.posX = x;
        this.windowParams.x = x;
        this.posY = y;
        this.windowParams.y = y;
        // Called on each drag move, so every pointer step becomes one layout update.
        this.windowManager.updateViewLayout(this.magnetView, this.windowParams);
    }

    @Override
    public void updateY(int y) {
        this.posY = y;
        this.windowParams.y = y;
        this.windowManager.updateViewLayout(this.magnetView, this.windowParams);
    }
}
