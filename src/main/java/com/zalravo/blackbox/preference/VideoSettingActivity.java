/*
 * Shows the video settings screen. onCreate sets the window's full-screen flag from AppSettings,
 * inflates activity_setting_pro and makes its toolbar the action bar with an up arrow and the
 * video settings title. It then places a RecordingSettingsFragment in the div_main container.
 * ToolbarHelper re-adjusts the toolbar on configuration changes, and the home button closes the
 * activity.
 */
package com.zalravo.blackbox.preference;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.support.BaseActivity;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util2.ToolbarHelper;

public class VideoSettingActivity extends BaseActivity {

    private final Logger logger = new Logger(VideoSettingActivity.class);
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private TabLayout tabLayout;

    /**
     * Full screen follows AppSettings.isAutoStartEnabled: the flag is set when it is on and
     * cleared otherwise, so calling this again after the setting changes updates the window either
     * way.
     */
    public void applyFullScreen() {
        if (AppSettings.isAutoStartEnabled(getContext())) {
            Window window = getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ToolbarHelper.adjustToolbar(getContext(), this.toolbar);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the window flag is already set when the content first
        // appears.
        applyFullScreen();

        View view = getLayoutInflater().inflate(R.layout.activity_setting_pro, null);
        toolbar = view.findViewById(R.id.toolbar);
        tabLayout = view.findViewById(R.id.tab_layout);
        appBarLayout = view.findViewById(R.id.appbar);
        setContentView(view);
        setSupportActionBar(toolbar);

        // getSupportActionBar() is non-null here because setSupportActionBar has just installed
        // the toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(AppUtils.getLocalizedString(getContext(), R.string.video_setting_txt));

        RecordingSettingsFragment fragment = new RecordingSettingsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment the container held and adds this one tagged with its
        // canonical class name, which findFragmentByTag can use to look it up.
        transaction.replace(R.id.div_main, fragment, RecordingSettingsFragment.class.getCanonicalName());
        transaction.commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity instead of navigating to a parent, which returns to
        // whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
