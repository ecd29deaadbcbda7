import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlerex.tzchannellibrary.main.SDKBaseActivity;

import gameserver.GameServer;

import java.io.FileInputStream;
import java.net.URI;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: does the host's part of running the library as a game ships it. Robolectric is the
 * Android device: it starts the manifest's SDKApplication and SDKBaseActivity against the
 * stand-in game server from stubs/, on the address the shipped settings name, and prints what is
 * on screen once it settles.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        Properties settings = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/ml_developer_config.properties")) {
            settings.load(in);
        }
        GameServer server = new GameServer(URI.create(settings.getProperty("ML_MAIN_URL")).getPort(),
                settings.getProperty("ML_APPKEY"));
        server.start();
        try {
            Activity game = Robolectric.buildActivity(SDKBaseActivity.class).setup().get();
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog over " + game.getClass().getSimpleName());
                print(dialog.getWindow().getDecorView());
            } else {
                System.out.println("== activity " + game.getClass().getSimpleName());
                print(game.getWindow().getDecorView());
            }
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof android.widget.Button ? "[" : "") + ((TextView) view).getText()
                    + (view instanceof android.widget.Button ? "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
