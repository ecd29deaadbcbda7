package com.melredor.sdk.ball;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.ResourceHelper;

/**
 * Account center opened from the floating ball: log out or close. The ball is hidden while it is
 * shown and comes back when it is destroyed.
 */
public class XFCenterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_xf_center"));
        Button btnLogout = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_xf_logout"));
        Button btnClose = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_xf_close"));
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // End the session (this also removes the ball), then tell the game.
                MLSDK.getInstance().logout();
                MLSDK.getInstance().onLogout();
                finish();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FloatingMagnetView view = FloatingView.get(this).getView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
