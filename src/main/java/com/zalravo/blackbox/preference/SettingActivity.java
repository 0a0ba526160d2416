package com.zalravo.blackbox.preference;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.support.BaseActivity;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;

/**
 * The settings screen: tabs for the general settings (0), recording and storage (1), connection
 * and auto start (2) and the about page (3). The extra "tab_no" picks the tab that opens first.
 */
public class SettingActivity extends BaseActivity {

    public static final String EXTRA_TAB_NO = "tab_no";

    private static final int[] TAB_TITLES = {
            R.string.setting_tab_general,
            R.string.setting_tab_recording,
            R.string.setting_tab_connection,
            R.string.setting_tab_about,
    };

    private final Logger logger = new Logger(SettingActivity.class);

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Full screen follows the auto-start setting; turning it off clears the flag again.
     */
    public void applyFullScreenSetting() {
        Window window = getWindow();
        if (AppSettings.isAutoStartEnabled(getContext())) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private int getRequestedTab(Intent intent) {
        int tab = intent == null ? 0 : intent.getIntExtra(EXTRA_TAB_NO, 0);
        if (tab < 0 || tab >= TAB_TITLES.length) {
            tab = 0;
        }
        return tab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyFullScreenSetting();

        setContentView(R.layout.activity_setting_tabs);
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.setting_pager);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(AppUtils.getLocalizedString(getContext(), R.string.setting_title));

        viewPager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        viewPager.setAdapter(new SettingPagerAdapter(getSupportFragmentManager()));

        int tab = savedInstanceState != null
                ? savedInstanceState.getInt(EXTRA_TAB_NO, 0)
                : getRequestedTab(getIntent());
        logger.debug("open tab %d", tab);
        viewPager.setCurrentItem(tab);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra(EXTRA_TAB_NO)) {
            viewPager.setCurrentItem(getRequestedTab(intent));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_TAB_NO, viewPager.getCurrentItem());
    }

    private class SettingPagerAdapter extends FragmentPagerAdapter {

        SettingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new SettingsFragment();
                case 1:
                    return new SettingsFragment2();
                case 2:
                    return new ConnectionSettingsFragment();
                default:
                    return new AboutFragment();
            }
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return AppUtils.getLocalizedString(getContext(), TAB_TITLES[position]);
        }
    }
}
