/*
 * Shows recorded videos as swipeable list pages: four normally, plus a fifth when
 * StorageConfig.storageEnabled is set. In portrait a spinner picks the page, and in landscape tabs
 * do. The spinner listener moves the pager, and the page-change listener moves the spinner back,
 * so both stay on one index. Broadcasts about video changes, and results for request code 1, reach
 * the page fragments through the adapter, which returns null past the last page. The delete menu
 * item puts the current fragment into view mode 2 and starts an action mode whose callback returns
 * it to mode 1 when the mode ends.
 */
package com.zalravo.blackbox.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.adv.BannerAd;
import com.zalravo.blackbox.support.CountingActivity;
import com.zalravo.blackbox.util.AdUtils;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.StorageConfig;
import com.zalravo.blackbox.util2.ToolbarHelper;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.vo.MovieData;

import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends CountingActivity {

    private Logger log = new Logger(VideoListActivity.class);

    private Toolbar toolbar;
    private Spinner spinner;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private AppBarLayout appBarLayout;
    private VideoPagerAdapter pagerAdapter;

    private BannerAd adController;
    /**
     * Pages in pager order; this same list object is handed to the adapter, so both read the same
     * pages.
     */
    private List<Fragment> fragments;
    private ActionMode actionMode;
    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy.
     */
    private MovieUpdateReceiver updateReceiver = new MovieUpdateReceiver();

    /**
     * Chooses the title array by the same flag that decides whether the fifth page exists;
     * getPageTitle indexes the chosen array by page position.
     */
    private int getTitlesArrayId() {
        return (StorageConfig.storageEnabled) ?
                R.array.movielist_titles : R.array.movielist_titles2;
    }

    private String getLocalizedString(int id) {
        return AppUtils.getLocalizedString(getContext(), id);
    }

    /**
     * Resolves the page at the pager's current index through instantiateItem, which for a
     * FragmentPagerAdapter returns the fragment already attached at that position when there is
     * one.
     */
    private MovieListFragment getCurrentFragment() {
        return (MovieListFragment) viewPager.getAdapter().instantiateItem(viewPager, getCount());
    }

    /**
     * Rebuilds the spinner adapter on every call so its entries follow the current title array. It
     * then selects the current page without animation and shows only one of spinner or tabs; the
     * hidden one is INVISIBLE, so it keeps its layout space.
     */
    private void updateSpinnerVisibility() {

        // 스피너 세팅
        ArrayAdapter<CharSequence> adapter;

        adapter = ArrayAdapter.createFromResource(this, getTitlesArrayId(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(viewPager.getCurrentItem(), false);

        // 보여주는 방식 설정 / 텝 or spinner

        if (RecordingUtils.isPortrait(getContext())) {
            spinner.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.INVISIBLE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getCount() {
        // Returns the index of the visible page, not a total; the rest of the class relies on it
        // as that index.
        return viewPager.getCurrentItem();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                MovieData movieData = intent.getParcelableExtra("EXT_MOVIEDATA");

                if (movieData != null) {

                    // Only pages 0 and 4 are refreshed. With storage disabled there are four
                    // pages, getItem(4) returns null and is skipped, so only page 0 refreshes.
                    for (int i=0; i<5; i++) {

                        if (i == 4 || i == 0) {

                            MovieListFragment fragment = (MovieListFragment) pagerAdapter.getItem(i);
                            if (fragment != null) {
                                fragment.refreshIfResumed();
                            }
                        }
                    }

                    // Returns to the first page after the refresh.
                    viewPager.setCurrentItem(0);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateSpinnerVisibility();

        if (adController != null)
            adController.setup();

        ToolbarHelper.updateToolbar(getContext(), toolbar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar while auto-start is enabled.
        if (AppSettings.isAutoStartEnabled(getContext())) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }

        View view;
        view = LayoutInflater.from(this).inflate(R.layout.activity_videolist, null);

        spinner = view.findViewById(R.id.spinner_highlight_menu);
        toolbar = view.findViewById(R.id.toolbar_highlight);
        viewPager = view.findViewById(R.id.viewpager_highlight);
        tabLayout = view.findViewById(R.id.tabs_highlight);
        appBarLayout = view.findViewById(R.id.appbar_highlight);

        setContentView(view);

        fragments = new ArrayList<>();
        // The second argument matches the page position; the first goes 0, 1, 3, 2 and, on the
        // fifth page, 9.
        fragments.add(MovieListFragment.newInstance(0, 0));
        fragments.add(MovieListFragment.newInstance(1, 1));
        fragments.add(MovieListFragment.newInstance(3, 2));
        fragments.add(MovieListFragment.newInstance(2, 3));

        if (StorageConfig.storageEnabled) {
            fragments.add(MovieListFragment.newInstance(9, 4));
        }

        viewPager.setOnPageChangeListener(pageChangeListener);

        // The limit covers every page beside the visible one, so all page fragments stay created
        // and the refresh loops reach them.
        viewPager.setOffscreenPageLimit((StorageConfig.storageEnabled) ? 5 : 4);

        pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        spinner.setOnItemSelectedListener(spinnerListener);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        adController = AdUtils.createActivityBanner(this);

        // ACTION_SUBTITLES_ADDED and ACTION_VIDEOFILE_DELETED are received but match no branch in
        // onReceive, so they change nothing.
        IntentFilter filter = new IntentFilter("UPDATE_UPLOADED_DATA");
        filter.addAction("ACTION_SUBTITLES_ADDED");
        filter.addAction("ACTION_VIDEO_ITEM_CHANGED");
        filter.addAction("ACTION_VIDEOFILE_ADDED");
        filter.addAction("ACTION_VIDEOFILE_DELETED");
        filter.addAction("ACTION_VIDEOFILE_UPDATED");
        // From API 33 the export flag is passed; RECEIVER_NOT_EXPORTED limits delivery to this
        // app's own broadcasts and the system's.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateReceiver, filter);
        }

        // Linking tabs to the pager is posted, so it runs after onCreate returns, on a later pass
        // of the main thread's queue.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        // Runs last, once the pager has its adapter, so the spinner selection reads a valid
        // current item.
        updateSpinnerVisibility();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem item;

        // 동영상 선택삭제 버튼
        item = menu.add(0, R.id.item_select_delete, 0, getLocalizedString(R.string.text_delete));
        item.setIcon(R.drawable.ic_action_discard);

        // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so delete always stays on the toolbar.
        MenuItemCompat.setShowAsAction(item, 2);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {

        if (adController != null)
            adController.hide();

        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws, so the two must stay matched.
        unregisterReceiver(updateReceiver);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Looked up before the switch, so the lookup also runs for the home button.
        MovieListFragment fragment = getCurrentFragment();
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            // Selection mode is set before the action mode starts, because onCreateActionMode
            // sets the same fragment to selection mode again.
            case R.id.item_select_delete:
                // delete selection mode
                fragment.setViewMode(2);

                actionMode = startSupportActionMode(new ActionModeCallback());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {

        if (adController != null)
            adController.pause();

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adController != null)
            adController.resume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Moving the pager fires onPageSelected, which sets the spinner to the same position. The
     * pager ignores a move to the page it already shows, so the two listeners do not loop.
     */
    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
            viewPager.setCurrentItem(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Ends deletion mode only while page 0 is shown.
     */
    public void finishActionModeIfOnFirstTab() {
        if (getCount() == 0) {
            if (actionMode != null)
                actionMode.finish();
        }
    }

    /**
     * Walks five slots whatever the page count, relying on getItem returning null past the last
     * page. Passing -1, as the receiver does, matches no slot, so every page refreshes.
     */
    public void refreshOtherFragmentsExcept(int index) {

        for (int i=0; i<5; i++) {

            if (i != index) {

                MovieListFragment fragment = (MovieListFragment) pagerAdapter.getItem(i);
                if (fragment != null) {
                    fragment.refreshIfResumed();
                }
            }
        }
    }

    /**
     * Passes the changed movie to every page except index; the receiver passes the visible page,
     * which is left untouched.
     */
    public void updateOtherFragments(MovieData movie, int index) {

        for (int i=0; i<5; i++) {

            if (i != index) {

                MovieListFragment fragment = (MovieListFragment) pagerAdapter.getItem(i);
                if (fragment != null) {
                    fragment.updateItem(movie);
                }
            }
        }
    }

    /**
     * Routes broadcasts by action: an uploaded item refreshes only the visible page. A changed or
     * added video refreshes all pages, and an updated file goes to all pages except the visible
     * one.
     */
    private class MovieUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null)
                return;

            MovieData movie = intent.getParcelableExtra("EXT_MOVIEDATA");

            if ("UPDATE_UPLOADED_DATA".equals(intent.getAction())) {

                if (movie != null) {

                    MovieListFragment fragment = getCurrentFragment();
                    // Skipped when the fragment is not attached.
                    if (fragment != null && fragment.isAdded()) {
                        fragment.refreshItem(movie);
                    }
                }

            } else if ("ACTION_VIDEO_ITEM_CHANGED".equals(intent.getAction())
                    || "ACTION_VIDEOFILE_ADDED".equals(intent.getAction())){

                refreshOtherFragmentsExcept(-1);

            } else if ("ACTION_VIDEOFILE_UPDATED".equals(intent.getAction())) {

                updateOtherFragments(movie, getCount());
            }
        }
    }

    /**
     * Drives the deletion action mode for whichever page is current at each callback.
     */
    private final class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            MovieListFragment fragment = getCurrentFragment();
            // Repeats the mode 2 already set in onOptionsItemSelected.
            fragment.setViewMode(2);

            MenuItem item;

            item = menu.add(0, R.id.item_selectall, 0, getText(R.string.text_delete_selectall));
            item.setIcon(R.drawable.ic_action_select);
            // 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM.
            MenuItemCompat.setShowAsAction(item, 1);

            item = menu.add(0, R.id.item_deleteall, 0, getText(R.string.text_deleteall));
            item.setIcon(R.drawable.ic_action_discard);
            MenuItemCompat.setShowAsAction(item, 1);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            MovieListFragment fragment = getCurrentFragment();
            // The item titled with text_delete_selectall asks the fragment to confirm deleting the
            // selected entries; item_deleteall asks to confirm deleting all.
            switch (item.getItemId()) {
                case R.id.item_deleteall:
                    fragment.confirmDeleteAll();
                    break;

                case R.id.item_selectall:
                    fragment.confirmDeleteSelected();
                    break;
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // Reads the pager when the mode ends; when a page change ends it, this is the newly
            // shown page.
            MovieListFragment fragment = getCurrentFragment();
            // back to normal mode
            fragment.setViewMode(1);
        }
    }

    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(final int position) {
            super.onPageSelected(position);

            MovieListFragment fragment = getCurrentFragment();
            spinner.setSelection(position);

            // Switching pages closes a running deletion mode. finish goes through
            // onDestroyActionMode, which also sets mode 1 on the page then current.
            if (actionMode != null) {
                actionMode.finish();

                if (fragment != null)
                    fragment.setViewMode(1);
            }

            // Runs on every page change, whether or not an action mode was open.
            if (fragment != null)
                fragment.reloadIfNeeded();
        }
    };

    /**
     * Serves the shared page list; positions past its end yield null rather than throwing.
     */
    public class VideoPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public VideoPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * On notifyDataSetChanged, pages whose fragment is still in the list keep their place and
         * any other page is dropped.
         */
        @Override
        public int getItemPosition(Object object) {

            if (fragments.contains(object)) {
                return POSITION_UNCHANGED;
            }

            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Uses the position directly as the array index.
            int arrId = getTitlesArrayId();
            return AppUtils.getLocalizedStringArray(getContext(), arrId)[position];
        }

        @Override
        public Fragment getItem(int position) {

            if (position >= fragments.size())
                return null;

            return fragments.get(position);
        }
    }
}
