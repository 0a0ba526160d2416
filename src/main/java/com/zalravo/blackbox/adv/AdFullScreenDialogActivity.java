/*
 * Screen with rate and close buttons that opens an AdDialog as soon as it is created. Close
 * finishes the activity, and rate hands off to IntentHelper.rateAutoBoy.
 */
package com.zalravo.blackbox.adv;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.support.BaseActivity;
import com.zalravo.blackbox.util.IntentHelper;
import com.zalravo.blackbox.util.Logger;

public class AdFullScreenDialogActivity extends BaseActivity implements View.OnClickListener {

    AdDialog dialog;

    public AdFullScreenDialogActivity() {
        final Logger log = new Logger(AdMainFullScreenActivity.class);
    }

    private void showDialog() {
        // The no-action-bar theme and the dialog's own match-parent sizing make the dialog cover
        // the screen.
        dialog = new AdDialog(this, R.style.Theme_AppCompat_Light_NoActionBar);
        // After each close or failed load, the dismiss listener asks the same dialog to load a
        // fresh ad, which the dialog shows if it is displayed again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.loadAd();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                finish();
                break;

            case R.id.rate:
                IntentHelper.rateAutoBoy(getContext());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv_splash);
        findViewById(R.id.rate).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        showDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
