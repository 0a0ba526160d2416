/*
 * Runs a playback screen for recorded movies. A background task loads movie rows of type below 9
 * from BlackboxDatabase into a Gallery. Selecting one clears the map markers, plays its file in
 * the VideoView and starts a second task, which fills the shared gpsList, routeMovie and photos
 * fields with that movie's GPS points and photos. Play seconds reach eventHandler, either from its
 * own one-second MSG_PROGRESS_UPDATE loop or as MSG_PLAY_TIME. Each second updates the clock text,
 * the matching photo, the speed and address readouts and, while the map is visible, a partial
 * route line with start and direction markers. The record button drives the screen-recording base
 * class: onRecordingStarted copies the selected movie with a shifted start time, and on finish
 * saveRecording stores the clip as a type 9 row and a MediaStore entry.
 */
package com.zalravo.blackbox.player;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.gallery.ImagePagerActivity;
import com.zalravo.blackbox.net.Result;
import com.zalravo.blackbox.photo.BaseAsyncTask;
import com.zalravo.blackbox.player.screenrecorder.RecordingListener;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.util.AddressResolver;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.ImageLoaderConfig;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.ThumbnailCallback;
import com.zalravo.blackbox.util.ValueUtils;
import com.zalravo.blackbox.util2.DateFormats;
import com.zalravo.blackbox.util2.FilePathUtils;
import com.zalravo.blackbox.util2.FileUtils2;
import com.zalravo.blackbox.util2.LocationUtils;
import com.zalravo.blackbox.util2.PathUtils;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.MovieData;
import com.zalravo.blackbox.vo.PhotoData;
import com.zalravo.blackbox.vo.media.VideoSize;
import com.zalravo.blackbox.widget.AutoImageButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.ArrowOrientationRules;
import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;
import com.skydoves.balloon.BalloonHighlightAnimation;
import com.skydoves.balloon.OnBalloonClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides being the player activity, this class is the map-ready and marker-click callback. The
 * map is only created when Play services report success, so googleMap and mTokMapView can stay
 * null for the whole session; the drawing branch in updateRouteProgress checks both before
 * touching the map.
 */
public class JJangPlayer extends ScreenRecordActivity implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback {
    /**
     * Set to this activity in initViews. Used as the context for loading the animations and for
     * building the thumbnail adapter.
     */
    public Context appContext;

    /**
     * What codes for eventHandler. MSG_PROGRESS_UPDATE is 16 rather than the next free number, and
     * every code here has its own case in handleMessage.
     */
    private static final int MSG_AUTO_HIDE_GALLERY = 1;
    private static final int MSG_PLAY_TIME = 2;
    private static final int MSG_ROUTE_DRAW = 3;
    private static final int MSG_SHOW_GALLERY = 4;
    private static final int MSG_HIDE_GALLERY = 5;

    private static final int MSG_TOUCH = 6;
    private static final int MSG_PREVIOUS = 7;
    private static final int MSG_NEXT = 8;
    private static final int MSG_SHOW_INFO_PANEL = 9;
    private static final int MSG_PROGRESS_UPDATE = 16;

    /**
     * Modes cycled by the mode button in the order 1, 2, 3 and back to 1. Video-only hides the map
     * view, and MODE_MAP_BIG shrinks the video container's layout weight to nearly zero.
     */
    public static final int MODE_MAP_NORMAL = 2;
    public static final int MODE_MAP_BIG = 3;
    public static final int MODE_VIDEO_ONLY = 1;

    /**
     * Compared with speedUnit to choose the unit label; any other value shows Km/h.
     */
    private static final int SPEED_UNIT_MPH = 0;

    private final Logger logger = new Logger(JJangPlayer.class);

    private TextView speedText;
    private TextView speedUnitText;
    private TextView addressText;
    private TextView timeText;
    private LinearLayout topLayout;
    private FrameLayout playerFrame;
    private Gallery movieGallery;
    private LinearLayout galleryLayout;
    private LinearLayout infoPanel;
    private MovieThumbAdapter movieAdapter;
    private int screenMode = MODE_VIDEO_ONLY;
    private Bitmap directionBitmap;
    private GoogleMap googleMap;
    private PlaybackController mediaController;
    private Marker currentMarker;
    private Marker startMarker;
    private Polyline routeLine;
    /**
     * GPS points of the selected movie, read by updateRouteProgress and findAddressBefore.
     * Replaced only when a detail load returns at least one point; route drawing assumes they are
     * ordered by play time.
     */
    private List<GpsData> gpsList;
    private MovieData routeMovie;
    private AutoImageButton panelToggleButton;
    private AutoImageButton screenModeButton;
    private AutoImageButton recordButton;
    private LinearLayout detailLayout;
    private View upperOverlay, lowerOverlay;
    private Animation toolbarHideAnimation;
    private Animation panelShowAnimation;
    private Animation panelHideAnimation;

    private BlackboxDatabase dbHelper;
    private MovieListLoader movieListLoader;
    private MovieDetailLoader detailLoader;
    private AddressLookupTask addressLoader;
    private List<MovieData> movies = new ArrayList<>();

    private int speedUnit;
    /**
     * Photos of the selected movie ordered by save time. The whole list is handed to
     * ImagePagerActivity when the photo box is clicked.
     */
    private ArrayList<PhotoData> photos;
    /**
     * Photo whose image is shown now. showPhotoAt compares it by idx to avoid reloading, and a new
     * detail load clears it.
     */
    private PhotoData currentPhoto;
    /**
     * Whether playback should run when a movie starts or the activity resumes. onPause captures it
     * and saved state restores it; playMovie and onResume set it back to true after using it.
     */
    private boolean wasPlaying = true;
    private boolean isControlsShown = true;

    /**
     * saveTime and startTime come from intent extras or saved state. startTime picks the movie
     * with that exact start time in findSelectedMovieIndex. A positive saveTime makes playMovie
     * seek to saveTime minus startTime, so start 1,000,000 with save 1,030,000 seeks to 30,000 ms.
     */
    private long saveTime;
    private long startTime;
    /**
     * Playback position in ms recorded in onPause, sought to on resume or by the next playMovie,
     * then reset to 0.
     */
    private int savedPosition;
    private TokMapView mTokMapView;
    /**
     * Start-of-route marker icon, made in onMapReady and used by updateRouteProgress.
     */
    private BitmapDescriptor markerIcon;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Released in onDestroy if set.
     */
    private ThumbnailCallback pendingTask;
    /**
     * Number of GPS points already drawn. updateRouteProgress redraws only when the count of
     * passed points differs from it, and clearMarkers sets it back to 0 so a new movie redraws.
     */
    private int gpsCount = 0;
    /**
     * Saved across restarts. Once false, initViews skips the Play services check, and its error
     * dialog, on later restores.
     */
    private boolean isPlayServicesAvailable = true;
    /**
     * Set in onPause so that onResume knows there is a saved position and play state to restore.
     */
    private boolean wasPaused = false;
    private ProgressDialog progressDialog;
    /**
     * Copy of the selected movie made in onRecordingStarted with its start time moved to the
     * recording point. createOutputFile takes its name from it and saveRecording fills it in and
     * inserts it.
     */
    private MovieData savingMovie = null;
    /**
     * Latest save task, kept so onDestroy can cancel it when the activity is finishing.
     */
    private BaseAsyncTask saveTask;
    /**
     * Set in onStop to whether the stop is part of a configuration change. While it is true, the
     * save task's onPreExecute shows no progress dialog.
     */
    private boolean isSaving;
    /**
     * Layout params of controlsLayout. The two photo-box clicks change their gravity to move the
     * layout between the top-left and bottom-right corners.
     */
    private FrameLayout.LayoutParams controlsLayoutParams;
    private LinearLayout controlsLayout;
    private LinearLayout pauseLayout;
    /**
     * Tip balloon above the record button. Dismissed when clicked or when the save dialog opens.
     */
    private Balloon tipBalloon;

