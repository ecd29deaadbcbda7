/*
 * Drives the floating ball shown after login: where it starts, how it is clamped while dragged,
 * the snap to a side on release, the saved position, and a tap opening XFCenterActivity. Positions
 * are the x,y of the ball's WindowManager.LayoutParams. Every expected number follows from the
 * screen, status bar and ball sizes given above the class.
 */
package com.melredor.sdk.ball;

import static com.ixlerex.tzchannellibrary.GameHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.melredor.sdk.MLSDK;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

// Screen 320x470 px, status bar 24, ball 48x48 (Robolectric's default device).
@RunWith(RobolectricTestRunner.class)
public class BallTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }

    static FloatingMagnetView ball() {
        loggedIn();
        // Runs the main looper's pending work after login before the ball's view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return FloatingView.get(app()).getView();
    }

    /** Where the ball's window is: x, y. */
    static String at(View ball) {
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) ball.getLayoutParams();
        return p.x + "," + p.y;
    }

    static void touch(View ball, int action, int rawX, int rawY) {
        ball.onTouchEvent(MotionEvent.obtain(0, 0, action, rawX, rawY, 0));
    }

    /** Presses the ball's centre, moves the finger there, lets go, and lets the snap finish. */
    static void drag(View ball, int rawX, int rawY) {
        // 24,259 is the starting centre: x 0 + 48/2 = 24 and y 235 + 48/2 = 259, so a move to
        // rawX,rawY puts the centre there.
        touch(ball, MotionEvent.ACTION_DOWN, 24, 259);
        touch(ball, MotionEvent.ACTION_MOVE, rawX, rawY);
        touch(ball, MotionEvent.ACTION_UP, rawX, rawY);
        // 400 ms of looper time lets the release snap finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void ballStartsLeftHalfWayThenWhereLeft() throws Exception {
        FloatingMagnetView ball = ball();
        assertTrue(ball.isShown());
        // Left edge, with y 235 = 470 / 2.
        assertEquals("0,235", at(ball));
        drag(ball, 250, 100);
        reset();
        // Moving the centre to 250,100 puts the ball at 226,76. Release snaps it right to 320 - 48
        // = 272 with y kept, and a fresh ball after reset starts from that saved place.
        assertEquals("272,76", at(ball()));
    }

    @Test
    public void dragKeepsYOnScreenAndReleaseSnapsAndSaves() {
        FloatingMagnetView ball = ball();
        touch(ball, MotionEvent.ACTION_DOWN, 24, 259);
        touch(ball, MotionEvent.ACTION_MOVE, 100, 200);
        assertEquals("76,176", at(ball));
        touch(ball, MotionEvent.ACTION_MOVE, 100, 5);
        // 5 - 24 = -19 is clamped up to the status bar height, 24.
        assertEquals("76,24", at(ball));
        touch(ball, MotionEvent.ACTION_MOVE, 100, 469);
        // 469 - 24 = 445 is clamped down to 470 - 48 - 24 = 398.
        assertEquals("76,398", at(ball));
        touch(ball, MotionEvent.ACTION_UP, 100, 469);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Released at x 76, the ball snaps to the left edge and keeps its y.
        assertEquals("0,398", at(ball));
        MLSDK sdk = MLSDK.getInstance();
        assertEquals("0,398", sdk.getCache("int_floatview_x") + "," + sdk.getCache("int_floatview_y"));
    }

    @Test
    public void snapGoesToTheSideNearerTheBallsCentre() {
        FloatingMagnetView ball = ball();
        drag(ball, 161, 200);
        // A centre at 161 is past half of the 320 px width, so the ball snaps right; at exactly
        // 160 it goes left.
        assertEquals("272,176", at(ball));
        drag(ball, 160, 200);
        assertEquals("0,176", at(ball));
    }

    static ActivityController<XFCenterActivity> tap(View ball) {
        touch(ball, MotionEvent.ACTION_DOWN, 24, 259);
        // Letting go 2 px from the press still counts as a tap.
        touch(ball, MotionEvent.ACTION_UP, 26, 261);
        Intent i;
        // Skips the other activities started since login until the XFCenterActivity intent.
        do {
            i = shadowOf(app()).getNextStartedActivity();
        } while (!i.getComponent().getClassName().equals(XFCenterActivity.class.getName()));
        return Robolectric.buildActivity(XFCenterActivity.class, i).setup();
    }

    @Test
    public void tapOpensCenterWhichClosesOrLogsOut() {
        FloatingMagnetView ball = ball();
        ActivityController<XFCenterActivity> center = tap(ball);
        // The ball hides while the centre is open and shows again once it is destroyed.
        assertFalse(ball.isShown());
        view(center.get(), "ml_xf_close").performClick();
        assertTrue(center.get().isFinishing());
        center.destroy();
        assertTrue(ball.isShown());

        center = tap(ball);
        view(center.get(), "ml_xf_logout").performClick();
        assertTrue(center.get().isFinishing());
        center.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(MLSDK.getInstance().getAccessToken());
        assertEquals("个人中心退出帐号成功", ShadowToast.getTextOfLatestToast());
        // Logout takes the ball off the window, and FloatingView no longer holds it.
        assertFalse(ball.isAttachedToWindow());
        assertNull(FloatingView.get(app()).getView());
    }
}
