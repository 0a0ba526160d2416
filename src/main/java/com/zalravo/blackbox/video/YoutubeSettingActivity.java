/*
 * Shows three tabs in a ViewPager under a header that holds the toolbar: an uploading-video list,
 * a registered-video list and settings. As the current tab's list scrolls, the header slides up
 * and down. As a scroll-callback receiver, the activity moves the header with the finger during a
 * drag, snaps it shown or hidden when the touch ends, and then scrolls the other tabs to line up
 * with it. TabPagerAdapter keeps the live fragments by position, so the activity can refresh the
 * two video tabs when they are selected, hand the measured toolbar height to every tab, and
 * forward login or intents to the settings tab. A banner ad follows the activity's resume, pause,
 * destroy and configuration changes.
 */
package com.zalravo.blackbox.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.android.material.tabs.TabLayout;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.adv.BannerAd;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.support.CountingActivity;
import com.zalravo.blackbox.support.ObservableScrollFragment;
import com.zalravo.blackbox.util.AdUtils;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;

public class YoutubeSettingActivity extends CountingActivity implements com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks {
	private Logger logger = new Logger(YoutubeSettingActivity.class);

	private BannerAd adManager;

	private Toolbar toolbar;
	private ViewPager viewPager;
	private TabLayout tabLayout;

	private YoutubeSettingActivity.TabPagerAdapter pagerAdapter;
	private View headerView;
	private View elevationView;
	/**
	 * The scrollY at which the current drag started moving the header; onScrollChanged subtracts
	 * it, and onUpOrCancelMotionEvent resets it to 0.
	 */
	private int scrollOffset;
	private int currentPosition;

	/**
	 * Marks an auth request; it opens the settings tab first, is saved across recreation and is
	 * passed to the settings fragment.
	 */
	private boolean isAuthRequest = false;

