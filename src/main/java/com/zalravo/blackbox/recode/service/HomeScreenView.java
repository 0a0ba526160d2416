/*
 * Builds a home screen over the recorder from one of two layouts, and shows the latest photo,
 * recent movie thumbnails, item counts and menu entries. The constructor waits for the first
 * layout pass before it starts PhotoLoadTask, which then chains into MovieLoadTask. Each task
 * queries BlackboxDatabase in doInBackground, posts its count to a main-looper Handler and fills
 * views in onPostExecute. Broadcasts, setChanged and the two setters only raise the
 * photoItemChanged and videoItemChanged flags. refresh(), which runs whenever the view becomes
 * VISIBLE, reloads only what those flags mark and rebuilds a mask bitmap with a hole cut into it.
 * The host must set HomeScreenListener before the view is shown and call onDestroy to unregister
 * the receiver and cancel pending work.
 */
package com.zalravo.blackbox.recode.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.adv.BannerAd;
import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.gallery.PhotoListActivity;
import com.zalravo.blackbox.history.VideoListActivity;
import com.zalravo.blackbox.net.Result;
import com.zalravo.blackbox.photo.BaseAsyncTask;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.preference.SettingActivity;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.util.AdUtils;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.ImageLoaderConfig;
import com.zalravo.blackbox.util.IntentHelper;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.ValueUtils;
import com.zalravo.blackbox.video.YoutubeSettingActivity;
import com.zalravo.blackbox.vo.MovieData;
import com.zalravo.blackbox.vo.PhotoData;
import com.zalravo.blackbox.vo.Size;
import com.zalravo.blackbox.widget.MenuButtonLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/*
 * Home screen showing the latest photo, recent movies and the menu buttons.
 * @see HomeScreenListener
 */
public class HomeScreenView extends RelativeLayout implements View.OnClickListener {

    /**
     * Its tag holds the MaskTag of the last mask built, and it is the view that maskRunnable is
     * posted on and removed from.
     */
    private RelativeLayout maskView;

    /**
     * refresh() sets this container to GONE through hideProgress.
     */
    private ViewGroup movieContainer;

    /**
     * Receives the composited mask bitmap from maskRunnable through setMaskBackground.
     */
    private ImageView maskBackground;
    private MenuButtonLayout menuButtonRecord;
    private MenuButtonLayout menuButtonSettings;
    private MenuButtonLayout menuButtonVideoList;
    private MenuButtonLayout menuButtonPhotoList;
    private BannerAd adView;
    private final Logger logger = new Logger(HomeScreenView.class);
    /**
     * Queried by both load tasks in doInBackground, with dataPath as the filter argument for the
     * latest photo and the recent movies.
     */
    private BlackboxDatabase dataSource;
    /**
     * At most one task of each kind is tracked, and starting a new one cancels the tracked one, so
     * an older load cannot overwrite newer results.
     */
    private PhotoLoadTask photoLoadTask;
    private MovieLoadTask movieLoadTask;
    /**
     * Staleness flags. refresh() consumes them only while the view is VISIBLE, so a change made
     * while the view is hidden is held until the next visible refresh.
     */
    private boolean videoItemChanged;
    private boolean photoItemChanged;
    /**
     * The latest posted updaters are kept so onDestroy can remove a post that has not yet run;
     * each load replaces the previous reference.
     */
    private PhotoCountUpdater photoCountUpdater;
    private MovieCountUpdater movieCountUpdater;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private String dataPath;
    /**
     * Set only by onDestroy; maskRunnable and updateMaskView return early once it is true.
     */
    private boolean destroyed;
    /**
     * Bound to the main looper, so count updates posted from background loads touch TextViews on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private LinearLayout movieLayout;
    private RelativeLayout photoLayout;
    private HomeScreenListener homeScreenListener;
    /**
     * Read only by the event close button, so it must be set before that button can be tapped.
     */
    private BasePreviewPresenter.PreviewControl mainWindowCallbackListener;

    public HomeScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same isTabletMode flag also chooses the hole geometry in maskRunnable, but the
        // inflated layout is fixed here and does not change if the setting changes later.
        if(isTabletMode()){
            LayoutInflater.from(getContext()).inflate(R.layout.home_screen_view_landscape, this, true);
        }else{
            LayoutInflater.from(getContext()).inflate(R.layout.home_screen_view, this, true);
        }

