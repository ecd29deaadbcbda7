package com.melredor.sdk;

import static com.ixlerex.tzchannellibrary.GameHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solnomex.account.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void loginFlowReachesTheGame() {
        Game game = loggedIn();
        assertNotNull(game.token);
    }

    @Test
    public void firstLaunchShowsConsent() {
        launchGame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
    }
}