    /**
     * One click listener for several views. It dispatches on the view id, so each view that should
     * react must be registered with it in initViews.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.info_panel_toggle_button:
                    // Acts as a toggle. A GONE panel slides in; a visible one starts the hide
                    // animation, whose listener sets GONE once the slide ends.
                    animateInfoPanel(infoPanel.getVisibility() == View.GONE);
                    break;
                case R.id.panel_lambda_button:
                    // Without a map view the mode button does nothing. With one, it steps 1 to 2
                    // to 3 and wraps from MODE_MAP_BIG back to MODE_VIDEO_ONLY, then updates the
                    // icon, map visibility and layout weight.
                    if (mTokMapView != null) {
                        if (screenMode == MODE_MAP_BIG) {
                            screenMode = MODE_VIDEO_ONLY;
                        } else {
                            screenMode++;
                        }
                        updateScreenModeButton(screenMode);
                    }
                    break;
                case R.id.context_recording_button:
                    showSaveDialog();
                    break;
                case R.id.full_expression_image:
                    // Collapses the photo box. With isControlsShown false, showPhotoAt stops
                    // loading images, and setControlsVisibility(GONE) hides the photo frame and
                    // image while showing the small controls layout top-left.
                    isControlsShown = false;
                    controlsLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    controlsLayout.setLayoutParams(controlsLayoutParams);
                    setControlsVisibility(View.GONE);
                    break;
                case R.id.inset_view_onresume:
                    // Expands the photo box again. The controls layout goes back to bottom-right
                    // and is hidden while the photo frame and image become visible.
                    isControlsShown = true;
                    controlsLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    controlsLayout.setLayoutParams(controlsLayoutParams);
                    setControlsVisibility(View.VISIBLE);
                    break;
                case R.id.pause_layout:
                    // A tap on the pause area first stops a running recording. Otherwise it
                    // toggles the controller, but only once the video is in a playback state and
                    // the controller exists.
                    if (isRecording()) {
                        stopRecordingAndService();
                    } else {
                        if (videoView.isInPlaybackState() && mediaController != null) {
                            toggleController();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Bound to the main looper, so every case may touch views even when the message was sent from
     * another thread. PlaybackController receives this handler in initViews.
     */
    private Handler eventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int playTime;

            switch (msg.what) {
                case MSG_PROGRESS_UPDATE:
                    // Re-queues itself before anything else, so once started the tick repeats
                    // every second until onDestroy removes it. The early break below skips the
                    // update but leaves the loop running.
                    eventHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 1000);
                    int playPos = JJangPlayer.this.videoView.getCurrentPosition();
                    // Converts ms to whole seconds after adding 1 ms. For example, 2999 ms gives
                    // 3, 999 ms gives 1 and 998 ms gives 0; at 0 nothing is updated.
                    playTime = (playPos + 1) / 1000;
                    if (playTime <= 0) {
                        break;
                    }
                    updateTimeText(playTime);
                    updateRouteProgress(playTime);
                    break;
                case MSG_AUTO_HIDE_GALLERY:
                    hideGallery();
                    break;
                case MSG_PLAY_TIME:
                    // Same update as the one-second tick, but the sender supplies the play second
                    // in arg1.
                    playTime = msg.arg1;
                    updateTimeText(playTime);
                    updateRouteProgress(playTime);
                    break;
                case MSG_ROUTE_DRAW:
                    // Sent by updateRouteProgress with the newest passed GPS point in obj and the
                    // play second in arg1.
                    if (msg.obj != null) {
                        GpsData gpsData = (GpsData) msg.obj;
                        updateGpsInfo(gpsData, msg.arg1);
                    }
                    break;
                case MSG_SHOW_GALLERY:
                    galleryLayout.setVisibility(View.VISIBLE);
                    updateGalleryVisibility(View.GONE);
                    break;
                case MSG_HIDE_GALLERY:
                    galleryLayout.setVisibility(View.GONE);
                    updateGalleryVisibility(View.VISIBLE);
                    break;
                // A touch hides both the gallery and the info panel.
                case MSG_TOUCH:
                    hideGallery();
                    animateInfoPanel(false);
                    break;
                case MSG_SHOW_INFO_PANEL:
                    animateInfoPanel(true);
                    break;
                case MSG_PREVIOUS:
                    playPreviousMovie();
                    break;
                case MSG_NEXT:
                    // A running recording is stopped before the next movie is selected.
                    if (isRecording()) {
                        stopRecordingAndService();
                    }
                    playNextMovie();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Map taps act like taps on the pause area: they stop a running recording or toggle the
     * controller. The other gestures are ignored.
     */
    private TokMapView.MapTouchListener mapTouchListener = new TokMapView.MapTouchListener() {
        @Override
        public void onTap() {
            if (isRecording()) {
                stopRecordingAndService();
            } else {
                if (videoView.isInPlaybackState() && mediaController != null) {
                    toggleController();
                }
            }
        }

        @Override
        public void onLongPress(PointF point) {
        }

        @Override
        public void onRelease() {
        }

        @Override
        public void onMove() {
        }

        @Override
        public void onRawTouch(MotionEvent event) {
        }
    };

    /**
     * Lets the controller check with the activity. It may not show while recording. A hide request
     * during recording stops the recording and returns true; outside recording canHide returns
     * false.
     */
    private PlaybackController.ControllerHost controllerListener = new PlaybackController.ControllerHost() {
        @Override
        public boolean canShow() {
            return !isRecording();
        }

        @Override
        public void onShow() {
        }

        @Override
        public boolean canHide() {
            if (isRecording()) {
                stopRecordingAndService();
                return true;
            }
            return false;
        }

        @Override
        public void onHide() {
        }
    };