        this.movieContainer = (ViewGroup) this.findViewById(R.id.movie_container);
        this.maskView = (RelativeLayout) this.findViewById(R.id.mask_view);
        this.movieLayout = (LinearLayout) this.findViewById(2131296555);
        this.photoLayout = (RelativeLayout) this.findViewById(R.id.layout_photo);
        this.maskBackground = (ImageView) this.findViewById(R.id.maskBackground);

        photoLayout.setOnClickListener(this);

        menuButtonRecord = (MenuButtonLayout) this.findViewById(R.id.menu_button_youtube_settings);
        menuButtonRecord.setOnClickListener(this);

        menuButtonSettings = (MenuButtonLayout) this.findViewById(R.id.menu_button_settings);
        menuButtonSettings.setOnClickListener(this);

        menuButtonVideoList = (MenuButtonLayout) this.findViewById(R.id.menu_button_movie_list);
        menuButtonVideoList.setOnClickListener(this);

        menuButtonPhotoList = (MenuButtonLayout) this.findViewById(R.id.menu_button_photo_list);
        menuButtonPhotoList.setOnClickListener(this);

        View layoutRating = this.findViewById(R.id.layoutRating);
        // The rating entry is shown unconditionally; its tap is handled in onClick.
        layoutRating.setVisibility(View.VISIBLE);
        layoutRating.setOnClickListener(this);

        // Registered here and unregistered only in onDestroy, so skipping onDestroy leaves the
        // receiver registered on the context.
        registerStateReceiver();

        this.dataSource = new BlackboxDatabase(context);
        this.dataPath = RecordingUtils.getDateTimePattern(this.getContext());

