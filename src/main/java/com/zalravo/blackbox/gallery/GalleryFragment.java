/*
 * Shows the device's stored photos as a square-thumbnail grid that has pull-to-refresh, an
 * empty-state panel and two delete actions. Loading goes through PhotoListTask, and its callbacks
 * fill the shared PhotoAdapter and switch between the progress bar, refresh spinner and empty
 * view. viewMode, changed through onItemSelected, decides what a tap does: in mode 1 it opens the
 * pager, and in any other mode it toggles the photo's selection. Both delete tasks remove database
 * rows and then the image files, showing the one shared wait dialog while they run. When anything
 * was deleted they send an item-changed broadcast.
 */
package com.zalravo.blackbox.gallery;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.history.MovieListFragment;
import com.zalravo.blackbox.net.Result;
import com.zalravo.blackbox.support.ActionFragment;
import com.zalravo.blackbox.photo.BaseAsyncTask;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.MessageDialogBuilder;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.ValueUtils;
import com.zalravo.blackbox.util2.FileUtils2;
import com.zalravo.blackbox.vo.PhotoData;
import com.zalravo.blackbox.vo.Size;
import com.zalravo.blackbox.widget.MessageDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class GalleryFragment extends ActionFragment implements SwipeRefreshLayout.OnRefreshListener {

    private BlackboxDatabase dbHelper;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private GridView gridView;
    private PhotoAdapter adapter;
    /**
     * Thumbnail size in pixels, set by updateGridLayout; the height is always set equal to the
     * width, so cells are square.
     */
    private int itemWidth, itemHeight;

    private LinearLayout emptyView;

    /**
     * Kept so that a new load can cancel the one still running before starting its own.
     */
    private PhotoListTask loadTask;

    /**
     * Mode 1 is viewing, where a tap opens the pager; any other value is selection mode, where a
     * tap toggles the photo's selected flag.
     */
    private int viewMode = 1;

    /**
     * Single wait dialog shared by both delete tasks; showWaitDialog replaces it and each task's
     * onPostExecute dismisses it.
     */
    private MessageDialogFragment waitDialog;

    private Logger logger = new Logger(GalleryFragment.class);

    private void showProgress(boolean show) {
        if(progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }

    }

    private void dismissWaitDialog() {
        // The dialog is dismissed whenever it is showing, even while the fragment is paused.
        if (waitDialog != null && waitDialog.getDialog() != null && waitDialog.getDialog().isShowing()) {
            waitDialog.getDialog().dismiss();

        }

    }

    public static GalleryFragment newInstance() {
        GalleryFragment fragment = new GalleryFragment();

        return fragment;
    }

    public GalleryFragment() {

    }

    /**
     * Picks the column count from the screen width and the thumbnail and spacing dimensions, then
     * pushes the resulting cell size to the adapter. It needs gridView to exist, so it runs at the
     * end of onCreateView and again on configuration change.
     */
    private void updateGridLayout() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int itemWidth = getResources().getDimensionPixelSize(2131165425);
        int horizontalSpacing = getResources().getDimensionPixelSize(2131165424);

        Size screenSize = RecordingUtils.getScreenSize(getActivity());
        // At least two columns; more when the screen is wide enough
        int nums = 2;
        // Example: width 1080 with a 300 px item and 10 px spacing gives 540 >= 310, so nums =
        // 1080 / 310 = 3; if width / 2 were under 310 it would stay at 2.
        if (screenSize.getWidth() / 2 >= itemWidth + horizontalSpacing) {
            nums = screenSize.getWidth() / (itemWidth + horizontalSpacing);
        }

        // Continuing the example: 1080 / 3 - 3 * 10 = 330 px per thumbnail, the column share less
        // the spacing times the column count.
        this.itemWidth = screenSize.getWidth() / nums  - (nums * horizontalSpacing);
        itemHeight = this.itemWidth;
        gridView.setNumColumns(nums);

        this.logger.debug(
                "width_thumbnail-->" + this.itemWidth + ", nums --> " + nums);

        // The adapter may not exist yet; when it does, it must redraw so the existing cells take
        // the new size.
        if (adapter != null) {
            adapter.setThumbSize(this.itemWidth, itemHeight);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Two-button dialog; only the positive button gets a listener, so the other just closes it.
     */
    private void showConfirmDialog(String title, String message, DialogInterface.OnClickListener confirmListener) {
        MessageDialogBuilder builder = new MessageDialogBuilder(getActivity(),
                title,
                message,
                AppUtils.getLocalizedString(getActivity(), 2131755110),
                AppUtils.getLocalizedString(getActivity(), 2131755064));

        builder.setPositiveListener(confirmListener);
        builder.buildDialog();
        builder.show();
    }

    /**
     * Does nothing unless the fragment is resumed, so a task started while the fragment is in the
     * background shows no dialog. Any earlier dialog is closed first, so at most one is tracked.
     */
    private void showWaitDialog(String message) {
        if(isResumed()) {
            dismissWaitDialog();

            waitDialog = MessageDialogFragment.newInstance(message);

            final String tag = MovieListFragment.class.getName() + "DialogTag";
            waitDialog.show(getChildFragmentManager(), tag);

        }

    }

    /**
     * Entry point for every load: first display, pull-to-refresh, the empty view's button and
     * reload after delete-all.
     */
    private void loadPhotos() {
        // Without an activity there is no context for the task, so the spinner is stopped to keep
        // it from spinning forever.
        if(getActivity() == null) {
            refreshLayout.setRefreshing(false);

            return;
        }

        if(RecordingUtils.isExternalStorageMounted()) {
            // Cancels a load still in flight so its callbacks do not overwrite the newer result.
            if(loadTask != null) loadTask.cancelTask();
            loadTask = new PhotoListTask(getActivity(), getActivity().getSupportFragmentManager(), dbHelper, new PhotoListTask.PhotoListCallback() {

                // On failure the grid is emptied rather than left holding stale photos, and the
                // empty panel is shown.
                @Override
                public void onLoadFailed() {
                    showProgress(false);

                    refreshLayout.setRefreshing(false);
                    adapter.clear();

                    updateEmptyView();
                }

                @Override
                public void onLoaded(ArrayList<PhotoData> datas) {
                    showProgress(false);
                    refreshLayout.setRefreshing(false);

                    adapter.setPhotos(datas);

                    updateEmptyView();
                    adapter.notifyDataSetChanged();

                }

                // The progress bar appears only when the swipe spinner is not already showing, to
                // avoid two indicators at once.
                @Override
                public void onStart() {
                    if (!refreshLayout.isRefreshing()) {
                        showProgress(true);

                    }

                    // The empty view is detached while loading so it does not flash over the grid
                    // before results arrive.
                    gridView.setEmptyView(null);
                    emptyView.setVisibility(View.GONE);
                }

            });

            loadTask.startTask();

        } else {
            // With no external storage nothing is loaded; the spinner is stopped and a toast is
            // shown with duration 0.
            refreshLayout.setRefreshing(false);
            RecordingUtils.showToast(getActivity(),
                    AppUtils.getLocalizedString(getActivity(), 2131755134),
                    0);

        }

    }

    /**
     * Shows the empty panel exactly when the adapter holds no photos, and detaches it from the
     * grid otherwise.
     */
    private void updateEmptyView() {
        if (adapter.getCount() == 0) {
            gridView.setEmptyView(emptyView);

            emptyView.setVisibility(View.VISIBLE);

        } else {
            gridView.setEmptyView(null);

            emptyView.setVisibility(View.GONE);

        }

    }

    public void reload() {
        loadPhotos();

    }

    /**
     * Fills the empty panel's text and its button; the button simply loads again, which lets the
     * user retry after a failure.
     */
    public void setupEmptyView() {
        TextView emptyImage = (TextView) emptyView.findViewById(R.id.empty_image);

        emptyImage.setText(AppUtils.getLocalizedString(getActivity(), 2131755141));

        Button readmoreBtn = (Button) emptyView.findViewById(R.id.read_more_btn);
        readmoreBtn.setText(AppUtils.getLocalizedString(getActivity(), 2131755554));
        readmoreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadPhotos();
            }
        });

    }

    @Override
    public void onRefresh() {
        reload();
    }

    /**
     * Delete-all is offered only when there is something to delete.
     */
    @Override
    public void onPrimaryAction() {
        if(adapter.getCount() > 0) {
            showConfirmDialog(
                    AppUtils.getLocalizedString(getActivity(), 2131755487),
                    AppUtils.getLocalizedString(getActivity(), 2131755489),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Count is checked again because the list may have changed while the
                            // dialog was open.
                            if(adapter.getCount() > 0) {
                                new DeleteAllTask().startTask();
                            }
                        }
                    }
            );
        }

    }

    /**
     * Counts selected photos first; with none, a one-button notice is shown instead of a
     * confirmation.
     */
    @Override
    public void onSecondaryAction() {
        int selectedCount = 0;
        ArrayList<PhotoData> photos = adapter.getPhotos();

        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).isSelected()) {
                selectedCount++;
            }
        }

        if (selectedCount == 0) {
            final MessageDialogBuilder builder = new MessageDialogBuilder(getActivity(),
                    AppUtils.getLocalizedString(getActivity(), 2131755491),
                    AppUtils.getLocalizedString(getActivity(), 2131755254),
                    AppUtils.getLocalizedString(getActivity(), 2131755094));
            builder.buildDialog();
            builder.show();
        } else {
            showConfirmDialog(
                    AppUtils.getLocalizedString(getActivity(), 2131755491),
                    AppUtils.getLocalizedString(getActivity(), 2131755493),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // photos is the adapter list read before the dialog opened;
                            // DeleteSelectedTask reads the adapter again itself.
                            if(photos != null && photos.size() > 0) {
                                new DeleteSelectedTask().startTask();
                            }

                        }
                    }
            );
        }
    }

    /**
     * Position becomes the view mode. Switching to mode 1 clears every selection, so no stale
     * checks remain when selection mode is entered again.
     */
    @Override
    public void onItemSelected(int position) {
        viewMode = position;
        adapter.onPositionChanged(position);

        ArrayList<PhotoData> list = adapter.getPhotos();
        if(list != null && position == 1) {
            for(int i=0; i<list.size(); i++) {
                PhotoData data = list.get(i);
                data.setSelected(false);

            }

            adapter.setPhotos(list);

        }

        adapter.notifyDataSetChanged();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Click handling is wired here, after the view exists, and the first load is started at
        // the end of this method.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhotoData photo = adapter.getItem(position);
                // In viewing mode the pager is opened at this photo by passing its start time.
                if (viewMode == 1) {
                    Intent detailIntent = new Intent(getActivity(), ImagePagerActivity.class);
                    detailIntent.putExtra("startTime", photo.getStartTime());
                    startActivity(detailIntent);

                } else {
                    // In selection mode the flag is flipped in place, and the adapter is only told
                    // to redraw.
                    boolean selected = photo.isSelected();

                    photo.setSelected(!selected);
                    adapter.notifyDataSetChanged();

                }

            }

        });

        loadPhotos();
    }

    /**
     * Rotation or a size change recomputes columns and thumbnail size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateGridLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    /**
     * Order matters: the adapter must be attached before updateGridLayout resizes it, and dbHelper
     * must exist before onActivityCreated starts the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater layout = LayoutInflater.from(getActivity());
        View view = layout.inflate(2131492982, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar_loading);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_fresh_list);
        refreshLayout.setOnRefreshListener(this);

        gridView = (GridView) view.findViewById(R.id.grid_gallery);

        adapter = new PhotoAdapter(getActivity());
        gridView.setAdapter(adapter);

        emptyView = (LinearLayout) view.findViewById(R.id.empty_layout);
        setupEmptyView();
        dbHelper = new BlackboxDatabase(getActivity());

        addMask(view);

        updateGridLayout();
        return view;
    }

    /**
     * Tells the adapter to stop its loading work when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(adapter != null) {
            adapter.stopLoading();

        }

        setHasOptionsMenu(false);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Deletes every photo row and file, then reloads the grid from scratch.
     */
    private class DeleteAllTask extends BaseAsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showWaitDialog(AppUtils.getLocalizedString(getActivity(), 2131755445));
        }

        @Override
        protected Result<Object> doInBackground(Object... params) {
            try {
                int deletedCount = 0;

                String suffixText = RecordingUtils.getDateTimePattern(getActivity());
                // File names are read before the rows are deleted, because the file paths come
                // from those rows.
                List<PhotoData> photos = dbHelper.getAllPhotosSorted(suffixText);
                if (photos != null) {
                    // Files are removed only if at least one row was deleted; the returned count
                    // is a row count, not a file count.
                    deletedCount = dbHelper.deleteAll("TPHOTO");
                    if(deletedCount > 0 && photos != null) {
                        for(PhotoData data : photos) {
                            File deleteFile = new File(data.getFilename());
                            FileUtils2.deleteFile(getContext(), deleteFile);
                            RecordingUtils.notifyImageRemoved(getActivity(),
                                    deleteFile);

                        }

                    }

                }

                return new Result<>(Integer.valueOf(
                        deletedCount));

            } catch(Exception e) {
                e.printStackTrace();

                // Any failure is wrapped into the Result, so onPostExecute shows the failure toast
                // rather than the exception escaping.
                return new Result<>(e);
            }

        }

        @Override
        protected void onPostExecute(Result<Object> watermarkResult) {
            super.onPostExecute(watermarkResult);

            dismissWaitDialog();

            // Both an error and a zero count end in the same failure toast.
            if(watermarkResult != null && !watermarkResult.hasError()) {
                int value = ValueUtils.toInt(watermarkResult.getValue(), 0);

                // A real deletion triggers a full reload and an item-changed broadcast so other
                // screens can refresh.
                if(value > 0) {
                    loadPhotos();

                    FragmentActivity activity = getActivity();
                    if(activity != null) {
                        RecordingUtils.sendBroadcastAction(getContext(), "ACTION_PHOTO_ITEM_CHANGED");
                    }

                    RecordingUtils.showToast(getActivity(),
                            AppUtils.getLocalizedString(getActivity(), 2131755111));

                } else {
                    RecordingUtils.showToast(getActivity(),
                            AppUtils.getLocalizedString(getActivity(), 2131755131));

                }

            } else {
                RecordingUtils.showToast(getActivity(),
                        AppUtils.getLocalizedString(getActivity(), 2131755131));

            }

        }

    }

    /**
     * Deletes every selected grid item together with all the photos that share its start time. It
     * then edits the adapter list in place instead of reloading.
     */
    private class DeleteSelectedTask extends BaseAsyncTask {

        /**
         * Filled on the background thread and read in onPostExecute, so only items whose rows were
         * actually deleted leave the grid.
         */
        private final ArrayList<PhotoData> removedPhotos = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showWaitDialog(AppUtils.getLocalizedString(getActivity(), 2131755445));
        }

        @Override
        protected Result<Object> doInBackground(Object... params) {
            try {
                int deletedCount = 0;

                ArrayList<PhotoData> photos = adapter.getPhotos();

                String suffix = RecordingUtils.getDateTimePattern(getActivity());

                // Walk backwards; deleted items are removed from the adapter once the task finishes
                for (int i = photos.size() - 1; i >= 0; i--) {
                    PhotoData photo = photos.get(i);

                    if (photo.isSelected()) {
                        // All photos with this start time are fetched before their rows are
                        // deleted, since the file paths come from those rows.
                        ArrayList<PhotoData> mPhotos = dbHelper.getPhotosByStartTime(photo.getStartTime(),
                                suffix,
                                " savetime asc");

                        // Rows are deleted by start time, so one grid item can remove several
                        // rows.
                        int result = dbHelper.deleteByColumn("TPHOTO", "STARTTIME", photo.getStartTime());

                        if(result > 0) {
                            if(mPhotos != null) {
                                for(PhotoData data : mPhotos) {
                                    File deleteFile = new File(data.getFilename());
                                    FileUtils2.deleteFile(getContext(), deleteFile);
                                    RecordingUtils.notifyImageRemoved(getActivity(),
                                            deleteFile);

                                }

                            }

                            removedPhotos.add(photo);
                        }

                        // Sums rows, not grid items: two selected items with three rows each give
                        // 6, which is the number shown in the toast.
                        deletedCount += result;

                    }

                }

                return new Result<>(Integer.valueOf(
                        deletedCount));

            } catch(Exception e) {
                e.printStackTrace();

                return new Result<>(e);
            }

        }

        @Override
        protected void onPostExecute(Result<Object> watermarkResult) {
            super.onPostExecute(watermarkResult);

            dismissWaitDialog();

            // Runs before the result is checked, so items whose rows were deleted before an
            // exception still leave the grid; an index below 0 means the item is already gone.
            for (PhotoData removed : removedPhotos) {
                int index = adapter.getPhotos().indexOf(removed);
                if (index >= 0) adapter.removeAt(index);
            }

            // A missing value also falls through to the failure toast.
            if(watermarkResult != null && !watermarkResult.hasError() && watermarkResult.getValue() != null) {
                int value = ValueUtils.toInt(watermarkResult.getValue(), 0);
                if(value > 0) {
                    RecordingUtils.showToast(getActivity(),
                            value + " " + AppUtils.getLocalizedString(getActivity(), 2131755113));

                    // The adapter list was already changed above, so notifying is enough
                    // and no reload is needed.
                    adapter.notifyDataSetChanged();

                    updateEmptyView();

                    // Broadcast only while attached to an activity, using the same action as
                    // delete-all.
                    if(getActivity() != null) {
                        RecordingUtils.sendBroadcastAction(getContext(), "ACTION_PHOTO_ITEM_CHANGED");
                    }

                } else {
                    RecordingUtils.showToast(getActivity(),
                            AppUtils.getLocalizedString(getActivity(), 2131755131));

                }

            } else {
                RecordingUtils.showToast(getActivity(),
                        AppUtils.getLocalizedString(getActivity(), 2131755131));

            }

        }

    }

}