	private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);

			currentPosition = position;
			// Only the two video tabs are refreshed on selection; position 2 is the settings tab.
			if ((position == 0) || (position == 1)) {
				notifyPageSelected(position);
			}

			syncFragmentScroll(isToolbarShown());
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 if (!RecordingUtils.isNetworkConnected(getContext())) {
			 RecordingUtils.postToast(getContext(), AppUtils.getLocalizedString(getContext(), R.string.does_not_connection), Toast.LENGTH_LONG);
			 finish();
		 }
		 if (AppSettings.isAutoStartEnabled(getContext())) {
				this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

		setContentView(R.layout.activity_youtube_setting);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);

		elevationView = findViewById(R.id.elevation_view);
		headerView = findViewById(R.id.header);
		ViewCompat.setElevation(elevationView, getResources().getDimension(R.dimen.toolbar_elevation));

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled((true));
		getSupportActionBar().setTitle(AppUtils.getLocalizedString(getContext(), R.string.youtube_channel));

		int position = 0;
		// Saved state takes precedence over the intent, so a recreated activity keeps its tab and
		// its auth flag.
		boolean isAuthRequest = false;
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt("position");
			isAuthRequest = savedInstanceState.getBoolean("EXTRA_IS_AUTH_REQUEST");
		} else {
			isAuthRequest = getIntent().getBooleanExtra("EXTRA_IS_AUTH_REQUEST", false);
		}

		this.isAuthRequest = isAuthRequest;

		// An auth request always opens the settings tab, overriding any restored position.
		if (isAuthRequest) {
			position = 2;
		}

		viewPager.addOnPageChangeListener(pageChangeListener);
		// A limit of 3 with three tabs keeps every page instantiated instead of destroying the
		// ones off screen, so getItemAt can reach all of them.
		viewPager.setOffscreenPageLimit(3);
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(position);
		tabLayout.setupWithViewPager(viewPager);

		// This runs before layout, when the toolbar height is 0 and the header translation is 0,
		// so it seeds the adapter with scrollY 0.
		syncFragmentScroll(isToolbarShown());

		// Waits until the toolbar has a measured height, then removes itself so it runs once and
		// passes that height to every tab.
		toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int toolbarHeight = toolbar.getHeight();
				if (toolbarHeight > 0) {
					AppUtils.removeGlobalLayoutListener(toolbar, this);
					propagateToolbarHeight(toolbarHeight);
				}
			}
		});

		// The banner may be null, so each lifecycle method below checks it before use.
		adManager = AdUtils.createActivityBanner(YoutubeSettingActivity.this);
	}

	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		if (adManager != null) {
			adManager.setup();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		int position = viewPager.getCurrentItem();

		outState.putInt("position", position);
		// Saved under the same key the intent uses, so onCreate reads both sources with one name.
		outState.putBoolean("EXTRA_IS_AUTH_REQUEST", isAuthRequest);

		super.onSaveInstanceState(outState);
	}

	public void onDestroy() {
		super.onDestroy();

		if (adManager != null) {
			adManager.hide();
		}
	}

	protected void onResume() {
		super.onResume();

		if (adManager != null) {
			adManager.resume();
		}
	}

	protected void onPause() {
		if (adManager != null) {
			adManager.pause();
		}

		super.onPause();
	}

	/**
	 * Switches to the settings tab and starts its login flow on the fragment that the adapter
	 * holds for position 2.
	 */
	public void openSettingsLogin() {
		YoutubeSettingActivity.TabPagerAdapter pagerAdapter = (YoutubeSettingActivity.TabPagerAdapter) viewPager.getAdapter();
		YoutubeSettingsFragment fragment = ((YoutubeSettingsFragment) pagerAdapter.getItemAt(2));
		viewPager.setCurrentItem(2);
		fragment.onLoginClick();
	}

	/**
	 * The subtitle is cleared when no account is stored. A developer account shows
	 * AdUtils.homeUrl, and any other account shows its name.
	 */
	public void updateAccountSubtitle() {
		String accountName = PreferenceStore.getAccountName(getContext());

		if (accountName == null) {
			getSupportActionBar().setSubtitle(null);
		} else {
			if (RecordingUtils.isDeveloperAccount(getContext())) {
				getSupportActionBar().setSubtitle(AdUtils.homeUrl);
			} else {
				getSupportActionBar().setSubtitle(accountName);
			}
		}
	}

	public void handleSettingsIntent(Intent intent) {
		YoutubeSettingActivity.TabPagerAdapter pagerAdapter = (YoutubeSettingActivity.TabPagerAdapter) viewPager.getAdapter();
		YoutubeSettingsFragment fragment = ((YoutubeSettingsFragment) pagerAdapter.getItemAt(2));

		// If the settings page is not live, the intent is dropped.
		if (fragment != null) {
			fragment.handleActivityIntent(intent);
		}
	}

	private void propagateToolbarHeight(final int toolbarHeight) {
		// Only live pages that implement ObservableScrollFragment receive the height; pages not
		// yet created are skipped.
		for (int i = 0; i < pagerAdapter.getCount(); ++i) {
			Fragment fragment = pagerAdapter.getItemAt(i);
			if (fragment != null && fragment instanceof ObservableScrollFragment) {
				ObservableScrollFragment f = (ObservableScrollFragment) fragment;
				f.onPositionChanged(toolbarHeight);
			}
		}
	}

	/**
	 * Aligns every tab except the current one to the header. When shown they scroll to the top;
	 * when hidden they scroll to at least the toolbar height. Example: with a 56 px toolbar
	 * hidden, a grid at 20 moves to 56 and one at 300 stays. A view with id scroll is checked before
	 * android.R.id.list.
	 */
	private void syncFragmentScroll(final boolean toolbarIsShown) {
		final int toolbarHeight = toolbar.getHeight();
		int scrollY = toolbarIsShown ? 0 : toolbarHeight;

		// Pages the adapter creates later receive this value as ARG_SCROLL_Y, so they also start
		// aligned with the header.
		pagerAdapter.setScrollY(scrollY);

		for (int i = 0; i < pagerAdapter.getCount(); ++i) {
			// The current tab is skipped because its own scrolling is what moves the header.
			if (i != viewPager.getCurrentItem()) {
				Fragment fragment = pagerAdapter.getItemAt(i);
				if (fragment != null) {
					View rootView = fragment.getView();
					if (rootView != null) {
						View listView = rootView.findViewById(R.id.scroll);
						if (listView != null && listView instanceof ObservableGridView) {
							ObservableGridView gridView = (ObservableGridView) listView;
							int curScrollY = gridView.getCurrentScrollY();
							if (toolbarIsShown) {
								if (curScrollY > 0) {
									gridView.scrollTo(0, 0);
								}
							} else {
								if (curScrollY < toolbarHeight) {
									gridView.scrollTo(0, toolbarHeight);
								}
							}
						} else {
							View list = rootView.findViewById(android.R.id.list);
							if (list != null && list instanceof ObservableListView) {
								ObservableListView listView2 = (ObservableListView) list;
								int curScrollY = listView2.getCurrentScrollY();
								if (toolbarIsShown) {
									if (curScrollY > 0) {
										listView2.scrollTo(0, 0);
									}
								} else {
									if (curScrollY < toolbarHeight) {
										listView2.scrollTo(0, toolbarHeight);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	protected class TabPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * The last value given by syncFragmentScroll; it defaults to 0 and is copied into each new
		 * page's arguments.
		 */
		private int scrollY;
		private SparseArray<Fragment> pages = new SparseArray<Fragment>();
		private String[] titles = null;

		public TabPagerAdapter(androidx.fragment.app.FragmentManager fm) {
			super(fm);

			titles = new String[3];
			titles[0] = AppUtils.getLocalizedString(getBaseContext(), R.string.youtube_uploading_video_list);
			titles[1] = AppUtils.getLocalizedString(getBaseContext(), R.string.youtube_reg_video_list);
			titles[2] = AppUtils.getLocalizedString(getBaseContext(), R.string.setting);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int position) {
			// Keeps any arguments the factory already set and adds the scroll offset and position
			// on top.
			Fragment f = createFragment(position);
			Bundle args = f.getArguments();
			if (args == null) {
				args = new Bundle();
			}

			if (scrollY >= 0) {
				args.putInt("ARG_SCROLL_Y", scrollY);
			}

			args.putInt("EXTRA_POSITION", position);
			f.setArguments(args);
			return f;
		}

		protected Fragment createFragment(int position) {
			Fragment fragment = null;

			// Positions 0 and 1 are the video tabs, built with their index; every other position
			// builds the settings tab with the auth flag.
			if (position == 0) {
				fragment = VideoListFragment.newInstance(0);
			} else if (position == 1) {
				fragment = YoutubeVideoFragment.newInstance(1);
			} else {
				fragment = YoutubeSettingsFragment.newInstance(isAuthRequest);
			}

			return fragment;
		}

		public void setScrollY(int scrollY) {
			this.scrollY = scrollY;
		}

		// The pages made or restored by the pager are kept by position, so the activity can reach
		// a live tab through getItemAt.
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			pages.put(position, fragment);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removed before the superclass call, so getItemAt returns null for a destroyed page.
			pages.remove(position);
			super.destroyItem(container, position, object);
		}

		public Fragment getItemAt(int position) {
			return pages.get(position);
		}
	}

	public Refreshable getRefreshablePage(int pagePosititon) {

		Refreshable page = null;

		// Returns null unless the activity is alive, the adapter exists, the position is below the
		// tab count and the live page there implements Refreshable.
		if (AppUtils.isActivityAlive(this) && pagerAdapter != null && pagerAdapter.getCount() > pagePosititon) {
			Fragment currentPage = pagerAdapter.getItemAt(pagePosititon);

			if (currentPage instanceof Refreshable) {
				page = (Refreshable) pagerAdapter.getItemAt(pagePosititon);
			}

		}

		return page;
	}

	private void notifyPageSelected(int position) {
		Refreshable page = getRefreshablePage(position);
		if (page != null) {
			page.refresh();
		}
	}

	/**
	 * Implemented by pages that reload their content when their tab is selected.
	 */
	public interface Refreshable {
		public void refresh();
	}

	private boolean isToolbarHidden() {
		// Exact float comparison: the header counts as hidden only at exactly minus the toolbar
		// height, for example -56 for a 56 px toolbar.
		return ViewHelper.getTranslationY(headerView) == -toolbar.getHeight();
	}

	private boolean isToolbarShown() {
		return ViewHelper.getTranslationY(headerView) == 0;
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		if (dragging) {
			int toolbarHeight = toolbar.getHeight();

			final float currentHeaderY = ViewHelper.getTranslationY(headerView);

			// The offset is recorded on the first event of a drag unless the header is already
			// fully hidden, in which case the previous offset (0 after a touch ends) is kept.
			if (firstScroll && -toolbarHeight < currentHeaderY) {
				this.scrollOffset = scrollY;
			}

			// For example, with offset 100 and toolbar 56, scrollY 130 gives -30, and scrollY 200
			// gives -100, which is clamped to -56. The running animation is cancelled first so it
			// does not fight the finger.
			final float headerY = ScrollUtils.getFloat(-(scrollY - this.scrollOffset), -toolbarHeight, 0);
			ViewPropertyAnimator.animate(headerView).cancel();
			ViewHelper.setTranslationY(headerView, headerY);
		}
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {

		this.scrollOffset = 0;

		Fragment fragment = getCurrentFragment();

		if (fragment == null) {
			return;
		}

		View rootView = fragment.getView();

		if (rootView == null) {
			return;
		}

		final int toolbarHeight = toolbar.getHeight();
		// -1000 means no scrollable grid or list was found, and the method then returns without
		// moving the header.
		int mListViewScrollTop = -1000;

		View gridView = rootView.findViewById(R.id.scroll);

		if (gridView != null && gridView instanceof ObservableGridView) {
			ObservableGridView mGridView = (ObservableGridView) gridView;
			mListViewScrollTop = mGridView.getCurrentScrollY();
		} else {
			View listView = rootView.findViewById(android.R.id.list);
			if (listView != null && listView instanceof ObservableListView) {
				ObservableListView mListView = (ObservableListView) listView;
				mListViewScrollTop = mListView.getCurrentScrollY();
			} else {
				mListViewScrollTop = -1000;
			}
		}

		if (mListViewScrollTop == -1000) {
			return;
		}

		// Down shows the header. Up hides it only once the list has scrolled at least one toolbar
		// height: with a 56 px toolbar, 40 shows it and 80 hides it. With no direction, a header
		// at rest at either end only realigns the other tabs, and one stopped midway snaps to
		// shown.
		if (scrollState == ScrollState.DOWN) {
			showToolbar();
		} else if (scrollState == ScrollState.UP) {
			if (toolbarHeight <= mListViewScrollTop) {
				hideToolbar();
			} else {
				showToolbar();
			}
		} else {
			if (isToolbarShown() || isToolbarHidden()) {
				syncFragmentScroll(isToolbarShown());
			} else {
				showToolbar();
			}
		}
	}

	@Override
	public void onDownMotionEvent() {
	}

	private Fragment getCurrentFragment() {
		return pagerAdapter.getItemAt(viewPager.getCurrentItem());
	}

	@Override
	public int getCount() {
		return viewPager.getCurrentItem();
	}

	private void showToolbar() {
		float headerTranslationY = ViewHelper.getTranslationY(headerView);
		// Animates to 0 over 200 ms only if the header is not already there; the other tabs are
		// realigned either way.
		if (headerTranslationY != 0) {
			ViewPropertyAnimator.animate(headerView).cancel();
			ViewPropertyAnimator.animate(headerView).translationY(0).setDuration(200).start();
		}

		syncFragmentScroll(true);
	}

	private void hideToolbar() {
		float headerTranslationY = ViewHelper.getTranslationY(headerView);

		int toolbarHeight = toolbar.getHeight();

		// Animates to minus the toolbar height over 200 ms unless the header is already there; the
		// other tabs are then aligned to the hidden state.
		if (headerTranslationY != -toolbarHeight) {
			ViewPropertyAnimator.animate(headerView).cancel();
			ViewPropertyAnimator.animate(headerView).translationY(-toolbarHeight).setDuration(200).start();
		}

		syncFragmentScroll(false);
	}
}