        // false makes the first photo load chain into loadMovieList once it finishes.
        this.setupMovieList(false);
    }

    /**
     * 영상/사진 항목이 바뀌었다는 알림을 수신하여 갱신 플래그를 true 처리 함.
     * @see #refresh()
     */
    private WakefulBroadcastReceiver stateReceiver = new WakefulBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered without a Handler, so onReceive runs on the main thread, the same thread
            // as refresh(); plain boolean fields are enough here.
            if(intent.getAction().equals("ACTION_VIDEO_ITEM_CHANGED")){
                videoItemChanged = true;
            }
            else if(intent.getAction().equals("ACTION_PHOTO_ITEM_CHANGED")){
                photoItemChanged = true;
            }
        }
    };

    /**
     * Draws the background for the current screen size and cuts the menu area out of it.
     */
    private Runnable maskRunnable = new Runnable() {
        @Override
        public void run() {
            // Guards against a run that was already dequeued when onDestroy removed the callbacks.
            if (destroyed) {
                return;
            }
            // Captured once so the MaskTag stored below matches the mode used for sizing.
            final boolean landscape = isLandscapeMode();
            Size size;
            if (landscape) {
                size = RecordingUtils.getScreenSize(getContext());
            } else {
                // The measured root size is 0x0 before the first layout pass. That makes holeWidth
                // negative below, so no mask is built and no tag is stored.
                size = new Size(maskView.getRootView().getMeasuredWidth(),
                        maskView.getRootView().getMeasuredHeight());
            }
            int width;
            int height;
            // Normalises orientation: in tablet mode width becomes the shorter side, otherwise the
            // longer side. For example, a 1080x1920 size gives width 1920 and height 1080
            // normally, and width 1080 and height 1920 in tablet mode.
            if (isTabletMode() ? size.getWidth() <= size.getHeight() : size.getWidth() > size.getHeight()) {
                width = size.getWidth();
                height = size.getHeight();
            } else {
                width = size.getHeight();
                height = size.getWidth();
            }
            if (width >= 0 && height >= 0) {
                final int holeTop = getContext().getResources().getDimensionPixelSize(2131165464);
                final int holeSpacing = getContext().getResources().getDimensionPixelSize(2131165461);
                final int sideMargin = getContext().getResources().getDimensionPixelSize(2131165463);
                final int holeHeight = getContext().getResources().getDimensionPixelSize(2131165462);
                int holeWidth;
                if (isTabletMode()) {
                    // For example, a tablet width of 1080 with sideMargin 20 gives holeWidth 1040.
                    holeWidth = width - sideMargin * 2;
                } else {
                    // Besides both side margins, the phone layout reserves holeHeight plus two
                    // holeSpacing gaps. For example, width 1920, sideMargin 20, holeHeight 100 and
                    // holeSpacing 10 give 1920 - (40 + 100 + 20) = 1760.
                    holeWidth = width - (sideMargin * 2 + holeHeight + holeSpacing * 2);
                }
                // When either size is not positive, nothing is drawn and no tag is set, so the
                // next updateMaskView schedules another attempt.
                if (holeWidth > 0 && holeHeight > 0) {
                    Drawable background = getResources().getDrawable(2131230827);
                    Bitmap maskBitmap = createBitmap(width, height);
                    Canvas canvas = new Canvas(maskBitmap);
                    // Stretches the background drawable to the whole bitmap before the hole is
                    // punched out.
                    background.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    background.draw(canvas);
                    Drawable hole = getResources().getDrawable(2131230828);
                    Bitmap holeBitmap = createBitmap(holeWidth, holeHeight);
                    Canvas holeCanvas = new Canvas(holeBitmap);
                    hole.setBounds(0, 0, holeCanvas.getWidth(), holeCanvas.getHeight());
                    hole.draw(holeCanvas);
                    // Tablet mode centres the hole horizontally; with the numbers above, (1080 -
                    // 1040) / 2 = 20, which equals sideMargin. Phone mode pins it at sideMargin.
                    int holeLeft = isTabletMode() ? (width - holeBitmap.getWidth()) / 2 : sideMargin;
                    // erase the hole shape from the background
                    Canvas maskCanvas = new Canvas(maskBitmap);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // DST_OUT keeps destination pixels only where the source is transparent, so
                    // the opaque shape of the hole drawable erases that area of the background.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    maskCanvas.drawBitmap(holeBitmap, holeLeft, holeTop, paint);
                    paint.setXfermode(null);
                    // The hole bitmap is no longer needed once composited; maskBitmap is kept by
                    // the ImageView.
                    holeBitmap.recycle();
                    // Records the recording mode index and landscape flag used to build this mask,
                    // so updateMaskView can tell when a rebuild is needed.
                    maskView.setTag(new MaskTag(AppSettings.getRecordModeIndex(getContext()), landscape));
                    setMaskBackground(maskBitmap);
                }
            }
        }
    };

    /**
     * 광고보기 처리
     */
    private void pauseAdView(){
        if(adView != null){
            adView.pause();
        }
    }

    private void registerStateReceiver(){
        IntentFilter intentFilter = new IntentFilter("ACTION_VIDEO_ITEM_CHANGED");
        intentFilter.addAction("ACTION_PHOTO_ITEM_CHANGED");
        // Matches only the two action strings that stateReceiver compares against.
        getContext().registerReceiver(stateReceiver, intentFilter);
    }

    private void resumeAdView() {
        if(adView != null){
            adView.resume();
        }
    }

    /**
     * 계정 이름을 제목으로 보여줌. 없으면 앱 이름.
     */
    private void updateTitle() {
        final String title = PreferenceStore.getAccountName(getContext());
        ((TextView) findViewById(R.id.txt_title)).setText(ValueUtils.isEmpty(title)
                    ? AppUtils.getLocalizedString(getContext(), R.string.app_name)
                    : title);
    }


    private void hideProgress() {
        // Runs on every visible refresh, so the container stays GONE from the first refresh on.
        this.movieContainer.setVisibility(View.GONE);
    }

    /**
     * 이벤트 시작 텍스트와 닫기 버튼의 표시를 전환함.
     * @see #updateLayout(boolean)
     * @param visibility
     */
    private void setMenuVisibility(int visibility){
        TextView btnEventStartText = (TextView) this.findViewById(R.id.btnEventStartText);
        ImageView btnEventCloseImage = (ImageView) this.findViewById(R.id.btnEventCloseImage);

        // The start text and the close image are kept mutually exclusive: whichever is shown gets
        // a listener, and the other is hidden with its listener cleared.
        btnEventStartText.setVisibility(visibility);
        if(visibility == View.VISIBLE){
            btnEventStartText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // AdUtils.isKorean chooses between the listener's GPS dialog and opening
                        // location settings directly.
                        if(AdUtils.isKorean()) {
                            homeScreenListener.showGpsSettingsDialog();
                        } else {
                            homeScreenListener.openLocationSettings();
                        }
                    }
                });
            btnEventCloseImage.setVisibility(View.GONE);
            btnEventCloseImage.setOnClickListener(null);
        }else{
            btnEventStartText.setOnClickListener(null);
            btnEventCloseImage.setVisibility(View.VISIBLE);
            btnEventCloseImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    homeScreenListener.closeHomeScreen();
                    // The banner is shown only if it is not already displayed, so repeated closes
                    // do not display it twice.
                    if(!mainWindowCallbackListener.isBannerDisplayed()) {
                        mainWindowCallbackListener.displayBanner();
                    }
                }
            });
        }
    }

    private void openPhotoList() {
        Intent intent = new Intent(getContext(), PhotoListActivity.class);
        // Each navigation path in this view launches through IntentHelper.sendIntentAsPending
        // rather than calling startActivity directly.
        IntentHelper.sendIntentAsPending(getContext(), intent);
    }

    private void openSettings() {
        Intent intent = new Intent(getContext(), SettingActivity.class);
        IntentHelper.sendIntentAsPending(getContext(), intent);
    }

    private void openVideoList() {
        Intent intent = new Intent(getContext(), VideoListActivity.class);
        IntentHelper.sendIntentAsPending(getContext(), intent);
    }

    private void openYoutubeSettings() {
        PreferenceStore.getAccountName(getContext());
        Intent intent = new Intent(getContext(), YoutubeSettingActivity.class);
        // Opens the settings screen with the auth-request extra set to false.
        intent.putExtra("EXTRA_IS_AUTH_REQUEST", false);
        IntentHelper.sendIntentAsPending(getContext(), intent);
    }

    private BitmapFactory.Options getBitmapOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        return options;
    }

    /**
     * 촬영이 가능하면 처음 호출 시 바로 녹화를 시작하고, 갱신 시에는 이벤트 버튼을 보여줌.
     * @see #setMenuVisibility(int)
     */
    private void updateLayout(boolean refresh) {
        int visibility;
        // Capture disabled gives GONE, and GPS already enabled gives GONE. Capture enabled with
        // GPS off shows the dialog on a non-refresh call, or shows the start text on a refresh.
        // refresh() always passes true.
        if (!AppSettings.isCaptureEnabled(getContext()) || this.homeScreenListener.isGpsEnabled()) {
            visibility = View.GONE;
        } else {
            // On the first call, the GPS settings dialog is shown and the menu is left as it is.
            if(!refresh){
                this.homeScreenListener.showGpsSettingsDialog();
                return;
            }else{
                visibility = View.VISIBLE;
            }
        }
        this.setMenuVisibility(visibility);
    }

    private void updateMenuIcons(){
        // The power-saving state only changes the exit item's icon and label; the click sends the
        // same power-saving intent in both states.
        final boolean isPowerSaving = RecordingUtils.getGlobalApplication(getContext()).isPowerSavingMode();
        final View buttonExit = findViewById(R.id.layoutExit);
        final TextView menuTextExit = (TextView) findViewById(R.id.menuTextExit);
        final ImageView imgTextExit = (ImageView) findViewById(R.id.imgMenuExit);

        if (isPowerSaving) {
            imgTextExit.setImageResource(R.drawable.ic_btn_mymenu_award);
            menuTextExit.setText(AppUtils.getLocalizedString(getContext(), R.string.str_remove_power_saving_mode));
        } else {
            imgTextExit.setImageResource(2131231026);
            menuTextExit.setText(AppUtils.getLocalizedString(getContext(), R.string.str_power_saving_mode));
        }

        // Set again on every refresh; setting the same listener again has no extra effect.
        buttonExit.setOnClickListener(this);
    }

    private void setMaskView(boolean immediate) {
        // Removing first keeps at most one pending mask build, whatever the number of calls.
        this.maskView.removeCallbacks(maskRunnable);
        // Immediate only when updateMaskView sees a changed recording mode index; the first build
        // and landscape-only changes wait 100 ms.
        final long delay = immediate ? 0 : 100;
        this.maskView.postDelayed(maskRunnable, delay);
    }

    private void onAdPaused() {
        // Only onDestroy calls this; the visibility and window-mode paths use pauseAdView.
        if (this.adView != null) {
            this.adView.pause();
        }
    }


    /**
     * Falls back to RGB_565 when an ARGB_8888 bitmap cannot be created.
     */
    private Bitmap createBitmap(int width, int height){
        final Bitmap result;
        try{
            // ARGB_8888 takes 4 bytes per pixel and RGB_565 takes 2. A 1920x1080 mask is 8,294,400
            // bytes, or 4,147,200 bytes after the fallback.
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888 );
        }catch(Exception | OutOfMemoryError e){
            e.printStackTrace();
            return Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565 );
        }
        return result;
    }


    private boolean isLandscapeMode() {
        // This landscape decision picks the size source in maskRunnable and is stored in MaskTag
        // for comparison.
        return AppSettings.isAutoStartEnabled(getContext());
    }

    private boolean isTabletMode(){
        // This flag picks the inflated layout at construction and the hole geometry on every mask
        // build.
        return AppSettings.isBackgroundRecording(getContext());
    }

    private void setupMovieList(final boolean reload) {
        final LinearLayout layout = (LinearLayout) findViewById(R.id.movie_items_layout);
        // Waits for the next layout pass so the row has a real width before loading; the listener
        // removes itself, so each call loads once.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // reload true makes PhotoLoadTask skip chaining into the movie load;
                        // refresh() reloads movies separately through videoItemChanged.
                        loadPhotoInfo(reload);
                        AppUtils.removeGlobalLayoutListener(layout, this);
                    }
                });
    }

    private void loadPhotoInfo(boolean reload) {
        try{
            if (this.photoLoadTask != null) {
                this.photoLoadTask.cancelTask();
            }
            this.photoLoadTask = new PhotoLoadTask(reload);
            this.photoLoadTask.startTask();
        }catch(Exception e){
            // A failure to start is only logged; the photo view keeps its previous state.
            this.logger.warn("error-->" + e.getMessage());
        }
    }

    private void loadMovieList() {
        try {
            if (this.movieLoadTask != null) {
                this.movieLoadTask.cancelTask();
            }
            final int widthTotalItem = this.getResources().getDimensionPixelSize(R.dimen.widget_movie_item_width);
            final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.movie_items_layout);
            // Fits as many thumbnails as the row width allows, plus one partial item. For example,
            // width 1000 and item width 300 give 1000 / 300 = 3, plus 1 = 4; a row not yet laid
            // out (width 0) gives 1.
            final int maxItem = Math.abs(linearLayout.getWidth() / widthTotalItem) + 1;
            this.movieLoadTask = new MovieLoadTask();
            // MovieLoadTask.doInBackground reads its row limit from the first parameter.
            this.movieLoadTask.startTaskWith(maxItem);
        }
        catch (Exception e) {
            this.logger.warn("error-->" + e.getMessage());
        }
    }

    private class MaskTag {
        /**
         * Holds the AppSettings recording mode index, not a screen orientation.
         */
        protected int orientation;
        protected boolean landscape;

        public MaskTag(final int orientation, final boolean landscape) {
            this.orientation = orientation;
            this.landscape = landscape;
        }
    }

    public void onDestroy() {
        // After this flag is set, a mask build that still runs returns without drawing.
        this.destroyed = true;
        this.maskView.removeCallbacks(this.maskRunnable);
        this.onAdPaused();
        if (this.photoCountUpdater != null) {
            this.handler.removeCallbacks(this.photoCountUpdater);
        }
        if (this.movieCountUpdater != null) {
            this.handler.removeCallbacks(this.movieCountUpdater);
        }
        // Call onDestroy only once: unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        getContext().unregisterReceiver(stateReceiver);

        if (this.photoLoadTask != null) {
            this.photoLoadTask.cancelTask();
        }
        if (this.movieLoadTask != null) {
            this.movieLoadTask.cancelTask();
        }
    }

    public void onPause() {
    }


    public void setChanged(boolean isVideo) {
        // Only raises a flag; nothing reloads until refresh() runs while the view is visible.
        if(isVideo){
            this.videoItemChanged = true;
        }else{
            this.photoItemChanged = true;
        }
    }


    public void refresh(){
        // While hidden, refresh() does nothing and the flags stay set.
        if(this.getVisibility() == View.VISIBLE ) {
            if (videoItemChanged) {
                this.loadMovieList();
                // Cleared right after the load starts, so a change that arrives during the load
                // raises the flag again for the next refresh.
                this.videoItemChanged = false;
            }
            if (photoItemChanged) {
                // Starts only after the next layout pass, and passes true so it does not also
                // reload the movie list.
                this.setupMovieList(true);
                this.photoItemChanged = false;
            }
            this.updateMenuIcons();
            this.updateTitle();
            this.updateLayout(true);
            this.hideProgress();
            // Runs last, after the menu state is up to date.
            this.updateMaskView();
        }
    }


    /**
     * With no stored tag, a build is scheduled with the 100 ms delay. With a tag, a rebuild
     * happens only when the recording mode index or the landscape flag changed and the recorder
     * status is 1. Only a mode-index change rebuilds immediately.
     */
    public void updateMaskView() {
        if (this.destroyed) {
            return;
        }
        boolean createNewMask = false;
        boolean orientationChanged = false;
        MaskTag tag = null;
        if ((this.maskView.getTag() != null) && (this.maskView.getTag() instanceof MaskTag)) {
            tag = (MaskTag) this.maskView.getTag();
        }
        if (tag == null) {
            this.setMaskView(false);
            return;
        }
        final int orientation = AppSettings.getRecordModeIndex(this.getContext());
        final boolean landscape = this.isLandscapeMode();
        if (orientation != tag.orientation) {
            createNewMask = true;
        }
        if (landscape != tag.landscape) {
            orientationChanged = true;
        }
        // If the status is not 1, the outdated mask stays until a later refresh finds the status
        // at 1.
        if ((createNewMask || orientationChanged) && this.homeScreenListener.getCurrentRecorderStatus() == 1) {
            this.setMaskView(createNewMask);
        }
    }


    public HomeScreenListener getHomeScreenListener() {
        return homeScreenListener;
    }

    public BasePreviewPresenter.PreviewControl getMainWindowCallbackListener() {
        return mainWindowCallbackListener;
    }


    @Override
    public void onClick(View view) {
        // Any other id falls through without action.
        switch(view.getId()){
            case R.id.layoutRating:
                IntentHelper.sendIntentAsPending(getContext(), IntentHelper.createPackageIntent(getContext()));
                // The rating flag is stored as soon as the intent is sent, whether or not the user
                // rates.
                PreferenceStore.setRating(getContext(), true);
                break;
            case R.id.layout_photo:
                // Tapping the photo tile closes the home screen rather than opening the photo
                // list.
                this.homeScreenListener.closeHomeScreen();
                break;
            case R.id.menu_button_settings:
                this.openSettings();
                break;
            case R.id.menu_button_movie_list:
                this.openVideoList();
                break;
            case R.id.menu_button_photo_list:
                this.openPhotoList();
                break;
            case R.id.menu_button_youtube_settings:
                this.openYoutubeSettings();
                break;
            case R.id.layoutExit:
                IntentHelper.sendIntentAsPending(getContext(), IntentHelper.createPowerSavingIntent(getContext()));
                break;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // This also fires when an ancestor's visibility changes. changedView is ignored, so
        // becoming visible through any ancestor triggers refresh().
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            this.refresh();
        } else {
            this.pauseAdView();
        }
    }

    public void setHomeScreenListener(HomeScreenListener homeScreenListener) {
        this.homeScreenListener = homeScreenListener;
    }

    public void setMainWindowCallbackListener(BasePreviewPresenter.PreviewControl mainWindowCallbackListener) {
        this.mainWindowCallbackListener = mainWindowCallbackListener;
    }

    public void setMaskBackground(Bitmap bitmap) {
        View target;
        int resId;
        // A bitmap gets CENTER scaling over a half-transparent backdrop. A null bitmap leaves the
        // current image and switches only the background colour.
        if (bitmap != null) {
            this.maskBackground.setImageBitmap(bitmap);
            this.maskBackground.setScaleType(ImageView.ScaleType.CENTER);
            target = this.maskBackground;
            resId  = R.color.half_transparent;
        } else {
            target = this.maskBackground;
            resId = R.color.home_icon_bg;
        }
        target.setBackgroundResource(resId);
        this.maskBackground.requestLayout();
    }

    public void setPhotoItemChanged(boolean photoItemChanged) {
        this.photoItemChanged = photoItemChanged;
    }

    public void setVideoItemChanged(boolean videoItemChanged) {
        this.videoItemChanged = videoItemChanged;
    }

    public void setWindowMode(int mode){
        // Mode 1 resumes the ad; any other mode pauses it.
        if(mode == 1){
            this.resumeAdView();
        }else{
            this.pauseAdView();
        }
    }

    private class PhotoCountUpdater implements Runnable {
        /**
         * The count is captured when the updater is created in the background load and applied
         * later on the main thread.
         */
        private int count;
        public PhotoCountUpdater(int count) {
            this.count = count;
        }
        @Override
        public void run() {
            TextView textView = (TextView) findViewById(R.id.project_controller_photo_count);
            // The count stays hidden until the first load posts it.
            textView.setText(String.valueOf(this.count));
            textView.setVisibility(View.VISIBLE);
        }
    }

    private class MovieCountUpdater implements Runnable {
        private int count;
        public MovieCountUpdater(int count) {
            this.count = count;
        }
        @Override
        public void run() {
            TextView textView = (TextView) findViewById(R.id.project_controller_movie_count);
            textView.setText(String.valueOf(this.count));
            textView.setVisibility(View.VISIBLE);
        }
    }

    public interface HomeScreenListener {

        void closeHomeScreen();

        void showGpsSettingsDialog();

        void openLocationSettings();

        /**
         * updateMaskView compares this status with 1 before it rebuilds the mask.
         */
        int getCurrentRecorderStatus();

        boolean isGpsEnabled();
    }

    private class PhotoLoadTask extends BaseAsyncTask {

        /**
         * false only for the constructor's first load, which chains into loadMovieList.
         */
        private boolean reloadMovies;

        PhotoLoadTask(boolean reloadMovies) {
            this.reloadMovies = reloadMovies;
        }

        @Override
        protected Result<Object> doInBackground(Object... parameters) {
            try {
                final PhotoData photoData = dataSource.getLatestPhoto(dataPath);
                int count = dataSource.getPhotoCount();
                photoCountUpdater = new PhotoCountUpdater(count);
                // The view is not touched here; the count goes to the main-looper handler because
                // TextViews must be updated on the UI thread.
                handler.post(photoCountUpdater);
                return new Result<Object>(photoData);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                // The exception is returned inside the Result, and onPostExecute then hides the
                // photo view.
                return new Result<Object>(ex);
            }
        }
        @Override
        protected void onPostExecute(final Result<Object> result) {
            super.onPostExecute(result);
            final ImageView photoView = (ImageView) findViewById(R.id.latest_photo_image);
            if (result == null || result.hasError() || result.getValue() == null) {
                photoView.setVisibility(View.GONE);
            }
            else {
                final PhotoData p = (PhotoData) result.getValue();
                // The tag holds the savetime of the photo on display. For example, a tag of 1000
                // and a new savetime of 1000 skip reloading, while 2000 reloads; a missing tag
                // always loads.
                Long photoTimestamp = ValueUtils.toLong(photoView.getTag(), 0L);
                if (p != null && !ValueUtils.isEmpty(p.getFilename())
                        && (photoView.getTag() == null || photoTimestamp.longValue() != p.getSavetime())) {
                    final int width = HomeScreenView.this.getResources().getDimensionPixelSize(R.dimen.widget_movie_item_width);
                    final int height = HomeScreenView.this.getResources().getDimensionPixelSize(R.dimen.widget_movie_item_height);
                    imageLoader.displayImage("file://" + p.getFilename(), photoView,
                            ImageLoaderConfig.getResizedOptions(HomeScreenView.this.getContext(), width, height),
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    // The image stays hidden until decoding succeeds, so a failed
                                    // load leaves it hidden.
                                    photoView.setVisibility(View.GONE);
                                }
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                    photoView.setVisibility(View.VISIBLE);
                                    // The tag is set only on success, so a failed image is tried
                                    // again on the next load.
                                    photoView.setTag(Long.valueOf(p.getSavetime()));
                                }
                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                }
                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                }
                            });
                }
            }

            // Runs even when the photo load failed, so the movie list still loads on the first
            // pass.
            if (!this.reloadMovies) {
                loadMovieList();
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    private class MovieLoadTask extends BaseAsyncTask {

        public MovieLoadTask() {
        }

        @Override
        protected Result<Object> doInBackground(Object... obj) {
            try {
                // With a null parameter array the limit is 0; a first parameter that cannot be
                // converted falls back to 1.
                final int row = obj != null ? ValueUtils.toInt(obj[0], 1) : 0;
                final List<MovieData> item = dataSource.getRecentMovies(dataPath, row);
                final int count = dataSource.getMovieCount();
                movieCountUpdater = new MovieCountUpdater(count);
                handler.post(movieCountUpdater);
                return new Result<Object>(item);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return new Result<Object>(ex);
            }
        }

        @Override
        protected void onPostExecute(final Result<Object> result) {
            super.onPostExecute(result);
            // On an error or null value the existing thumbnails stay as they are.
            if (result.hasError() || result.getValue() == null) {
                return;
            }
            final List<MovieData> item = (List<MovieData>) result.getValue();
            final LinearLayout layout = (LinearLayout) findViewById(R.id.movie_items_layout);
            if (item != null && item.size() > 0) {
                // The layout tag holds the start time of the first item shown; a missing tag
                // forces a rebuild.
                Long tagTime = ValueUtils.toLong(layout.getTag(), 0L);
                final int w = HomeScreenView.this.getResources().getDimensionPixelSize(R.dimen.widget_movie_thumb_item_width);
                final int h = HomeScreenView.this.getResources().getDimensionPixelSize(R.dimen.widget_movie_item_height);
                // rebuild only when the newest movie differs from the one shown
                if (layout.getTag() == null || tagTime.longValue() != item.get(0).getStarttime()) {
                    layout.removeAllViews();
                    int i = 0;
                    for (MovieData movie : item) {
                        int margin = HomeScreenView.this.getResources().getDimensionPixelSize(R.dimen.widget_movie_item_margin);
                        RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(HomeScreenView.this.getContext())
                                .inflate(R.layout.movie_list_item, null);
                        ImageView img = (ImageView) itemView.findViewById(R.id.movie_item_image);
                        HomeScreenView.this.imageLoader.displayImage("file://" + movie.getFilename(), img,
                                ImageLoaderConfig.getResizedOptions(HomeScreenView.this.getContext(), w, h));
                        layout.addView(itemView);

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemView.getLayoutParams();

                        // Inner margins are split so neighbours have equal gaps. With 3 items:
                        // item 0 has a right margin, item 1 has both, item 2 has a left margin. A
                        // single item gets only the right margin.
                        if (i == 0) {
                            params.rightMargin = margin;
                        }
                        else if ((i > 0) && (i < item.size() - 1)) {
                            params.leftMargin = margin;
                            params.rightMargin = margin;
                        }
                        else {
                            params.leftMargin = margin;
                        }

                        itemView.setLayoutParams(params);

                        if (i == 0) {
                            // Only the first item's start time is kept; a later load compares it
                            // with item 0 of the new list.
                            layout.setTag(new Long(movie.getStarttime()));
                        }

                        i++;
                    }
                }
            }
            else {
                // An empty list replaces any old thumbnails with the no-movie placeholder.
                layout.removeAllViews();
                layout.addView(LayoutInflater.from(HomeScreenView.this.getContext()).inflate(R.layout.item_no_movie, null));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