    /**
     * Navigation buttons of the controller, wired with setNavListeners in initViews.
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playNextMovie();
        }
    };

    private View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playPreviousMovie();
        }
    };

    /**
     * Attached to panelHideAnimation in initViews. The panel turns GONE only after it has slid
     * out, and animateInfoPanel(false) depends on this to finish hiding.
     */
    private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            infoPanel.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };

    /**
     * Mirrors the overlay speed, address and time text into the detail panel through
     * SearchTextWatcher, then sizes and places or hides the lower toolbar. It dereferences views
     * found in initViews, so it must run after they are assigned.
     */
    private void setupViews() {
        int orientationIndex = AppSettings.getAudioChannelIndex(getContext());

        TextView detailSpeedText = (TextView) findViewById(R.id.detail_speed_text);
        SearchTextWatcher watcher = new SearchTextWatcher(detailSpeedText);
        // The unit suffix is read once here, so speedUnitText must already hold MPH or Km/h.
        // initViews sets the label before it calls this method.
        watcher.setSuffix(speedUnitText.getText().toString());
        speedText.addTextChangedListener(watcher);

        TextView addressTextView = (TextView) findViewById(R.id.detail_address_text);
        addressText.addTextChangedListener(new SearchTextWatcher(addressTextView));

        TextView timeTextView = (TextView) findViewById(R.id.detail_time_text);
        timeText.addTextChangedListener(new SearchTextWatcher(timeTextView));

        View toolbar = lowerOverlay.findViewById(R.id.label_and_toolbar);

        // In simple mode the toolbar is hidden; otherwise it ends up wrap-content and anchored
        // bottom-centre.
        if (shouldHideOverlay()) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) toolbar.getLayoutParams());

            if (orientationIndex == 0) {
                params.gravity = Gravity.CENTER_HORIZONTAL  | Gravity.BOTTOM;
            } else {
                params.gravity = Gravity.CENTER | Gravity.TOP;
            }
            params.gravity = Gravity.CENTER_HORIZONTAL  | Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            toolbar.setLayoutParams(params);
        }
    }

    /**
     * Runs on the UI thread from onRecordingFinished with the recorded file path and its length in
     * ms. A background task completes savingMovie with end time, type 9, size and duration,
     * registers it in MediaStore and inserts a database row. The result is then shown in a dialog.
     * Without a selected movie the recording is just closed out, and a second call while the
     * progress dialog shows is ignored.
     */
    private void saveRecording(final String outputPath, final long recordingTime) {

        final MovieData movie;

        // The clone decides whether saving goes ahead and is passed as the task parameter. The
        // fields written in the background belong to savingMovie, prepared in onRecordingStarted.
        if (getSelectedMovie() != null) {
            movie = getSelectedMovie().cloneRecordingFile();
        } else {
            movie = null;
        }

        if (movie == null) {
            onRecordingStopped();
            return;
        }

        // Ignores the call while a save is already showing its progress dialog.
        if (progressDialog != null && progressDialog.isShowing()) return;

        BaseAsyncTask saveTask = new BaseAsyncTask() {
            @Override
            protected Result<Object> doInBackground(Object... params) {
                try {
                    ((MovieData) params[0]).getStarttime();

                    File fileDt = new File(outputPath);

                    savingMovie.setFilename(outputPath);
                    // A separate database helper is opened for the background thread.
                    BlackboxDatabase dbHelper = new BlackboxDatabase(getContext());

                    // GPS row at the clip's start time, passed to the MediaStore insert.
                    GpsData gpsData = dbHelper.getGpsData(savingMovie.getStarttime());

                    // End time is the shifted start plus the recorded length. Start 1,000,000 ms
                    // with a 15,000 ms recording gives 1,015,000, and the stored recording time is
                    // (1,015,000 - 1,000,000) / 1000 = 15 seconds.
                    long endtime = savingMovie.getStarttime() + recordingTime;

                    savingMovie.setEndtime(endtime);
                    // Type 9 marks saved clips. MovieListLoader's "type < 9" filter keeps them out
                    // of this player's list.
                    savingMovie.setType(9);
                    savingMovie.setIsSave(0);
                    savingMovie.setFilesize(fileDt.length());
                    savingMovie.setRecordingTime((savingMovie.getEndtime() - savingMovie.getStarttime()) / 1000);

                    // The file is moved to a _recording.mp4 name around the MediaStore insert and
                    // moved back afterwards, so the stored filename stays outputPath.
                    // createOutputFile always produces a name ending in .mp4, so replace finds an
                    // extension to change.
                    String movieOutputPath = outputPath.replace(".mp4", "_recording.mp4");
                    RecordingUtils.renameFile(outputPath, movieOutputPath);

                    Uri uri = RecordingUtils.insertVideoToMediaStore(getContext(), movieOutputPath, outputPath, savingMovie, gpsData, getString(R.string.app_name));

                    RecordingUtils.renameFile(movieOutputPath, outputPath);

                    savingMovie.setUri(uri);
                    // The MediaStore id is the numeric last segment of the content URI. A
                    // non-numeric segment falls back to the default 0.
                    if (uri != null) {
                        savingMovie.set_path(uri.getPath());
                        String lastPathSegment = uri.getLastPathSegment();
                        long movieId = ValueUtils.parseLong(lastPathSegment, 0L);
                        savingMovie.set_id(movieId);
                    }

                    // Only a positive insert result counts as success. Any other result, or any
                    // exception, returns null, which onPostExecute reports as a save error.
                    if (dbHelper.insertMovie(savingMovie) > 0) {
                        return new Result<>(savingMovie);
                    }
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Result<Object> result) {
                super.onPostExecute(result);

                // If the activity has gone away, the result is dropped without touching any views.
                if (!AppUtils.isActivityAlive(JJangPlayer.this))
                    return;

                if (progressDialog != null) {
                    progressDialog.cancel();
                }

                // Overlays and orientation are restored and the video is paused before either
                // dialog appears, whatever the outcome.
                onRecordingStopped();

                if (result != null) {
                    MovieData movieData = (MovieData) result.getValue();
                    RecordingUtils.sendBroadcastAction(getContext(), "ACTION_VIDEOFILE_ADDED");

                    String msg = String.format("%s\n%s", AppUtils.getLocalizedString(getContext(), R.string.filter_save_complete_desc),
                            movieData.getFilename());
                    RecordingUtils.showDialogWithTwoButtons(getContext(),
                            null, msg,
                            AppUtils.getLocalizedString(getContext(), R.string.ok),
                            null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // After OK the controller is shown and playback stays paused
                                    // in portrait. Posting to videoView queues the steps on the UI
                                    // thread behind the closing dialog.
                                    videoView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showController();
                                            videoView.pause();
                                            setOrientation(false);
                                        }
                                    });
                                }
                            },
                            null);
                } else {
                    setOrientation(false);
                    RecordingUtils.showAlert(getContext(), null, AppUtils.getLocalizedString(getContext(), R.string.recording_save_error));
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (AppUtils.isActivityAlive(JJangPlayer.this)) {
                    setOrientation(false);
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (!AppUtils.isActivityAlive(JJangPlayer.this))
                    return;

                // No progress dialog appears after a configuration-change stop. Otherwise the
                // dialog is created once, not cancelable, and reused by later saves.
                if (!isSaving) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(getContext());
                        progressDialog.setMessage(AppUtils.getLocalizedString(getContext(), R.string.dialog_message_saving));
                        progressDialog.setCancelable(false);
                    }
                    progressDialog.show();
                }

            }
        };

        // The clone is the task parameter. Keeping the task in the field is what lets onDestroy
        // cancel it.
        saveTask.startTaskWith(movie);
        this.saveTask = saveTask;
    }

    private boolean isVideoPlaying() {
        return videoView != null && videoView.isPlayingState();
    }

    private boolean shouldHideOverlay() {
        return RecordingUtils.getSettings(getApplicationContext()).isSimpleMode();
    }

    /**
     * Runs only with external storage mounted, and cancels any earlier list load first. Without
     * storage it shows the storage message and closes the activity.
     */
    private void loadMovieList() {

        if (RecordingUtils.isExternalStorageMounted()) {
            if (movieListLoader != null) {
                movieListLoader.cancelTask();
            }

            movieListLoader = new MovieListLoader();
            movieListLoader.startTask();
        } else {
            RecordingUtils.showToast(this, AppUtils.getLocalizedString(getBaseContext(), R.string.permission_deny_storage), Toast.LENGTH_SHORT);
            finish();
        }
    }

    /**
     * Cancels the previous detail loader before starting a new one, so detailLoader holds only the
     * latest movie's loader.
     */
    private void loadMovieDetail(MovieData movie) {
        if (detailLoader != null) {
            detailLoader.cancelTask();
        }
        detailLoader = new MovieDetailLoader();

        detailLoader.startTaskWith(movie);
    }

    /**
     * Handler for the record button. It marks the tip as seen, then stops an active recording or
     * asks to start one. Before the dialog it switches to landscape and pauses or hides the
     * controller, keeping in playing whether to resume on cancel. OK posts the base class's
     * startRunnable after 500 ms; the cancel button and dismissal both restore the earlier
     * playback state and orientation.
     */
    private void showSaveDialog() {
        if (tipBalloon != null) {
            tipBalloon.dismiss();
        }

        PreferenceStore.setSaveTipShown(getContext(), true);

        if (!isRecording()) {

            setLandscape(true);

            // Pause if playback
            final boolean playing = isVideoPlaying();
            if (playing) {
                pauseAndHideController();
            } else {
                hideController();
            }

            RecordingUtils.showDialog(getContext(), null,
                    AppUtils.getLocalizedString(getContext(), R.string.filter_save_dialog_title),
                    AppUtils.getLocalizedString(getContext(), R.string.ok),
                    AppUtils.getLocalizedString(getContext(), R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.postDelayed(startRunnable, 500);
                        }
                    },
                    // Cancel Listener.
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (playing) {
                                resumePlayback();
                            } else {
                                showController();
                            }

                            setLandscape(false);
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (playing) {
                                resumePlayback();
                            } else {
                                showController();
                            }
                            setLandscape(false);
                        }
                    }, true);

        } else {
            stopRecordingAndService();
        }
    }

    /**
     * runOnUiThread lets the recorder's error callbacks in createOptions call this from any
     * thread. It resets orientation, restores overlays and shows the error toast.
     */
    private void showSaveError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setOrientation(false);
                onRecordingStopped();
                RecordingUtils.showToast(getContext(), AppUtils.getLocalizedString(getContext(), R.string.recording_save_error));
            }
        });
    }

    /**
     * Posted to videoView so it runs on the UI thread in order with the other posted controller
     * steps.
     */
    private void pauseAndHideController() {
        videoView.post(new Runnable() {
            @Override
            public void run() {
                videoView.pause();
                hideController();
            }
        });
    }

    /**
     * Queued on videoView, so it runs after any pause or hide that was posted earlier.
     */
    private void resumePlayback() {
        videoView.post(new Runnable() {
            @Override
            public void run() {
                // Show the media controller.
                showController();
                // Start the playback.
                videoView.start();
            }
        });
    }

    /**
     * Public entry points queued on videoView. mediaController is created in initViews, so these
     * need initViews to have run.
     */
    public void showController() {
        videoView.post(new Runnable() {
            @Override
            public void run() {
                mediaController.showController();
            }
        });
    }

    public void hideController() {
        videoView.post(new Runnable() {
            @Override
            public void run() {
                mediaController.hideController();
            }
        });
    }

    @Override
    protected void onRecordingDenied() {
        setLandscape(false);
        showOverlays(true);
    }

    protected void showOverlays(boolean visible) {
        setOverlayVisibility(View.VISIBLE);
    }

    @Override
    protected void onRecordingStarted() {
        this.savingMovie = getSelectedMovie().cloneRecordingFile();

        int playbackPosition = videoView.getCurrentPosition();
        long rectime = savingMovie.getStarttime() + playbackPosition;

        if (rectime == savingMovie.getStarttime()) {
            rectime += PreferenceStore.getRecordingStartOffset(getContext());
        }

        savingMovie.setStarttime(rectime);
        resumePlayback();
    }

    @Override
    protected void prepareRecording() {
        setOverlayVisibility(View.GONE);
    }

    @Override
    protected void onRecordingStopped() {
        setLandscape(false);
        setOverlayVisibility(View.VISIBLE);
        pauseAndHideController();
    }

    @Override
    public void onBackPressed() {
        if (isRecording()) {
            stopRecordingAndService();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews(savedInstanceState);

        showTipBalloon();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (eventHandler.hasMessages(MSG_PROGRESS_UPDATE)) {
            eventHandler.removeMessages(MSG_PROGRESS_UPDATE);
        }

        if (videoView != null) {
            videoView.stopPlayback();
        }

        if (mTokMapView != null) {
            mTokMapView.onDestroy();
        }

        if (isFinishing()) {
            if (saveTask != null) {
                saveTask.cancelTask();
            }
        }

        if (pendingTask != null) {
            pendingTask.release();
        }

        if (movieAdapter != null) {
            movieAdapter.cancelLoading();
        }

        if (movieListLoader != null) {
            movieListLoader.cancelTask();
        }

        if (detailLoader != null) {
            detailLoader.cancelTask();
        }

        if (addressLoader != null) {
            addressLoader.cancelTask();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mTokMapView != null) {
            mTokMapView.onLowMemory();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;

        if (map != null) {

            MapHelper.initMap(this, map, this, null, null);

            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    moveCameraToCurrentLocation();
                }
            });

            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                @Override
                public void onCameraChange(CameraPosition position) {
                }
            });

            markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker);
            directionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.array);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mTokMapView != null) {
            mTokMapView.onPause();
        }

        if (videoView != null) {
            savedPosition = videoView.getCurrentPosition();
            wasPlaying = isVideoPlaying();
        }

        mediaController.hideController();
        wasPaused = true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mTokMapView != null) {
            mTokMapView.onResume();
            updateScreenModeButton(screenMode);
        }

        if (wasPaused) {
            if (videoView != null) {
                videoView.seekToPosition(savedPosition);

                if (wasPlaying && shouldHideOverlay()) {
                    mediaController.playIfPaused();
                } else {
                    mediaController.pauseIfPlaying();
                }

                savedPosition = 0;
                wasPlaying = true;
            }

            showController();
            wasPaused = false;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("mScreenMode", screenMode);
        outState.putLong("startTime", startTime);
        outState.putLong("saveTime", saveTime);
        outState.putBoolean("isGooglePlayServicesAvailable", isPlayServicesAvailable);
        outState.putInt("lastedPosition", savedPosition);
        outState.putBoolean("lastedPlaying", wasPlaying);

        super.onSaveInstanceState(outState);

        if (mTokMapView != null) {
            mTokMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Message message = eventHandler.obtainMessage(MSG_AUTO_HIDE_GALLERY);
        eventHandler.removeMessages(MSG_AUTO_HIDE_GALLERY);
        eventHandler.sendMessageDelayed(message, 5000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isSaving = isChangingConfigurations();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Called from initViews with a non-null bundle and again from onRestoreInstanceState. Missing
     * keys fall back to defaults. MODE_MAP_BIG is not brought back: a saved 3 becomes 1, while 2
     * stays.
     */
    private void restoreState(Bundle savedInstanceState) {
        screenMode = savedInstanceState.getInt("mScreenMode");
        startTime = savedInstanceState.getLong("startTime", 0);
        saveTime = savedInstanceState.getLong("saveTime", 0);
        savedPosition = savedInstanceState.getInt("lastedPosition", 0);
        wasPlaying = savedInstanceState.getBoolean("lastedPlaying", true);
        isPlayServicesAvailable = savedInstanceState.getBoolean("isGooglePlayServicesAvailable", true);
        if (screenMode == MODE_MAP_BIG) {
            screenMode = MODE_VIDEO_ONLY;
        }
    }

    /**
     * A null address is ignored, so a failed lookup keeps the text already shown.
     */
    private void setAddressText(String address) {
        if (address != null) {
            addressText.setText(address);
        }
    }

    /**
     * The map view is hidden only in video-only mode; both map modes show it.
     */
    private void updateMapVisibility(int mode) {
        if (mTokMapView != null) {
            mTokMapView.setVisibility(mode == MODE_VIDEO_ONLY ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Wall-clock time of the frame: movie start plus play seconds. Start 1,000,000 ms at second 5
     * gives 1,005,000, formatted with the user's date-time pattern.
     */
    private void updateTimeText(int currentSecond) {
        MovieData movie = getSelectedMovie();
        String timeFormat = RecordingUtils.getDateTimePattern(getContext());
        long videoTime = movie.getStarttime() + (currentSecond * 1000);
        timeText.setText(DateFormats.formatMillis(videoTime, timeFormat));
    }

    private void updateGalleryVisibility(int visibility) {
    }

    /**
     * Posted to upperOverlay so it runs on the UI thread. The lower overlay takes the opposite
     * state: it shows only when the upper one is hidden and the selected movie's subtitle is not
     * "gl2". With GONE and any other subtitle it is VISIBLE, and with "gl2" both are hidden. A
     * movie must be selected.
     */
    private void setOverlayVisibility(int visibility) {
        upperOverlay.post(new Runnable() {
            @Override
            public void run() {
                upperOverlay.setVisibility(visibility);
                lowerOverlay.setVisibility(visibility == View.VISIBLE
                        || "gl2".equals(getSelectedMovie().getSubTitle()) ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * In MODE_MAP_BIG the video container's weight drops to 0.00001, so its siblings in the
     * LinearLayout take nearly all the space; the other modes use 1.0.
     */
    private void updateLayoutWeight(int mode) {
        RelativeLayout videoContainer = (RelativeLayout) findViewById(R.id.player_frame_wrapper);
        LinearLayout.LayoutParams videoLayoutParams = ((LinearLayout.LayoutParams) videoContainer.getLayoutParams());
        videoLayoutParams.weight = mode == MODE_MAP_BIG ? (float) 0.00001 : (float) 1.0;
        videoContainer.setLayoutParams(videoLayoutParams);
        videoContainer.requestLayout();
    }

    /**
     * Showing sets VISIBLE at once with the slide-in. Hiding only starts the slide-out;
     * hideAnimationListener sets GONE when it ends.
     */
    private void animateInfoPanel(boolean isShow) {
        if (isShow) {
            infoPanel.startAnimation(panelShowAnimation);
            infoPanel.setVisibility(View.VISIBLE);
        } else {
            infoPanel.startAnimation(panelHideAnimation);
        }
    }

    /**
     * The photo frame and image take the given visibility, while controlsLayout takes the inverse:
     * GONE when VISIBLE is passed, VISIBLE otherwise.
     */
    private void setControlsVisibility(int visible) {
        controlsLayout.setVisibility(visible == View.VISIBLE ? View.GONE : View.VISIBLE);
        ImageView photoImage = (ImageView) findViewById(R.id.format_rec_image);
        ((RelativeLayout) findViewById(R.id.full_expression_frame)).setVisibility(visible);
        photoImage.setVisibility(visible);
    }

    /**
     * Shown until the tip is marked seen, either by clicking the balloon or by opening the save
     * dialog. It is tied to this activity's lifecycle and anchored above the record button with
     * its arrow at 75% of its width.
     */
    private void showTipBalloon() {
        if (PreferenceStore.isSaveTipShown(getContext()))
            return;

        final Balloon.Builder builder = new Balloon.Builder(getContext());
        builder.setArrowSize(10);
        builder.setArrowPosition(0.75F);
        builder.setWidth(Integer.MIN_VALUE);
        builder.setHeight(65);
        builder.setTextSize(15.0F);
        builder.setCornerRadius(4.0F);
        builder.setAlpha(0.9F);
        builder.setPaddingLeft(10);
        builder.setPaddingRight(10);
        builder.setText(AppUtils.getLocalizedString(getContext(), R.string.save_tip));
        builder.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        builder.setTextIsHtml(true);
        builder.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.balloon_color_orange));
        builder.setOnBalloonClickListener(new OnBalloonClickListener() {
            @Override
            public void onBalloonClick(View it) {
                PreferenceStore.setSaveTipShown(getContext(), true);
                tipBalloon.dismiss();
            }
        });
        builder.setBalloonAnimation(BalloonAnimation.OVERSHOOT);
        builder.setBalloonHighlightAnimation(BalloonHighlightAnimation.HEARTBEAT, 500L);
        builder.setLifecycleOwner(this);
        builder.setArrowOrientation(ArrowOrientation.BOTTOM);
        builder.setArrowPositionRules(ArrowPositionRules.ALIGN_BALLOON);
        builder.setArrowOrientationRules(ArrowOrientationRules.ALIGN_FIXED);
        tipBalloon = builder.build();
        tipBalloon.showAlignTop(recordButton, 0, 0);
    }

    /**
     * State is restored or read from the intent before the Play services check, which uses the
     * restored flag, and setContentView comes before every findViewById. mediaController and
     * dbHelper are created before loadMovieList starts the list task, which queries dbHelper in
     * the background.
     */
    private void initViews(Bundle savedInstanceState) {

        // The keep-screen-on flag follows the preview setting each time the views are built.
        if (AppSettings.isPreviewEnabled(getContext())) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            startTime = getIntent().getLongExtra("startTime", 0);
            saveTime = getIntent().getLongExtra("saveTime", 0);
        }

        appContext = this;
        setContentView(R.layout.combination_activity);

        playerFrame = (FrameLayout) findViewById(R.id.player_frame);

        // Setup animation
        AnimationUtils.loadAnimation(appContext, R.anim.bottom_to_top);
        toolbarHideAnimation = AnimationUtils.loadAnimation(appContext, R.anim.top_to_bottom);

        panelShowAnimation = AnimationUtils.loadAnimation(appContext, R.anim.right_to_left);
        panelHideAnimation = AnimationUtils.loadAnimation(appContext, R.anim.left_to_right);
        panelHideAnimation.setAnimationListener(hideAnimationListener);

        videoView = (VideoView) findViewById(R.id.surface_view);

        // The map is built only if Play services were not already recorded as missing and the
        // check succeeds now. Otherwise the flag is set false and saved, so later restores skip
        // the check.
        if (isPlayServicesAvailable && checkPlayServices()) {
            MapsInitializer.initialize(this);

            mTokMapView = (TokMapView) findViewById(R.id.map_view);

            mTokMapView.setMapTouchEventListener(mapTouchListener);
            mTokMapView.onCreate(savedInstanceState);
            // The map view receives onCreate and onResume here, and onResume again from the
            // activity's onResume.
            mTokMapView.onResume();
            mTokMapView.getMapAsync(this);
        } else {
            isPlayServicesAvailable = false;
        }

        topLayout = (LinearLayout) findViewById(R.id.header_root);
        topLayout.bringToFront();
        galleryLayout = (LinearLayout) findViewById(R.id.movie_gallery_root);

        screenModeButton = (AutoImageButton) findViewById(R.id.panel_lambda_button);
        screenModeButton.setOnClickListener(buttonClickListener);
        recordButton = (AutoImageButton) findViewById(R.id.context_recording_button);
        addressText = (TextView) findViewById(R.id.address_text);
        timeText = (TextView) findViewById(R.id.time_text);
        speedText = (TextView) findViewById(R.id.speed_text);
        speedUnitText = (TextView) findViewById(R.id.speed_unit_text);
        infoPanel = (LinearLayout) findViewById(R.id.panel_wrapper);
        panelToggleButton = (AutoImageButton) findViewById(R.id.info_panel_toggle_button);
        panelToggleButton.setOnClickListener(buttonClickListener);

        pauseLayout = (LinearLayout) findViewById(R.id.pause_layout);
        pauseLayout.setOnClickListener(buttonClickListener);

        controlsLayout = (LinearLayout) findViewById(R.id.inset_view_onresume);
        controlsLayoutParams = (FrameLayout.LayoutParams) controlsLayout.getLayoutParams();
        upperOverlay = findViewById(R.id.video_overlay_top);
        lowerOverlay = findViewById(R.id.video_overlay_bottom);

        detailLayout = (LinearLayout) findViewById(R.id.inset);

        findViewById(R.id.full_expression_image).setOnClickListener(buttonClickListener);
        controlsLayout.setOnClickListener(buttonClickListener);

        // Setting index that selects the speed unit; 0 shows MPH, any other value Km/h.
        speedUnit = AppSettings.getOrientationIndex(getContext());

        if (speedUnit == SPEED_UNIT_MPH) {
            speedUnitText.setText("MPH");
        } else {
            speedUnitText.setText("Km/h");
        }

        recordButton.setOnClickListener(buttonClickListener);

        movieGallery = (Gallery) findViewById(R.id.movie_gallery);

        // The controller receives eventHandler and controllerListener, is attached to the video
        // view, and gets the previous and next listeners.
        mediaController = new PlaybackController(this, eventHandler, topLayout, controllerListener);
        videoView.setMediaController(mediaController);
        videoView.setMediaControllerListener(controllerListener);
        mediaController.initView();
        mediaController.setNavListeners(previousClickListener, nextClickListener);

        dbHelper = new BlackboxDatabase(this.getContext());

        setupViews();
        loadMovieList();
    }

    /**
     * Decides from the controller's current visibility; both branches are posted to videoView.
     */
    private void toggleController() {
        if (mediaController.isVisible()) {
            hideController();
        } else {
            showController();
        }
    }

    /**
     * Keeps one current-position marker by removing the old one first. Its snippet carries the
     * movie id as text, and the camera jumps to the point without animation.
     */
    private void showCurrentMarker(MovieData movie, GpsData gpsData, BitmapDescriptor icon) {
        if (currentMarker != null) {
            currentMarker.remove();
        }

        currentMarker = null;

        LatLng currLatLng = new LatLng(
                gpsData.getLat(),
                gpsData.getLon());

        MarkerOptions m = new MarkerOptions()
                .position(currLatLng)
                .snippet(String.valueOf(movie.get_id()))
                .anchor(0.5f, 0.5f)
                .title(movie.getTitle())
                .icon(icon);

        currentMarker = googleMap.addMarker(m);

        LatLng curr = new LatLng(gpsData.getLat(), gpsData.getLon());
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(curr));
    }

    /**
     * Speed is converted to the chosen unit. With no GPS point, speed shows 0 and is made
     * invisible. When the detail panel is visible, its time line reads "[time]    speed unit", for
     * example "[time]    42MPH". Its address line is hidden when the point has no address and left
     * unchanged when there is no point.
     */
    private void updateGpsInfo(GpsData gpsData, int currentSecond) {

        if (gpsData != null) {
            int speed = FileUtils2.convertSpeed(gpsData.getSpeed(), speedUnit);
            speedText.setText(String.valueOf(speed));

            if (!TextUtils.isEmpty(gpsData.getAddress())) {
                setAddressText(gpsData.getAddress());
            }
        } else {
            speedText.setText("0");
            speedText.setVisibility(View.INVISIBLE);
        }

        if (detailLayout.getVisibility() == View.VISIBLE) {
            TextView timeText = (TextView) findViewById(R.id.detail_time_text);
            TextView addressText = (TextView) findViewById(R.id.detail_address_text);

            MovieData movie = getSelectedMovie();

            String timeFormat = RecordingUtils.getDateTimePattern(getContext());
            long videoTime = movie.getStarttime() + (currentSecond * 1000);

            String timeString = DateFormats.formatMillis(videoTime, timeFormat);
            timeText.setText(String.format("[%s]    %s%s", timeString, speedText.getText().toString(), speedUnitText.getText().toString()));

            if (gpsData != null) {
                if (!TextUtils.isEmpty(gpsData.getAddress())) {
                    addressText.setText(gpsData.getAddress());
                    addressText.setVisibility(View.VISIBLE);
                } else {
                    addressText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The gallery selection is the index into movies; -1, meaning no selection, gives null.
     */
    private MovieData getSelectedMovie() {
        int position = movieGallery.getSelectedItemPosition();
        if (position > -1) {
            return movies.get(position);
        }
        return null;
    }

    /**
     * Walks backwards from index to 0 and returns the first non-empty address. With index 5 and
     * addresses only at 2 and 0, it returns the one at 2. Returns null when the list is null, has
     * no element at index, or no address is found; called with the full list size, the size check
     * fails and the result is null.
     */
    private String findAddressBefore(int index) {

        if (gpsList != null && gpsList.size() > index) {

            while (index >= 0) {
                GpsData gpsData = gpsList.get(index);
                if (gpsData != null && !TextUtils.isEmpty(gpsData.getAddress())) {
                    return gpsData.getAddress();
                }
                index--;
            }
        }
        return null;
    }


    /**
     * Sets the icon for the mode, then updates map visibility and layout weight. A value outside
     * the three modes keeps the icon but still updates both.
     */
    private void updateScreenModeButton(int mode) {
        switch (mode) {
            case MODE_VIDEO_ONLY:
                screenModeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_screen_mode_video));
                break;
            case MODE_MAP_NORMAL:
                screenModeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_screen_mode_map));
                break;
            case MODE_MAP_BIG:
                screenModeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_screen_mode_map_big));
                break;
            default:
                break;
        }

        updateMapVisibility(mode);
        updateLayoutWeight(mode);
    }

    /**
     * Animates only a visible gallery, so repeated calls do not replay the slide.
     */
    public void hideGallery() {
        if (galleryLayout.getVisibility() == View.VISIBLE) {
            galleryLayout.startAnimation(toolbarHideAnimation);
            galleryLayout.setVisibility(View.GONE);
            updateGalleryVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the first photo whose offset in the movie, in whole seconds, is at or after the play
     * second. A photo saved at 1,030,500 ms in a movie starting at 1,000,000 gives 1030 - 1000 =
     * 30, so it covers seconds up to 30. Nothing happens while recording or without photos.
     */
    private void showPhotoAt(long playtime) {
        if (photos == null || photos.size() <= 0)
            return;

        if (isRecording())
            return;

        for (int i = 0; i < photos.size(); i++) {
            PhotoData photo = photos.get(i);

            long fileTime = (photo.getSavetime() / 1000) - (photo.getStartTime() / 1000);

            // The counter shows the 1-based position, for example 3/7. If the photo is already
            // shown the search stops here. If the photo box is collapsed or the filename is empty,
            // the loop moves on to later photos and rewrites the counter for each.
            if (fileTime >= playtime) {
                final int position = i + 1;

                if (currentPhoto != null
                        && currentPhoto.getIdx() == photo.getIdx()) {
                    TextView descriptionText = (TextView) findViewById(R.id.full_expression_play_time);
                    descriptionText.setText(String.format("%d/%d", position, photos.size()));
                    return;
                }
                TextView descriptionText = (TextView) findViewById(R.id.full_expression_play_time);
                descriptionText.setText(String.format("%d/%d", position, photos.size()));

                if (isControlsShown) {
                    if (!ValueUtils.isEmpty(photo.getFilename())) {

                        final ImageView imageView = (ImageView) findViewById(R.id.format_rec_image);
                        final ProgressBar spinner = (ProgressBar) findViewById(R.id.progress_view_upload);

                        // Makes the photo frame and image visible before loading.
                        setControlsVisibility(View.VISIBLE);

                        photo.get_id();

                        String filename = "file://" + photo.getFilename();

                        imageLoader.displayImage(filename, imageView, ImageLoaderConfig.getDefaultOptions(this), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                spinner.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                spinner.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                spinner.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                spinner.setVisibility(View.GONE);
                            }
                        });
                        currentPhoto = photo;
                        // The click handler opens the pager at the photo's 0-based index, one less
                        // than the counter position.
                        findViewById(R.id.full_expression_layout).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(JJangPlayer.this, ImagePagerActivity.class);
                                intent.putParcelableArrayListExtra(PhotoData.EXTRA_NAME, photos);
                                intent.putExtra("com.zalravo.blackbox.IMAGE_POSITION", position - 1);
                                startActivity(intent);
                            }
                        });
                        return;
                    }
                }
            }
        }
    }

    /**
     * Moves on only when a later movie exists: with 5 movies, selection 3 goes to 4, and 4 stays.
     * runOnUiThread lets it be called from any thread.
     */
    public void playNextMovie() {
        if (movies.size() - 1 > movieGallery.getSelectedItemPosition()) {
            final int next = movieGallery.getSelectedItemPosition() + 1;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    movieGallery.setSelection(next);
                    selectCurrentMovie();
                }
            });

        }
    }

    /**
     * Moves back only when the selection is above 0.
     */
    public void playPreviousMovie() {
        if (movieGallery.getSelectedItemPosition() > 0) {

            final int previous = movieGallery.getSelectedItemPosition() - 1;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    movieGallery.setSelection(previous);
                    selectCurrentMovie();
                }
            });
        }

    }

    /**
     * On any result other than SUCCESS, the Play services error dialog is shown and false is
     * returned.
     */
    protected boolean checkPlayServices() {
        int checkPlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext());
        if (checkPlayServices == ConnectionResult.SUCCESS) {
            return true;
        }

        showPlayServicesError(checkPlayServices);
        return false;
    }

    /**
     * Gathers the GPS points whose play second is at or before currentSecond, stopping at the
     * first later one. It acts only when that count changed: with points at 0, 2 and 4 s, second 3
     * gives 2 points, second 3 again does nothing, and second 4 redraws with 3. The newest point
     * is sent as MSG_ROUTE_DRAW. With a visible map, the start marker is placed once, the
     * direction marker moves and the route is redrawn.
     */
    public void updateRouteProgress(int currentSecond) {

        // The photo is updated on every call, even for movies without GPS points.
        showPhotoAt(currentSecond);

        if (gpsList == null) return;

        List<LatLng> videoRoute = new ArrayList<LatLng>();

        int gpsIndex = 0;
        for (int i = 0; i < gpsList.size(); i++) {
            if (gpsList.get(i).getPlaytime() <= currentSecond) {
                videoRoute.add(new LatLng(gpsList.get(i).getLat(), gpsList.get(i).getLon()));
                gpsIndex++;
            } else {
                break;
            }
        }

        if (gpsIndex > 0 && gpsCount != gpsIndex) {
            gpsCount = gpsIndex;

            GpsData gpsData = gpsList.get(gpsIndex - 1);
            // A missing address is filled from earlier points. This writes into the shared gpsList
            // element, so later calls find it set.
            if (gpsData != null && TextUtils.isEmpty(gpsData.getAddress())) {
                String address = findAddressBefore(gpsCount);
                gpsData.setAddress(address);
            }

            Message updateMsg = new Message();
            updateMsg.what = MSG_ROUTE_DRAW;
            updateMsg.obj = gpsData;
            updateMsg.arg1 = currentSecond;
            eventHandler.sendMessage(updateMsg);

            // startMarker stays until clearMarkers, so it is added once per movie.
            if (googleMap != null && mTokMapView != null && mTokMapView.getVisibility() == View.VISIBLE) {

                if (startMarker == null) {
                    LatLng startLatLng = new LatLng(gpsList.get(0).getLat(), gpsList.get(0).getLon());
                    MarkerOptions startMarkerOption = new MarkerOptions()
                            .position(startLatLng)
                            .anchor(0.5f, 0.5f)
                            .icon(markerIcon);
                    startMarker = googleMap.addMarker(startMarkerOption);
                }

                updateDirectionMarker(routeMovie, gpsData);
                drawRoute(videoRoute);
            }
        }
    }

    /**
     * The controller gets the first chance at each key event; anything it does not consume goes to
     * the activity.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (mediaController != null) {
            if (mediaController.dispatchKeyEvent(event)) return true;
            return super.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * The adapter is created once from the loaded movies. The selection starts at the movie
     * matching startTime, or the first one. An item click plays that movie and hides the gallery.
     */
    public void setupGallery() {
        if (movieAdapter == null) {
            movieAdapter = new MovieThumbAdapter(appContext, movies);
        }

        movieGallery.setAdapter(movieAdapter);
        movieGallery.setSelection(findSelectedMovieIndex());
        movieGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectMovieAt(position);

                hideGallery();
            }
        });
        hideGallery();
    }

    /**
     * Exact match on start time; returns 0 when nothing matches, for example when no startTime
     * extra was given.
     */
    private int findSelectedMovieIndex() {
        if (movies != null) {
            for (int i = 0; i < movies.size(); i++) {
                if (startTime == movies.get(i).getStarttime()) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    protected RecordingListener createOptions() {
        return new RecordingListener() {
            @Override
            public File createOutputFile() {
                String baseFilename = FilePathUtils.getBaseName(savingMovie.getFilename());
                String saveDir = RecordingUtils.getOrCreateDirectory(getBaseContext());

                File saveFile = new File(saveDir, baseFilename + ".mp4");

                int index = 0;
                while (saveFile.exists()) {
                    index++;
                    saveFile = new File(saveDir, baseFilename + "_" + index + ".mp4");
                }
                saveFile.getAbsolutePath();

                return saveFile;
            }

            @Override
            public void onVideoSize(VideoSize set) {
                savingMovie.setVideoSize(set.getString());
            }

            @Override
            public void onRecordingFinished(final String outputPath, String mime, final long recordingTime) {
                logger.debug("filePath : " + outputPath);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setOrientation(true);
                        saveRecording(outputPath, recordingTime);
                    }
                });
            }

            @Override
            public void onRecordingError(Throwable error, long time) {
                showSaveError();
            }

            @Override
            public void onSaveError(Throwable error, long time) {
                showSaveError();
            }
        };
    }

    public void showPlayServicesError(final int checkPlayServices) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                        checkPlayServices, JJangPlayer.this, 0);
                dialog.show();
            }
        });
    }

    /**
     * Loads every row with type below 9 in ascending order, which leaves out the type 9 clips
     * written by saveRecording. An error, a null value or an empty list shows the no-movies toast
     * and closes the player.
     */
    private class MovieListLoader extends BaseAsyncTask {

        @Override
        protected Result<Object> doInBackground(Object... params) {
            try {
                String selection = "type < 9";
                List<MovieData> movies = dbHelper.queryMovies("asc", selection);
                return new Result<Object>(movies);
            } catch (Exception e) {
                e.printStackTrace();
                return new Result<Object>(e);
            }
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            super.onPostExecute(result);

            if (result != null && !result.hasError() && result.getValue() != null) {
                // The list is assigned before setupGallery because the adapter is built from it,
                // and selectCurrentMovie indexes into it.
                movies = (List<MovieData>) result.getValue();
                if (movies != null && movies.size() > 0) {
                    setupGallery();
                    selectCurrentMovie();

                    return;
                }
            }

            RecordingUtils.showToast(JJangPlayer.this,
                    AppUtils.getLocalizedString(getBaseContext(), R.string.permission_no_movies), Toast.LENGTH_SHORT);
            finish();
        }
    }

    private class MovieDetailLoader extends BaseAsyncTask {

        /**
         * With GPS points, it sets routeMovie and gpsList for updateRouteProgress and shows the
         * movie's stored address if there is one. Without a stored address, an empty label gets
         * the no-address text and a geocoding lookup starts for the first point, replacing any
         * earlier lookup. Without points, only the no-address text is set. The speed readout is
         * reset to 0 in every case.
         */
        private void updateMovieDetail(MovieData m, List<GpsData> gpsList) {
            if (gpsList != null && gpsList.size() > 0) {
                routeMovie = m;
                JJangPlayer.this.gpsList = gpsList;

                if (!TextUtils.isEmpty(m.getAddress())) {
                    setAddressText(m.getAddress());
                } else {
                    if ("".equals(addressText.getText())) {
                        setAddressText(AppUtils.getLocalizedString(getBaseContext(), R.string.no_address));
                    }

                    if (gpsList != null && gpsList.size() > 0) {

                        GpsData startGpsData = gpsList.get(0);

                        if (startGpsData != null) {
                            LatLng startLatLng = new LatLng(startGpsData.getLat(), startGpsData.getLon());
                            if (addressLoader != null) {
                                addressLoader.cancelTask();
                            }

                            // Passes the idx of the point and of the movie, whose rows receive the
                            // address.
                            addressLoader = new AddressLookupTask(startGpsData.getIdx(), m.getIdx());
                            addressLoader.startTaskWith(startLatLng);
                        }
                    }
                }
            } else {
                setAddressText(AppUtils.getLocalizedString(getBaseContext(), R.string.no_address));

            }

            speedText.setText("0");
        }

        @Override
        protected Result<Object> doInBackground(Object... params) {
            // Loads the photos ordered by save time and the GPS list for the movie's start time.
            // It returns them with the movie in a map under the keys gpsList, photoList and
            // movieData, which onPostExecute reads back.
            try {
                // Its own database: a cancelled loader still running closes the shared helper under this one.
                BlackboxDatabase dbHelper = new BlackboxDatabase(getContext());
                MovieData movie = (MovieData) params[0];
                ArrayList<PhotoData> photos = null;
                if (movie != null) {
                    String timeFormat = RecordingUtils.getDateTimePattern(getContext());
                    photos = dbHelper.getPhotosByStartTime(movie.getStarttime(), timeFormat, " savetime asc");
                }

                long selectedStartTime = movie.getStarttime();

                List<GpsData> gpsList = dbHelper.getGpsDataList(selectedStartTime);

                Map<String, Object> resultMap = new HashMap<String, Object>();
                resultMap.put("gpsList", gpsList);
                resultMap.put("photoList", photos);
                resultMap.put("movieData", movie);

                return new Result<Object>(resultMap);
            } catch (Exception e) {
                e.printStackTrace();
                return new Result<Object>(e);
            }
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            super.onPostExecute(result);

            if (result != null && !result.hasError()) {
                if (result.getValue() != null) {

                    Map<String, Object> map = (Map<String, Object>) result.getValue();
                    if (map != null) {

                        // currentPhoto is cleared so that showPhotoAt loads an image from the new
                        // list instead of skipping a photo with the same idx.
                        currentPhoto = null;
                        photos = (ArrayList<PhotoData>) map.get("photoList");

                        // The photo box is hidden for movies without photos.
                        findViewById(R.id.full_expression_layout).setVisibility((photos != null && photos.size() > 0) ? View.VISIBLE : View.GONE);
                        updateMovieDetail((MovieData) map.get("movieData"), (List<GpsData>) map.get("gpsList"));

                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Geocodes one point and writes the address into both that point's TLOCATION row and the
     * movie's TMOVIE row. A later load of the movie therefore finds a stored address and skips the
     * lookup.
     */
    private class AddressLookupTask extends BaseAsyncTask {
        private long gpsIdx;
        private long movieIdx;

        public AddressLookupTask(long gpsIdx, long movieIdx) {
            this.gpsIdx = gpsIdx;
            this.movieIdx = movieIdx;
        }

        @Override
        protected Result<Object> doInBackground(Object... params) {

            try {
                Geocoder geocoder = new Geocoder(JJangPlayer.this);

                LatLng latLng = (LatLng) params[0];
                String address = AddressResolver.getAddressFromLatLng(getContext(), geocoder, latLng);
                if (address != null) {
                    dbHelper.updateStringColumn("TLOCATION", "IDX", gpsIdx, "ADDRESS", address);
                    dbHelper.updateStringColumn("TMOVIE", "IDX", movieIdx, "ADDRESS", address);
                }

                return new Result<Object>(address);
            } catch (Exception e) {
                e.printStackTrace();
                return new Result<Object>(e);
            }
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            super.onPostExecute(result);

            if (result == null || result.hasError()) return;
            if (result.getValue() == null) return;

            // A non-null address replaces the label.
            String addr = ValueUtils.valueOrDefault(result.getValue(), null);
            if (addr != null) {
                setAddressText(addr);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Rotates the arrow bitmap by the bearing truncated to whole degrees and draws it as the
     * current marker. If rotation yields null, the previous marker stays.
     */
    private synchronized void updateDirectionMarker(MovieData movie, GpsData gpsData) {
        Bitmap bitmap = RecordingUtils.rotateBitmap(directionBitmap, (int) gpsData.getBearing());
        if (bitmap == null) return;
        showCurrentMarker(movie, gpsData, BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    private void clearRoute() {
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }
    }

    /**
     * Resets gpsCount to 0 so the next updateRouteProgress redraws, even when the point count
     * equals the previous movie's, and removes both markers and the route.
     */
    private void clearMarkers() {
        gpsCount = 0;

        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }

        if (currentMarker != null) {
            currentMarker.remove();
            currentMarker = null;
        }
        clearRoute();
    }

    /**
     * Rebuilds the whole polyline from the passed points each time, 6 px wide, geodesic, in the
     * theme's orange.
     */
    private void drawRoute(List<LatLng> videoRoute) {
        clearRoute();

        PolylineOptions option = new PolylineOptions()
                .width(6)
                .color(getResources().getColor(R.color.theme_accent_orange))
                .geodesic(true);

        option.addAll(videoRoute);
        routeLine = googleMap.addPolyline(option);
    }

    /**
     * Centres at zoom 16 on the last known location. Without one, only the zoom is set.
     */
    private void moveCameraToCurrentLocation() {

        Location location = LocationUtils.getLastKnownLocation(getContext());

        if (location != null) {
            LatLng gps = new LatLng(location.getLatitude(), location.getLongitude());
            MapHelper.moveCameraTo(googleMap, gps, 16);
        } else {
            MapHelper.setZoom(googleMap, 16);
        }
    }

    /**
     * Uses the gallery selection as the index, so the gallery must have a selected item.
     */
    private void selectCurrentMovie() {
        int selectedItemPosition = movieGallery.getSelectedItemPosition();
        MovieData movie = movies.get(selectedItemPosition);
        selectMovie(movie);
    }

    private void selectMovieAt(int position) {
        MovieData movie = movies.get(position);
        selectMovie(movie);
    }

    /**
     * Order: the old markers and route are cleared, the video starts, then the detail loader
     * fetches GPS and photos. A null movie does nothing.
     */
    private void selectMovie(MovieData movie) {
        if (movie != null) {
            clearMarkers();
            playMovie(movie);
            loadMovieDetail(movie);
        }
    }

    /**
     * Prefers the encoded subtitle file when it exists, else the movie's own file. A missing file
     * shows a dialog whose button calls onBackPressed. The video then starts or pauses according
     * to wasPlaying. It seeks to saveTime minus startTime when a save time was given, else to
     * savedPosition. All three are then reset, so they affect only the first movie played after
     * launch or restore.
     */
    private void playMovie(final MovieData movie) {

        String path;
        if (PathUtils.exists(movie.getEncoded_subtitle_path())) {
            path = movie.getEncoded_subtitle_path();
        } else {
            path = movie.getFilename();
        }

        if (!TextUtils.isEmpty(path) && PathUtils.exists(path)) {
            try {
                videoView.stopPlayback();
                videoView.setVideoPath(path);

                if (wasPlaying) {
                    videoView.start();
                } else {
                    videoView.pause();
                }

                videoView.requestFocus();

                if (saveTime > 0) {
                    int position = (int) (saveTime - startTime);
                    videoView.seekToPosition(position);
                } else {
                    videoView.seekToPosition(savedPosition);
                }

                wasPlaying = true;
                savedPosition = 0;
                saveTime = 0;

            } catch (Exception e) {
                // A failure while starting is logged and playback is stopped.
                logger.errorException("error: " + e.getMessage(), e);
                if (videoView != null) {
                    videoView.stopPlayback();
                }
            }
        } else {
            RecordingUtils.showDialogWithButton(getContext(), null,
                    AppUtils.getLocalizedString(getContext(), R.string.play_video_not_found_desc),
                    AppUtils.getLocalizedString(getContext(), R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    });
        }
    }
}
