/*
 * Shows photos stored in the local database in a grid with swipe-to-refresh, and deletes either
 * all of them or only the selected ones. Views, adapter and database are created in onCreateView,
 * and the first load runs in onActivityCreated once they exist. loadPhotos runs a PhotoListTask
 * whose callbacks fill the adapter and switch the progress bar and empty view. The selection mode
 * set by onItemSelected decides whether a tap opens the image pager or toggles selection. Both
 * delete tasks copy the adapter's list on the UI thread, delete database rows and files in the
 * background, then update the grid and send a broadcast.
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
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.history.MovieListFragment;
import com.zalravo.blackbox.photo.BaseAsyncTask;
import com.zalravo.blackbox.net.Result;
import com.zalravo.blackbox.support.ActionFragment;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.MessageDialogBuilder;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.ValueUtils;
import com.zalravo.blackbox.util2.FileUtils2;
import com.zalravo.blackbox.widget.MessageDialogFragment;
import com.zalravo.blackbox.vo.PhotoData;
import com.zalravo.blackbox.vo.Size;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the primary and secondary action callbacks from its parent for delete-all and
 * delete-selected, and receives swipe gestures through onRefresh.
 */
public final class PhotoGridFragment extends ActionFragment implements SwipeRefreshLayout.OnRefreshListener {

    // Selection mode in which tapping an item opens the image pager
    private static final int MODE_SINGLE = 1;

    private Logger logger = new Logger(PhotoGridFragment.class);
    /**
     * Read from the arguments in onCreate, then passed to the list task and to the image pager on
     * every tap.
     */
    private long startTime;

    private GridView gridView;
    private PhotoAdapter adapter;
    private LinearLayout emptyView;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    /**
     * Kept equal, so thumbnails are square, and recomputed on each configuration change.
     */
    private int thumbWidth, thumbHeight;
    /**
     * Any value other than MODE_SINGLE makes a tap toggle selection instead of opening the pager.
     */
    private int selectionMode = MODE_SINGLE;
    /**
     * The latest list task, kept so that a new load or onDestroy can cancel it before it delivers
     * stale results.
     */
    private PhotoListTask loader;
    private BlackboxDatabase database;
    /**
     * At most one loading dialog is tracked, because showLoadingDialog dismisses the previous one
     * before creating a new one.
     */
    private MessageDialogFragment loadingDialog;

    private void dismissLoadingDialog() {
        // Does nothing unless the dialog is showing; it is closed even while the fragment is paused.
        if (loadingDialog != null) {
            if (loadingDialog.getDialog() != null && loadingDialog.getDialog().isShowing()) {
                loadingDialog.getDialog().dismiss();
            }
        }
    }

    /**
     * The start time travels in the arguments bundle, so it survives when the system recreates the
     * fragment.
     */
    public static PhotoGridFragment newInstance(long startTime) {
        PhotoGridFragment fragment = new PhotoGridFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("startTime", startTime);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Picks the column count from the screen width and derives a square cell size from it. For
     * example, with a width of 1080, a gap width of 200 and a spacing of 10, half the width (540)
     * is at least 210, so there are 1080 / 210 = 5 columns, and each thumbnail is 1080 / 5 - 10 *
     * 5 = 166 pixels.
     */
    private void updateThumbnailSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int gapWidth= getResources().getDimensionPixelSize(R.dimen.gallery_gap_width);
        int gridSpacing = getResources().getDimensionPixelSize(R.dimen.gallery_grid_spacing);
        Size screenSize = RecordingUtils.getScreenSize(getActivity());
        // Used when half the screen is narrower than one gap plus spacing, so a very narrow screen
        // still gets two columns.
        int nums = 2; // default nums

        if (screenSize.getWidth() / 2 >= gapWidth+ gridSpacing) {
            nums = screenSize.getWidth() / (gapWidth+ gridSpacing);
        }
        thumbHeight = thumbWidth = (screenSize.getWidth() / nums) - (gridSpacing * nums);

        gridView.setNumColumns(nums);
        logger.error("width_thumbnail-->" + thumbWidth + ", nums --> " + nums);
        // The adapter is null only before onCreateView creates it, and there the grid has no items
        // to redraw yet.
        if (adapter != null) {
            adapter.setThumbSize(thumbWidth, thumbHeight);
            adapter.notifyDataSetChanged();
        }
    }

