/*
 * Draws the draggable floating ball and turns touches into window moves, an edge snap and a click.
 * The view does not move itself: each drag step calls the shared FloatingView, which updates the
 * window's layout params, and the x and y read on release come from there. On release, x is
 * animated to 0 or to the right edge over 300 ms on a decelerating curve, y is cached, and the
 * click listener fires if the finger stayed within 8dp. Screen size is read when the view is
 * built, on each press and on configuration change.
 */
package com.melredor.sdk.ball;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.ball.utils.SystemUtils;

public class FloatingMagnetView extends FrameLayout {
    public static final int MARGIN_EDGE = 13;
    /**
     * Raw screen point of the last press, compared on release to tell a click from a drag.
     */
    float downRawX;
    float downRawY;
    /**
     * The running snap animation. It is cleared through clearAnimator and cancelled by the next
     * press.
     */
    ValueAnimator animator;
    private boolean attachToEdge = true;
    private MLFloatClickListener clickListener;
    private float lastRawX;
    private float lastRawY;
    protected int mScreenWidth;
    private int screenHeight;
    /**
     * Read once when the view is built, and used as both the top and bottom margin while dragging.
     */
    private int statusBarHeight = SystemUtils.getStatusBarHeight(getContext());
    private long touchDownTime;
    private TimeInterpolator interpolator;
    private int viewHeight;
    private int viewWidth;
    private float viewX;
    private float viewY;

    public FloatingMagnetView(Context context) {
        this(context, null);
    }

    public FloatingMagnetView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FloatingMagnetView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setClickable(true);
        updateSize();
    }

    static void clearAnimator(FloatingMagnetView view) {
        view.animator = null;
    }

    protected boolean isOnClickEvent() {
        return System.currentTimeMillis() - this.touchDownTime < 300;
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Rotation swaps width and height, so the bounds used for clamping and snapping are read
        // again.
        updateSize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float rawX = motionEvent.getRawX();
        float rawY = motionEvent.getRawY();
        this.viewX = getX();
        this.viewY = getY();
        this.lastRawX = motionEvent.getRawX();
        this.lastRawY = motionEvent.getRawY();
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
        switch (motionEvent.getAction()) {
            // A press remembers its point and stops any running snap, so the drag starts from
            // where the ball is now.
            case MotionEvent.ACTION_DOWN:
                this.downRawX = rawX;
                this.downRawY = rawY;
                if (this.animator != null && this.animator.isRunning()) {
                    this.animator.cancel();
                }
                updateSize();
                break;
            case MotionEvent.ACTION_UP:
                // snap to the nearer screen edge
                int x = FloatingView.get(MLSDK.getInstance().getContext()).getX();
                // This compares the ball's center with half the screen width. Example: screen
                // 1080, ball 120 at x 500 gives 500*2+120 = 1120 > 1080, so it snaps to 960. At x
                // 400 the sum is 920, so it snaps to 0.
                int targetX = x * 2 + getWidth() > this.mScreenWidth ? this.mScreenWidth - getWidth() : 0;
                Log.d("sdf001", "event.getRawY()：" + motionEvent.getRawY() + "  getY() :" + getY());
                // Only y is cached here (the window y); x is saved when the snap ends.
                MLSDK.getInstance().setCache("int_floatview_y", FloatingView.get(MLSDK.getInstance().getContext()).getY() + "");
                // Animates an int from the window x to targetX. Each frame and the end of the
                // animation are handled by the two listeners added below.
                this.animator = ObjectAnimator.ofInt(x, targetX);
                this.animator.addUpdateListener(new MagnetAnimUpdateListener(this));
                // One decelerating interpolator is made on the first release and reused for later
                // snaps.
                if (this.interpolator == null) {
                    this.interpolator = new DecelerateInterpolator();
                }
                this.animator.setInterpolator(this.interpolator);
                this.animator.addListener(new MagnetAnimEndListener(this));
                this.animator.setDuration(300).start();
                // a touch that moved no more than 8dp counts as a click
                if (!(Math.abs(rawX - this.downRawX) > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, MLSDK.getInstance().getContext().getResources().getDisplayMetrics())) && !(Math.abs(rawY - this.downRawY) > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, MLSDK.getInstance().getContext().getResources().getDisplayMetrics()))) {
                    if (this.clickListener != null) {
                        Log.e("test", "dealClickEvent");
                        this.clickListener.onClick(this);
                    } else {
                        Log.e("test", "dealClickEvent is null");
                    }
                }
                break;
            // A move centers the ball under the finger. y stays between the status bar height and
            // screen height minus the view and status bar heights. x is not clamped.
            case MotionEvent.ACTION_MOVE:
                // The ball is centered under the finger. Example: a status bar of 60, a screen
                // height of 1920 and a ball 120 high keep y within 60..1740.
                int newX = (int) (motionEvent.getRawX() - getWidth() / 2);
                int newY = (int) (motionEvent.getRawY() - getHeight() / 2);
                if (newY < this.statusBarHeight) {
                    newY = this.statusBarHeight;
                }
                if (newY > (this.screenHeight - getHeight()) - this.statusBarHeight) {
                    newY = (this.screenHeight - getHeight()) - this.statusBarHeight;
                }
                FloatingView.get(MLSDK.getInstance().getContext()).updateXY(newX, newY);
                break;
        }
        return false;
    }

    public void setMagnetViewListener(MLFloatClickListener mLFloatClickListener) {
        this.clickListener = mLFloatClickListener;
    }

    protected void updateSize() {
        // These bounds feed the snap target on release and the y clamp while dragging.
        this.mScreenWidth = SystemUtils.getMaxWidth(getContext());
        this.screenHeight = SystemUtils.getMaxHeight(getContext());
    }
}