    private void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Both button labels come from localized resources, and only the positive button gets a
     * listener.
     */
    private void showConfirmDialog(String title, String message, DialogInterface.OnClickListener listener) {
        MessageDialogBuilder builder = new MessageDialogBuilder(getActivity(), title, message,
                AppUtils.getLocalizedString(getActivity(), R.string.alert_notice),
                AppUtils.getLocalizedString(getActivity(), R.string.alert_waiting));
        builder.setPositiveListener(listener);
        builder.buildDialog();
        builder.show();
    }

    /**
     * Nothing is shown unless the fragment is resumed, because showing a dialog fragment after
     * state is saved throws. The earlier dialog is closed first so none is left on screen.
     */
    private void showLoadingDialog(String message) {
        if (isResumed()) {
            dismissLoadingDialog();
            loadingDialog = MessageDialogFragment.newInstance(message);
            loadingDialog.show(getChildFragmentManager(), MovieListFragment.class.getName() + "DialogTag");
        }
    }

    /**
     * Each call cancels any running load and clears the grid before starting a new one, so results
     * from an older task never mix with a newer one.
     */
    private void loadPhotos()
    {
        // A detached fragment cannot start a task, so only the refresh spinner is stopped.
        if (getActivity() == null) {
            refreshLayout.setRefreshing(false);
            return;
        }

        if (RecordingUtils.isExternalStorageMounted()) {
            if (loader != null) {
                loader.cancelTask();
            }

            adapter.clear();
            loader = new PhotoListTask(
                    getActivity(),
                    getActivity().getSupportFragmentManager(),
                    database,
                    new PhotoListTask.PhotoListCallback() {
                        @Override
                        public void onStart() {
                            // The bar shows only when the swipe spinner is not already running, so
                            // only one loading indicator is visible.
                            if (!refreshLayout.isRefreshing()) {
                                setProgressVisible(true);
                            }

                            // The empty view is hidden while loading so it does not flash before
                            // the results arrive.
                            gridView.setEmptyView(null);
                            emptyView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoaded(ArrayList<PhotoData> photos) {
                            setProgressVisible(false);
                            refreshLayout.setRefreshing(false);
                            adapter.setPhotos(photos);
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                        }

                        @Override
                        public void onLoadFailed() {
                            setProgressVisible(false);
                            refreshLayout.setRefreshing(false);
                            updateEmptyView();
                        }
                    });
            loader.startTaskWith(startTime);
        } else {
            refreshLayout.setRefreshing(false);
            RecordingUtils.showToast(getActivity(),
                    AppUtils.getLocalizedString(getActivity(), R.string.toast_no_memory_card),
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * The grid's empty view is attached only while the adapter has no items, and is detached
     * otherwise so it cannot appear over the grid.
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

    public void reloadPhotos() {
        loadPhotos();
    }

    /**
     * Sets localized texts on the empty view and makes its button run a fresh load.
     */
    public void setupEmptyView() {
        TextView title = (TextView) emptyView.findViewById(R.id.no_camera_title);
        title.setText(AppUtils.getLocalizedString(getActivity(), R.string.no_movie_texts));

        Button btnRecord = (Button) emptyView.findViewById(R.id.no_movie_record_button);
        btnRecord.setText(AppUtils.getLocalizedString(getActivity(), R.string.no_movie_button_text));
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPhotos();
            }
        });
    }

    @Override
    public void onRefresh() {
        reloadPhotos();
    }


    @Override
    public void onPrimaryAction() {
        if (adapter.getCount() > 0) {
            showConfirmDialog(
                    AppUtils.getLocalizedString(getActivity(), R.string.photo_delete_all_dialog_title),
                    AppUtils.getLocalizedString(getActivity(), R.string.photo_delete_all_dialog_message),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                            if (adapter.getCount() > 0) {
                                (new DeleteAllTask()).startTask();
                            }
                        }
                    });
        }
    }

    @Override
    public void onSecondaryAction() {
        int count = 0;
        final ArrayList<PhotoData> photos = adapter.getPhotos();
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).isSelected()) {
                count++;
            }
        }

        if (count == 0) {
            MessageDialogBuilder builder = new MessageDialogBuilder(
                    getActivity(),
                    AppUtils.getLocalizedString(getActivity(), R.string.photo_delete_selected_dialog_title),
                    AppUtils.getLocalizedString(getActivity(), R.string.photo_delete_selected_message_zero_message),
                    AppUtils.getLocalizedString(getActivity(), R.string.alert_confirm));
            builder.buildDialog();
            builder.show();

        } else {
            showConfirmDialog(
                    AppUtils.getLocalizedString(getActivity(), R.string.photo_delete_selected_dialog_title),
                    AppUtils.getLocalizedString(getActivity(), R.string.photo_delete_selected_dialog_message),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The task itself copies the adapter's list again when it starts, so
                            // this captured list only guards against an empty grid.
                            if (photos != null && photos.size() > 0) {
                                (new DeleteSelectedTask()).startTask();
                            }
                        }
                    });
        }
    }

    @Override
    public void onItemSelected(int position) {
        selectionMode = position;
        adapter.onPositionChanged(selectionMode);

        ArrayList<PhotoData> photos = adapter.getPhotos();
        if (photos != null) {
            if (position == MODE_SINGLE) {
                for (int i = 0; i < photos.size(); i++) {
                    photos.get(i).setSelected(false);
                }

                adapter.setPhotos(photos);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener is set here, not in onCreateView, and the grid view already exists by this
        // point. The outer adapter field is used because the callback parameter shadows it.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                PhotoData photo = PhotoGridFragment.this.adapter.getItem(position);
                if(selectionMode == MODE_SINGLE) {
                    Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                    // The pager gets the same start time and the tapped position as its starting
                    // index.
                    intent.putExtra("startTime", photo.getStartTime());
                    intent.putExtra("com.zalravo.blackbox.IMAGE_POSITION", position);
                    startActivity(intent);
                } else {
                    // In any mode other than single, a tap flips the selection and redraws the
                    // grid.
                    photo.setSelected(!photo.isSelected());
                    PhotoGridFragment.this.adapter.notifyDataSetChanged();
                }
            }
        });

        // This is the first load for the fragment; later loads come from refresh, the empty-view
        // button or a finished delete-all.
        loadPhotos();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation changes the screen width, so the column count and thumbnail size are computed
        // again.
        updateThumbnailSize();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            startTime = getArguments().getLong("startTime");
        }

        // Enables the fragment's own options menu; onDestroy turns it off again.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater innerInflater = LayoutInflater.from(getActivity());
        View root = innerInflater.inflate(R.layout.photo_gridview, container, false);
        progressBar = root.findViewById(R.id.progressbar_photo);

        refreshLayout = root.findViewById(R.id.gallery_swipe_layout);
        refreshLayout.setOnRefreshListener(this);

        gridView = root.findViewById(R.id.gridview);
        // The adapter must exist before updateThumbnailSize below, otherwise the new size would
        // not reach it.
        adapter = new PhotoAdapter(getActivity());
        gridView.setAdapter(adapter);

        emptyView = root.findViewById(R.id.gallery_empty_view);
        setupEmptyView();

        // Created here so it exists before the load in onActivityCreated and before either delete
        // task uses it.
        database = new BlackboxDatabase(getActivity());

        addMask(root);

        updateThumbnailSize();

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter's loading is stopped and the list task is cancelled so neither keeps working
        // after the fragment is gone.
        if (adapter != null) {
            adapter.stopLoading();
        }

        if (loader != null) {
            loader.cancelTask();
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
     * Deletes every photo in a snapshot of the grid, not only the selected ones. The deleted-row
     * count is returned to the UI thread as the task's result.
     */
    private class DeleteAllTask extends BaseAsyncTask {
        private List<PhotoData> photos;

        @Override
        protected Result<Object> doInBackground(Object... params) {
            try {
                // The photo list is the one shown in the grid, copied before the task started,
                // because the file paths come from those rows.
                int deleteNums = 0;
                if (photos != null) {
                    for (PhotoData photo : photos) {
                        int deleted = database.deleteByColumn("TPHOTO", "IDX", photo.getIdx());
                        // A file is removed only when its row was deleted.
                        if (deleted > 0) {
                            File target = new File(photo.getFilename());

                            FileUtils2.deleteFile(getContext(), target);
                            RecordingUtils.notifyImageRemoved(getContext(), target);
                        }
                        // The row count is summed even when it is zero, so the result counts rows
                        // actually deleted, not photos attempted.
                        deleteNums += deleted;
                    }
                }

                return new Result<>(deleteNums);
            } catch (Exception e) {
                return new Result<>(e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The copy is made on the UI thread before the background work starts, so a later
            // change to the adapter's list cannot affect the loop.
            ArrayList<PhotoData> shown = adapter.getPhotos();
            photos = shown != null ? new ArrayList<>(shown) : null;
            showLoadingDialog(AppUtils.getLocalizedString(getActivity(), R.string.progress_delete));
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            // The dialog is closed first, so it goes away on every outcome, including an error.
            dismissLoadingDialog();
            super.onPostExecute(result);

            if (result != null && !result.hasError()) {
                RecordingUtils.showToast(getActivity(), AppUtils.getLocalizedString(getActivity(), R.string.toast_deleted_all_photos));
                // The grid is reloaded from the database and other screens are notified only when
                // at least one row was deleted. Every other outcome reaches the failure toast
                // below.
                if (ValueUtils.toInt(result.getValue(), 0) > 0) {
                    loadPhotos();
                    if (getContext() != null) {
                        RecordingUtils.sendBroadcastAction(getContext(), "ACTION_PHOTO_ITEM_CHANGED");
                    }
                    return;
                }
            }
            RecordingUtils.showToast(getActivity(), AppUtils.getLocalizedString(getActivity(), R.string.toast_could_not_delete_all_photos));
        }
    }

    /**
     * Deletes only the photos marked as selected and collects the ones it removed. The UI thread
     * then takes exactly those items out of the adapter without reloading.
     */
    private class DeleteSelectedTask extends BaseAsyncTask {
        private ArrayList<PhotoData> photos;
        /**
         * Filled in the background and read in onPostExecute, which runs after doInBackground
         * returns.
         */
        private final ArrayList<PhotoData> removed = new ArrayList<>();

        @Override
        protected Result<Object> doInBackground(Object... params) {
            try {
                int deleteCount = 0;
                // Walk backwards so removing an item does not shift the ones still to visit
                for (int i = photos.size() - 1; i >= 0; i--) {
                    PhotoData photo = photos.get(i);
                    if (photo.isSelected()) {
                        // Each selected photo's row is deleted by IDX; its file is removed and the
                        // item marked for removal from the adapter only when a row went away.
                        int deleted = database.deleteByColumn("TPHOTO", "IDX", photo.getIdx());
                        if (deleted > 0) {
                            File targetFile = new File(photo.getFilename());
                            FileUtils2.deleteFile(getContext(), targetFile);
                            RecordingUtils.notifyImageRemoved(getContext(), targetFile);
                            removed.add(photo);
                        }
                        deleteCount += deleted;
                    }
                }
                return new Result<>(deleteCount);
            } catch (Exception e) {
                return new Result<>(e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Snapshot of the shown list, including each item's selection flag at the moment the
            // task starts.
            photos = new ArrayList<>(adapter.getPhotos());
            showLoadingDialog(AppUtils.getLocalizedString(getActivity(), R.string.progress_delete));
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            super.onPostExecute(result);
            dismissLoadingDialog();
            // Removal runs before the result is checked, so photos deleted before an exception
            // still leave the grid. Walking backwards keeps the remaining indices valid as items
            // are removed.
            ArrayList<PhotoData> shown = adapter.getPhotos();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (removed.contains(shown.get(i))) {
                    adapter.removeAt(i);
                }
            }
            adapter.notifyDataSetChanged();
            if (result != null && !result.hasError()) {
                if (result.getValue() != null) {
                    int count = ValueUtils.toInt(result.getValue(), 0);
                    if (count > 0) {

                        // The count is put in front of the localized text; for example, 3 deleted
                        // rows give the message prefixed with "3".
                        RecordingUtils.showToast(getActivity(), count + AppUtils.getLocalizedString(getActivity(), R.string.toast_deleted_n_photos_selected));
                        // Items were already removed from the adapter above, so only a redraw and
                        // an empty-view check are needed.
                        PhotoGridFragment.this.adapter.notifyDataSetChanged();

                        updateEmptyView();

                        if (getContext() != null) {
                            RecordingUtils.sendBroadcastAction(getContext(), "ACTION_PHOTO_ITEM_CHANGED");
                        }
                        return;
                    }
                }
            }
            // Reached on an error, a null value or a zero count.
            RecordingUtils.showToast(getActivity(), AppUtils.getLocalizedString(getActivity(), R.string.toast_could_not_delete_all_photos));
        }
    }
}
