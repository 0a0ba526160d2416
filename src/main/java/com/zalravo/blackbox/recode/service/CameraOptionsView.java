/*
 * A FrameLayout that inflates one of two option-strip layouts and routes every tool button through
 * one click listener. Some buttons switch a setting in place, such as flash, day/night and
 * gridlines, while others build a ListPopup of choices anchored inside optionsContainer. The
 * settings button opens a nine-row main list, and each row opens a secondary popup that saves its
 * choice to AppSettings and writes the chosen label back into its row of the main list. The fields
 * activePopup and secondaryPopup hold the open main and secondary popups, which hideAllPanels and
 * setPanelVisibility close. Callers must call setCameraOptionChangedListener before
 * setMainWindowCallbackListener, because the latter calls setPanelVisibility and that calls
 * isBlocked() on the listener.
 */
package com.zalravo.blackbox.recode.service;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.camera.CameraManager;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.recode.OptionAdapter;
import com.zalravo.blackbox.recode.RecordingCameraView;
import com.zalravo.blackbox.recode.popup.ListItem;
import com.zalravo.blackbox.recode.popup.ListPopup;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.StorageLocator;
import com.zalravo.blackbox.util.ValueUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CameraOptionsView extends FrameLayout {
    private Logger logger = new Logger(CameraOptionsView.class);

    /**
     * The inflated container that every popup is shown inside, and the view whose postDelayed runs
     * the scroll hint.
     */
    private FrameLayout optionsContainer;
    /**
     * Its visibility is the "options shown" state that showOptions, hideOptions, hideAllPanels and
     * isOptionsVisible read and write.
     */
    private HorizontalScrollView optionsScrollView;

    private ImageButton whiteBalanceButton, flashButton, recordButton;
    private ImageButton focusButton, exposureButton, sceneButton;
    private ImageButton effectButton, settingsButton, gridButton;
    private ImageButton zoomButton, gridlineButton;
    private Context context;
    /**
     * activePopup is the last top-level popup opened, set by the click listener, by
     * showSettingsPopup itself, or by the two show...PopupForView methods. secondaryPopup is the
     * submenu opened from a settings row. Neither is cleared on dismiss, so the dismiss helpers
     * check isShowing().
     */
    private ListPopup activePopup, secondaryPopup;
    /**
     * Exists only in the compact layout and stays null otherwise, which is why every use is
     * null-checked.
     */
    private View collapsedView;
    private CameraOptionsChangedListener cameraOptionChangedListener;
    /**
     * Only isMainWindowBlocking tolerates this being null; the popup handlers call it directly.
     */
    private BasePreviewPresenter.PreviewControl mainWindowCallbackListener;
    private RecordingCameraView cameraController;
    private RecordingScreenCallbacks serviceUICallbackListener;
    private RecorderServiceBase.RecorderCallbacks previewActionListener;

    public CameraOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // A stored camera index of 1 selects the two-line layout with a collapsed handle that
        // toggles the strip; any other value selects the single-line layout.
        boolean isCompact = isCompactLayout();
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        if(isCompact){
            layoutInflater.inflate(R.layout.camera_option_view_twoline, this, true);
            optionsContainer = (FrameLayout) findViewById(R.id.options_container);
            collapsedView = optionsContainer.findViewById(R.id.collapsedView);
            collapsedView.setOnClickListener(clickListener);
        }else {
            layoutInflater.inflate(R.layout.camera_option_view, this, true);
            optionsContainer = (FrameLayout) findViewById(R.id.options_container);
        }

        // The scroll view is looked up inside the container, while the buttons are looked up from
        // this view, so both layouts must supply every one of these ids.
        optionsScrollView = (HorizontalScrollView) optionsContainer.findViewById(R.id.scrollOptions);
        whiteBalanceButton = (ImageButton) findViewById(R.id.btn_white_balance);
        flashButton = (ImageButton) findViewById(R.id.btn_flash_mode);
        recordButton = (ImageButton) findViewById(R.id.btn_take_photo);
        focusButton = (ImageButton) findViewById(R.id.btn_camera_focus);
        exposureButton = (ImageButton) findViewById(R.id.btn_camera_exposure);
        sceneButton = (ImageButton) findViewById(R.id.btn_scene);
        effectButton = (ImageButton) findViewById(R.id.btn_effect);
        settingsButton = (ImageButton) findViewById(R.id.btn_settings);
        gridButton = (ImageButton) findViewById(R.id.btn_grid);
        zoomButton = (ImageButton) findViewById(R.id.btn_zoom);
        gridlineButton = (ImageButton) findViewById(R.id.btn_gridline);

        // The white-balance button is not wired here; onReset attaches the listener only when the
        // color option is enabled. The zoom listener set here may be cleared again by onReset.
        focusButton.setOnClickListener(clickListener);
        exposureButton.setOnClickListener(clickListener);
        sceneButton.setOnClickListener(clickListener);
        effectButton.setOnClickListener(clickListener);
        settingsButton.setOnClickListener(clickListener);
        gridButton.setOnClickListener(clickListener);
        flashButton.setOnClickListener(clickListener);
        recordButton.setOnClickListener(clickListener);
        zoomButton.setOnClickListener(clickListener);
        gridlineButton.setOnClickListener(clickListener);

        // Applies the preference-driven visibility and the day/night icon right after the buttons
        // are found, so the first frame shows stored state.
        onReset();
    }

    /**
     * Implemented by the host. onOptionSelected receives 3 from the zoom button, onOptionsShown
     * and onOptionsHidden fire from showOptions and hideOptions, isBlocked gates showing the
     * strip, and onSettingChanged fires after the gridline toggle.
     */
    public interface CameraOptionsChangedListener {
        public void onOptionSelected(int menuId);
        public void onOptionsShown();
        public void onOptionsHidden();
        public boolean isBlocked();
        public void onSettingChanged();
    }

    /**
     * Every branch either acts directly and returns, or breaks with a freshly shown popup that is
     * then stored as activePopup at the end.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            ListPopup popup = null;
            switch(v.getId()) {
                case R.id.btn_take_photo:
                    // Ignored when no camera is present. While recording, the recording is stopped
                    // and its file removed; otherwise the camera is released and the preview
                    // restarted.
                    if (CameraManager.getInstance().getCameraCount() > 0) {
                        RecordingUtils.onRecordButtonPressed(getContext());
                        if (isMainWindowBlocking()) {
                            stopCurrentAction();
                        }else {
                            cameraController.stopAndReleaseCamera();
                            cameraController.startPreview();
                        }
                    }
                    return;
                case R.id.btn_white_balance:
                    popup = createColorPopup(whiteBalanceButton, 0, 0);
                    break;
                case R.id.btn_flash_mode:
                    // Flips between "off" and "torch". A current value of "off" becomes "torch",
                    // and any other value, null included, becomes "off", so the initial "torch" is
                    // always overwritten.
                    String flash = "torch";
                    if ("off".equals(cameraController.getFlashValue())) {
                        flash = "torch";
                    } else {
                        flash = "off";
                    }
                    cameraController.setFlashMode(flash);
                    updateFlashIcon();
                    return;
                case R.id.btn_camera_exposure:
                    popup = createExposurePopup(exposureButton, 0, 0);
                    break;
                case R.id.btn_camera_focus:
                    popup = createFocusPopup(focusButton, 0, 0);
                    break;
                case R.id.btn_zoom:
                    showZoomControl();
                    return;
                case R.id.btn_scene:
                    popup = createScenePopup(sceneButton, 0, 0);
                    break;
                case R.id.btn_effect:
                    popup = createEffectPopup(effectButton, 0, 0);
                    break;
                case R.id.btn_settings:
                    // showSettingsPopup assigns activePopup itself, so this branch returns instead
                    // of breaking.
                    showSettingsPopup(settingsButton, 0, 0);
                    return;
                case R.id.btn_grid:
                    // Reads the stored flag, inverts it, shows the matching icon and stores the
                    // inverted value. For example, day (false) becomes night (true) with
                    // btn_night.
                    boolean isNightMode = !AppSettings.isNightModeEnabled(getContext());
                    gridButton.setImageResource(isNightMode ?
                            R.drawable.btn_night : R.drawable.btn_day);
                    AppSettings.setNightModeEnabled(getContext(), isNightMode);
                    return;
                case R.id.btn_gridline:
                    // Flips the stored gridline flag, tells the listener so the preview can
                    // redraw, then syncs the icon with the new value.
                    if(PreferenceStore.getBoolean2(context, "PREF_IS_SHOW_GRIDLINE", false)){
                        PreferenceStore.saveBoolean(context, "PREF_IS_SHOW_GRIDLINE", false);
                    }else {
                        PreferenceStore.saveBoolean(context, "PREF_IS_SHOW_GRIDLINE", true);
                    }
                    cameraOptionChangedListener.onSettingChanged();
                    updateGridlineIcon();
                    return;
                case R.id.collapsedView:
                    // The collapsed handle acts as a toggle for the option strip.
                    if (optionsScrollView.getVisibility() == View.VISIBLE) {
                        hideOptions();
                    } else {
                        showOptions();
                    }
                    return;
                default:
                    return;
            }
            // createExposurePopup can return null, in which case activePopup becomes null.
            activePopup = popup;
        }
    };

    /**
     * Returns true only when a showing popup was actually dismissed, which lets hideAllPanels
     * close a single layer per call.
     */
    private boolean dismissActivePopup() {
        if (activePopup != null && activePopup.isShowing()) {
            activePopup.dismiss();
            return true;
        }
        return false;
    }

    private boolean dismissSecondaryPopup() {
        if (secondaryPopup != null && secondaryPopup.isShowing()) {
            secondaryPopup.dismiss();
            return true;
        }
        return false;
    }

    public void onReset() {
        // When the color option is off, the white-balance button is hidden and never gets a click
        // listener.
        if (PreferenceStore.isColorOptionEnabled(context)) {
            whiteBalanceButton.setOnClickListener(clickListener);
        } else {
            whiteBalanceButton.setVisibility(View.GONE);
        }

        // The zoom button is shown and clickable only while AppSettings.isAudioMuted is true;
        // otherwise it is hidden and its listener removed.
        if (AppSettings.isAudioMuted(getContext())) {
            zoomButton.setVisibility(View.VISIBLE);
            zoomButton.setOnClickListener(clickListener);
        } else {
            zoomButton.setVisibility(View.GONE);
            zoomButton.setOnClickListener(null);
        }

        if(AppSettings.isNightModeEnabled(context)){
            gridButton.setImageResource(R.drawable.btn_night);
        }else {
            gridButton.setImageResource(R.drawable.btn_day);
        }
    }

    /**
     * True only when a main-window callback is set and reports recording, so with no callback the
     * view acts as if idle.
     */
    private boolean isMainWindowBlocking() {
        if (mainWindowCallbackListener == null) {
            return false;
        }

        if (mainWindowCallbackListener.isRecording()) {
            return true;
        } else {
            return false;
        }

    }

    private boolean isCompactLayout() {
        // Rereads the setting on every call. The constructor uses it once to pick the layout, and
        // showOptions and hideOptions use it to decide whether to toggle the service controls.
        int layout = AppSettings.getCameraIndex(context);
        if (layout == 1) {
            return true;
        }
        return false;
    }

    private void stopCurrentAction() {
        // Stops the recording and removes its file. It is used when a setting change or a record
        // press happens mid-recording.
        cameraController.stopRecordingRemovingFile();
    }

    private void updateFlashIcon() {
        // The icon shows the action a tap will take: btn_flash_run while the flash is "off",
        // btn_flash_stop otherwise.
        if ("off".equals(cameraController.getFlashValue())) {
            flashButton.setImageResource(R.drawable.btn_flash_run);
        } else {
            flashButton.setImageResource(R.drawable.btn_flash_stop);
        }
    }

    private void updateGridlineIcon() {
        if(PreferenceStore.getBoolean2(context, "PREF_IS_SHOW_GRIDLINE", false)) {
            gridlineButton.setImageResource(R.drawable.ic_grid_visible);
        } else {
            gridlineButton.setImageResource(R.drawable.ic_grid_invisible);
        }
    }

    private void showSettingsPopup(final View anchor, int offsetX, int offsetY) {
        // The nine rows are matched by position in the item click handler below, so reordering
        // this array changes which submenu each row opens.
        String[] mainMenus = new String[] {
                AppUtils.getLocalizedString(getContext(), R.string.setting_recording_options),
                AppUtils.getLocalizedString(getContext(), R.string.setting_recording_metering),
                AppUtils.getLocalizedString(getContext(), R.string.setting_recording_speed),
                AppUtils.getLocalizedString(getContext(), R.string.setting_recording_resolution),
                AppUtils.getLocalizedString(getContext(), R.string.setting_recording_color),
                AppUtils.getLocalizedString(getContext(), R.string.setting_display_orientation),
                AppUtils.getLocalizedString(getContext(), R.string.setting_display_video_quality),
                AppUtils.getLocalizedString(getContext(), R.string.setting_display_sensitivity),
                AppUtils.getLocalizedString(getContext(), R.string.setting_storage_location),
                };

        List<String> list = new ArrayList<String>();
        Collections.addAll(list, mainMenus);

        List<ListItem> listMenu = ListItem.fromStrings(list);
        // Fills each row's value text from the stored settings and marks row 3 checked when the
        // stored profile is not 1000; checked rows open nothing.
        setDtopDownSettingValue(listMenu);

        // initialize my menu
        activePopup = new ListPopup(getContext(), listMenu,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        final OptionAdapter adapter = ((OptionAdapter)parent.getAdapter());
                        ListItem item = adapter.getItem(position);
                        // Checked rows are skipped, so the resolution submenu (row 3) opens only
                        // while the stored contrast level is 1000.
                        if (!item.isChecked()) {
                            // Submenus are placed at the main popup's content point, so they open
                            // beside the list rather than at the button.
                            Point contentXY = activePopup.getContentPoint();
                            ListPopup sub = null;
                            // Row to submenu mapping: 0 auto start, 1 camera index, 2 contrast
                            // profile, 3 video size, 4 segment, 5 orientation, 6 resolution index,
                            // 7 sensitivity, 8 save path.
                            switch (position) {
                                case 0:
                                    sub = createAudioPopup(anchor, contentXY.x, contentXY.y);
                                    break;
                                case 1:
                                    sub = createMeteringPopup(anchor, contentXY.x, contentXY.y, false);
                                    break;
                                case 2:
                                    sub = createFrameRatePopup(anchor, contentXY.x, contentXY.y, false);
                                    break;
                                case 3:
                                    sub = createQualityPopup(anchor, contentXY.x, contentXY.y, false);
                                    break;
                                case 4:
                                    sub = createRecordSizePopup(anchor, contentXY.x, contentXY.y);
                                    break;
                                case 5:
                                    sub = createSharpnessPopup(anchor, contentXY.x, contentXY.y);
                                    break;
                                case 6:
                                    sub = createBitratePopup(anchor, contentXY.x, contentXY.y);
                                    break;
                                case 7:
                                    sub = createSpeedPopup(anchor, contentXY.x, contentXY.y);
                                    break;
                                case 8:
                                    sub = createLanguagePopup(anchor, contentXY.x, contentXY.y);
                                    break;
                            }

                            // sub is null only when the storage popup finds no labels; then no row
                            // is highlighted and secondaryPopup keeps its old value.
                            if (sub != null) {
                                secondaryPopup = sub;
                                // Highlights the row whose submenu is open, and the dismiss
                                // listener clears the highlight by setting the index to -1.
                                adapter.setSelectedIndex(position);
                                adapter.notifyDataSetChanged();
                                secondaryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        adapter.setSelectedIndex(-1);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }
                }, -1, R.string.quick_main_setting, serviceUICallbackListener);

        // The button icon swap is applied only when the popup is opened from the button with zero
        // offsets; the dismiss listener restores the normal icon.
        if (offsetX == 0 && offsetY == 0) {
            settingsButton.setImageResource(R.drawable.icon_tool_option);
            activePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    settingsButton.setImageResource(R.drawable.btn_settings);
                }
            });
        }

        activePopup.showAtAnchor(optionsContainer, anchor, offsetX, offsetY);
    }

    private ListPopup createColorPopup(View anchor, int offsetX, int offsetY){
        // The popup's selection comes from the bitrate index setting, and a click writes that same
        // setting back.
        String[] list = AppUtils.getLocalizedStringArray(getContext(), R.array.quick_color);

        final ArrayList<String>listRange = new ArrayList<String>();
        Collections.addAll(listRange, list);

        int selectedIndex = AppSettings.getBitrateIndex(getContext());
        List<ListItem> listMenu = ListItem.fromStrings(listRange);
        ListPopup popup = new ListPopup(getContext(), listMenu, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking the already stored entry does nothing. A new entry is saved,
                        // then the submenu and the main popup are closed, and the main window is
                        // told that the color option changed.
                        if (AppSettings.getBitrateIndex(context) != position) {
                            AppSettings.setBitrateIndex(getContext(), position);

                            dismissSecondaryPopup();
                            dismissActivePopup();
                            mainWindowCallbackListener.onColorOptionChanged();
                        }
                    }
                }, selectedIndex,
                R.string.setting_white_balance, serviceUICallbackListener);

        if (offsetX == 0 && offsetY == 0) {
            whiteBalanceButton.setImageResource(R.drawable.icon_tool_color);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    whiteBalanceButton.setImageResource(R.drawable.btn_white_balance);
                }
            });
        }

        popup.showAtAnchor(optionsContainer, anchor, offsetX, offsetY);

        return popup;
    }

    private ListPopup createEffectPopup(View anchor, int offsetX, int offsetY) {
        // Uses the camera's effect list when it reports one, and falls back to the effect_array
        // resource when it returns null.
        List<String> effectList = cameraController.getEffectsList();

        if (effectList == null) {
            effectList = new ArrayList<String>();
            String[] defEffectArray = AppUtils.getLocalizedStringArray(getContext(), R.array.effect_array);
            Collections.addAll(effectList, defEffectArray);
        }

        String effect = cameraController.getEffectValue();
        // -1 leaves nothing highlighted when the current effect is null or absent from the list;
        // matching is exact string equality.
        int selectedIndex = -1;
        if (effectList != null && effect != null) {
            for (int i = 0; i < effectList.size(); i++) {
                if (effectList.get(i).equals(effect)) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        final List<ListItem> listItem = ListItem.fromStrings(effectList);
        ListPopup popup = new ListPopup(getContext(), listItem,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        final OptionAdapter adapter = ((OptionAdapter)parent.getAdapter());
                        ListItem item = adapter.getItem(position);

                        if (item != null && !ValueUtils.isEmpty(item.getText())) {
                            // The row is highlighted only when the camera accepts the effect, so a
                            // rejected value leaves the previous highlight. The popup stays open
                            // for further picks.
                            if(cameraController.setColorEffect(item.getText())){
                                adapter.setSelectedIndex(position);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, selectedIndex, R.string.quick_effect, serviceUICallbackListener);

        if (offsetX == 0 && offsetY == 0) {
            effectButton.setImageResource(R.drawable.icon_tool_effect);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    effectButton.setImageResource(R.drawable.btn_effect);
                }
            });
        }

        popup.showAtAnchor(optionsContainer, anchor, offsetX, offsetY);

        return popup;
    }

    private ListPopup createLanguagePopup(View anchor, int offsetX, int offsetY) {
        // Loads the storage locations afresh each time the popup opens. labels[i] and paths[i]
        // describe the same location.
        final StorageLocator locator = new StorageLocator(getContext());
        locator.load();

        final String[] labels = locator.getLabels();
        // Returning null tells showSettingsPopup that there is nothing to show for row 8.
        if (labels == null) {
            return null;
        }

        final ArrayList<String> list = new ArrayList<String>();
        Collections.addAll(list, labels);

        // The highlighted entry is the path equal to the stored save-path setting, or -1 when none
        // matches.
        String selectedValue = AppSettings.getSavePathSetting(getContext());
        int selectedIndex = -1;
        final String[] paths = locator.getPaths();
        if (paths != null) {
            for (int i = 0; i < paths.length; i++) {
                if (paths[i].equals(selectedValue)) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        List<ListItem> listItem = ListItem.fromStrings(list);
        // Built without a listener, and the listener is attached afterwards so it can capture the
        // final popup reference and dismiss it.
        final ListPopup popup = new ListPopup(getContext(), listItem, selectedIndex, R.string.setting_storage_location, serviceUICallbackListener);
        popup.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final OptionAdapter adapter = ((OptionAdapter)parent.getAdapter());
                ListItem item = adapter.getItem(position);
                if (item != null && !ValueUtils.isEmpty(item.getText())) {
                    String[] paths = locator.getPaths();
                    // When custom paths are allowed, the last entry requests a custom path. With
                    // three paths, position 2 asks the main window for one, seeded with the
                    // current save path, and closes the main popup.
                    if (!AppUtils.isCustomPathDisabled() && paths.length - 1 == position) {
                        // the last entry asks for a custom save path
                        String custom = AppSettings.getSavePath(getContext());
                        mainWindowCallbackListener.requestCustomSavePath(custom);
                        activePopup.dismiss();
                    } else {
                        // save the chosen path only if it changed and is writable
                        String savePath = null;
                        boolean isSave = false;
                        if (labels != null) {
                            for (int i = 0; i < labels.length; i++) {
                                // The tapped label is matched back to its index to find the path.
                                // By precedence the skip test reads (current equals new) OR (new
                                // not writable), so an unchanged or unwritable path breaks out
                                // without saving.
                                if (labels[i].equals(item.getText())) {
                                    savePath = paths[i];
                                    String currentPath = AppSettings.getSavePath(getContext());
                                    if (currentPath != null && currentPath.equals(savePath)
                                            || !RecordingUtils.isWritableDirectory(savePath)) {
                                        break;
                                    }
                                    AppSettings.setSavePathSetting(getContext(), savePath);
                                    adapter.setSelectedIndex(position);
                                    adapter.notifyDataSetChanged();
                                    previewActionListener.onSavePathChanged();
                                    isSave = true;
                                    break;
                                }
                            }
                        }

                        // Row 8 of the main list is updated only after a path was actually saved.
                        if (activePopup != null && savePath != null && isSave){
                            activePopup.setItemValue(8, item.getText());
                        }
                    }
                }
                // The storage popup closes after every click, whether or not anything was saved.
                popup.dismiss();
            }
        });
        popup.showAtAnchor(optionsContainer, anchor, offsetX, offsetY);

        return popup;
    }

    private ListPopup createAudioPopup(View anchor, int offsetX, int offsetY) {
        String[] list = AppUtils.getLocalizedStringArray(getContext(), R.array.audio_options);

        final ArrayList<String>data = new ArrayList<String>();
        Collections.addAll(data, list);

        // Index 0 stands for auto start enabled and index 1 for disabled, mirroring
        // setDtopDownSettingValue case 0.
        int selectedIndex = AppSettings.isAutoStartEnabled(getContext()) ? 0 : 1;

        final ListPopup popup = new ListPopup(getContext(), ListItem.fromStrings(data),
                selectedIndex, R.string.setting_recording_options,
                serviceUICallbackListener);
        popup.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final OptionAdapter adaoter = ((OptionAdapter)parent.getAdapter());
                adaoter.setSelectedIndex(position);
                adaoter.notifyDataSetChanged();

                // The old state is captured before saving so it can be compared below. If auto
                // start was on (index 0) and the user picks 1, then 1 != 0 and onFullscreenChanged
                // fires; picking 0 again fires nothing.
                boolean beenChecked = AppSettings.isAutoStartEnabled(getContext());
                AppSettings.setAutoStartEnabled(getContext(), position == 0);

                ListItem item = adaoter.getItem(position);
                if(item != null && !ValueUtils.isEmpty(item.getText())){
                    // The label update and the change notification both depend on a main popup
                    // being present.
                    if(activePopup != null){
                        activePopup.setItemValue(0, item.getText());
                        if(position != (beenChecked ? 0 : 1)){
                            previewActionListener.onFullscreenChanged();
                        }
                    }
                }

                popup.dismiss();
            }
        });
        popup.showAtAnchor(optionsContainer, anchor, offsetX, offsetY);

        return popup;
    }

    private void setDtopDownSettingValue(List<ListItem> list){
        // Each row index must match the order of mainMenus in showSettingsPopup. Stored indices
        // are used directly as array indexes, so each must lie within its resource array.
        for(int i=0; i<list.size(); ++i){
            switch(i){
                case 0:
                    boolean isChecked = AppSettings.isAutoStartEnabled(getContext());
                    String[] options = AppUtils.getLocalizedStringArray(getContext(), R.array.audio_options);
                    list.get(i).setValue(isChecked ? options[0]:options[1]);
                    break;
                case 1:
                    int selectedIndexMeter = AppSettings.getCameraIndex(getContext());
                    String[] qualityArray = AppUtils.getLocalizedStringArray(getContext(), R.array.header_camera_array);
                    list.get(i).setValue(qualityArray[selectedIndexMeter]);
                    break;
                case 2:
                    // Row 2 shows the profile label for the stored contrast level and is always
                    // left unchecked, so its submenu can open.
                    int saveCon = AppSettings.getContrastLevel(getContext());
                    String contras = AppSettings.getProfileLabel(getContext(), saveCon);
                    list.get(i).setValue(contras);
                    list.get(i).setChecked(false);
                    break;
                case 3:
                    String quality = AppSettings.getVideoSizeValue(getContext());
                    list.get(i).setValue(quality);

                    // Row 3 is checked, and so blocked in the settings list, for every profile
                    // except 1000. For example, a stored 1000 leaves it enabled.
                    int videoContras = AppSettings.getContrastLevel(getContext());
                    if(videoContras == 1000)
                        list.get(i).setChecked(false);
                    else
                        list.get(i).setChecked(true);
                    break;
                case 4:
                    String quality2 = AppSettings.getVideoQualityName(getContext());
                    list.get(i).setValue(quality2);
                    break;
                case 5:
                    int selectedIndexOrent = AppSettings.getOrientationIndex(getContext());
                    String[] orienArray = AppUtils.getLocalizedStringArray(getContext(), R.array.sharpness_options);
                    list.get(i).setValue(orienArray[selectedIndexOrent]);
                    break;
                case 6:
                    String[] arrayRate = AppUtils.getLocalizedStringArray(getContext(), R.array.bitrate_options);
                    int selectedIndexRate = AppSettings.getResolutionIndex(getContext());
                    list.get(i).setValue(arrayRate[selectedIndexRate]);
                    break;
                case 7:
                    String[] speedArray = AppUtils.getLocalizedStringArray(getContext(), R.array.sensitivity_options);
                    int selectedIndexSpeed = AppSettings.getSensitivityIndex(getContext());
                    list.get(i).setValue(speedArray[selectedIndexSpeed]);
                    break;
                case 8:
                    // Reloads storage locations to show the label whose path equals the stored
                    // setting; if none matches, the row keeps no value.
                    StorageLocator locator = new StorageLocator(getContext());
                    locator.load();

                    String[] labels = locator.getLabels();
                    if (labels == null) {
                        // Inside this for loop, continue simply moves on to the next row; it has
                        // the same effect as break here because 8 is the last case.
                        continue;
                    }

                    String selectedValue = AppSettings.getSavePathSetting(getContext());
                    String[] paths = locator.getPaths();
                    if (paths != null) {
                        for (int j=0; j<paths.length; ++j) {
                            if (paths[j].equals(selectedValue)) {
                                list.get(i).setValue(labels[j]);
                                break;
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * quality picks showAtAnchorDirect over showAtAnchor; the settings list always passes false.
     */
    private ListPopup createMeteringPopup(View anchor, int offsetX, int offsetY, boolean quality) {
        String[] listRange = AppUtils.getLocalizedStringArray(getContext(), R.array.header_camera_array);

        final ArrayList<String>data = new ArrayList<String>();
        Collections.addAll(data, listRange);

        int selectedIndex = AppSettings.getCameraIndex(getContext());
        final ListPopup popup = new ListPopup(getContext(), ListItem.fromStrings(data),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // Only a different index is saved. Both popups are then closed before
                        // onCameraChanged, so no popup outlives the camera switch.
                        if (AppSettings.getCameraIndex(getContext()) != position) {
                            AppSettings.setCameraIndex(getContext(), position);

                            dismissSecondaryPopup();
                            dismissActivePopup();

                            mainWindowCallbackListener.onCameraChanged();
                        }
                    }
                }, selectedIndex, R.string.setting_recording_metering, serviceUICallbackListener);

        if(quality){
            popup.showAtAnchorDirect(optionsContainer, anchor, offsetX, offsetY);
        }else {
            popup.showAtAnchor(optionsContainer, anchor, offsetX, offsetY);
        }

        return popup;
    }

    private ListPopup createQualityPopup(View anchor, int offsetX, int offsetY, boolean quality) {
        // The resolution list and the stored video-size index must line up, since the index is
        // compared with the clicked position below.
        final List<String> listRange = AppSettings.getResolutionList(getContext());
        int selectedIndex = AppSettings.getVideoSizeIndex(getContext());
        final List<ListItem> listQuality = ListItem.fromStrings(listRange);

        final ListPopup popup = new ListPopup(getContext(), listQuality,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        final OptionAdapter adapter = ((OptionAdapter)parent.getAdapter());
                        // The highlight moves before saving, and the value is stored by its text,
                        // not by its position.
                        adapter.setSelectedIndex(position);
                        adapter.notifyDataSetChanged();

                        ListItem item = adapter.getItem(position);
                        if(item != null && !ValueUtils.isEmpty(item.getText())){
                            int oldSize = AppSettings.getVideoSizeIndex(getContext());
                            AppSettings.setVideoSizeValue(getContext(), item.getText());

                            if(activePopup != null){
                                // Writes the pick into row 3 of whatever popup is active; when
                                // opened through showQualityPopupForView that is this popup
                                // itself.
                                activePopup.setItemValue(3, item.getText());
                            }

                            // The preview is restarted and the stored recording start time reset
                            // to 0 only when the size changed and nothing is recording. The popup
                            // stays open afterwards.
                            if(oldSize != position && !isMainWindowBlocking()){
                                cameraController.ensurePreviewStarted();
                                PreferenceStore.setRecordingStartTime(context, 0L);
                            }
                        }
                    }
                }, selectedIndex, R.string.setting_recording_resolution, serviceUICallbackListener);

        if(quality){
            popup.showAtAnchorDirect(optionsContainer, anchor, offsetX, offsetY);
        }else {
            popup.showAtAnchor(optionsContainer, anchor, offsetX, offsetY);
        }

        return popup;
    }

    public void setZoomButtonIcon(int drawableResource) {
        zoomButton.setImageResource(drawableResource);
    }

    private ListPopup createScenePopup(View anchor, int offsetX, int offsetY) {
        // Scene list and selection follow the same pattern as the effect popup: camera list or
        // resource fallback, exact match or -1.
        List<String> sceneList = cameraController.getScene();
        if (sceneList == null) {
            sceneList = new ArrayList<String>();
            String[] defSceneArray = AppUtils.getLocalizedStringArray(getContext(), R.array.scene_array);
            Collections.addAll(sceneList, defSceneArray);
        }

        String scene = cameraController.getSceneValue();
        int selectedIndex = -1;
        if (sceneList != null && scene != null) {
            for (int i = 0; i < sceneList.size(); i++) {
                if (sceneList.get(i).equals(scene)) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        final List<ListItem> listItem = ListItem.fromStrings(sceneList);
        ListPopup popup = new ListPopup(getContext(), listItem,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        final OptionAdapter adapter = ((OptionAdapter)parent.getAdapter());
                        ListItem item = adapter.getItem(position);

                        if (item != null && !ValueUtils.isEmpty(item.getText())) {
                            // The row is highlighted only when the camera accepts the scene mode.
                            if(cameraController.setSceneMode(item.getText())){
                                adapter.setSelectedIndex(position);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, selectedIndex, R.string.quick_scene, serviceUICallbackListener);

        if (offsetX == 0 && offsetY == 0) {
            sceneButton.setImageResource(R.drawable.icon_tool_scene);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    sceneButton.setImageResource(R.drawable.btn_scene);
                }
            });
        }

        popup.showAtAnchor(optionsContainer, anchor, offsetX, offsetY);

        return popup;
    }

    private ListPopup createBitratePopup(View anchor, int offsetX, int offsetY){
        // The popup shows bitrate_options, but its selection is read from and written to the
        // resolution index setting, whose label goes into row 6.
        String[] array = AppUtils.getLocalizedStringArray(getContext(), R.array.bitrate_options);

        final ArrayList<String>data = new ArrayList<String>();
        Collections.addAll(data, array);

        int selectedIndex = AppSettings.getResolutionIndex(getContext());
        final ListPopup popup = new ListPopup(getContext(), ListItem.fromStrings(data),
                selectedIndex, R.string.setting_video_bitrate, serviceUICallbackListener);
        popup.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final OptionAdapter adapter = ((OptionAdapter)parent.getAdapter());
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();

                // Saved unconditionally, even when the same entry is picked again; the popup then
                // closes.
                AppSettings.setResolutionIndex(getContext(), position);
                ListItem item = adapter.getItem(position);
                if(item != null && !ValueUtils.isEmpty(item.getText())){
                    if(activePopup != null){
                        activePopup.setItemValue(6, item.getText());
                    }
                }

                popup.dismiss();
            }
        });

        popup.showAtAnchor(optionsContainer, anchor, offsetX, offsetY);

        return popup;
    }

    private ListPopup createSpeedPopup(View anchor, int offsetX, int offsetY){
        // The chosen position is saved as the sensitivity index, and its label goes into row 7 of
        // the main list.
        String[] array = AppUtils.getLocalizedStringArray(getContext(), R.array.sensitivity_options);

        final ArrayList<String>data = new ArrayList<String>();
        Collections.addAll(data, array);

        int selectedIndex = AppSettings.getSensitivityIndex(getContext());
        final ListPopup popup = new ListPopup(getContext(), ListItem.fromStrings(data),
                selectedIndex, R.string.setting_display_sensitivity, serviceUICallbackListener);
        popup.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final OptionAdapter adapter = ((OptionAdapter)parent.getAdapter());
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();

                AppSettings.setSensitivity(getContext(), position);
                ListItem item = adapter.getItem(position);
                if(item != null && !ValueUtils.isEmpty(item.getText())){
                    if(activePopup != null){
                        activePopup.setItemValue(7, item.getText());
                    }
                }

                popup.dismiss();
            }
        });

        popup.showAtAnchor(optionsContainer, anchor, offsetX, offsetY);

        return popup;
    }

    private ListPopup createRecordSizePopup(View anchor, int offsetX, int offsetY){
        // The chosen segment index is saved, and its label goes into row 4 of the main list.
        String[] segment = AppUtils.getLocalizedStringArray(getContext(), R.array.segment_options);

        final ArrayList<String>data = new ArrayList<String>();
        Collections.addAll(data, segment);

        int selectedIndex = AppSettings.getSegmentIndex(getContext());
        final ListPopup popup = new ListPopup(getContext(), ListItem.fromStrings(data),
                selectedIndex, R.string.setting_recording_color, serviceUICallbackListener);
        popup.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final OptionAdapter adapter = ((OptionAdapter)parent.getAdapter());
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();

                AppSettings.setSegmentIndex(getContext(), position);
                ListItem item = adapter.getItem(position);
                if(item != null && !ValueUtils.isEmpty(item.getText())){
                    if(activePopup != null){
                        activePopup.setItemValue(4, item.getText());
                    }
                }

                popup.dismiss();
            }
        });

        popup.showAtAnchor(optionsContainer, anchor, offsetX, offsetY);

        return popup;
    }

    private ListPopup createSharpnessPopup(final View anchor, int offsetX, int offsetY) {
        // The popup shows sharpness_options, but the value is stored as the orientation index, and
        // its label goes into row 5.
        int selectedIndex = AppSettings.getOrientationIndex(getContext());
        String[] listRange = AppUtils.getLocalizedStringArray(getContext(), R.array.sharpness_options);

        final ArrayList<String>data = new ArrayList<String>();
        Collections.addAll(data, listRange);

        final ListPopup popup = new ListPopup(getContext(), ListItem.fromStrings(data), selectedIndex, R.string.setting_display_orientation, serviceUICallbackListener);
        popup.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final OptionAdapter adapter = ((OptionAdapter)parent.getAdapter());
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();

                // The old value is read before saving, so onOrientationChanged fires only for a
                // real change, and only when a main popup is present and the item has text.
                int oldValue = AppSettings.getOrientationIndex(getContext());
                AppSettings.setOrientationIndex(getContext(), position);

                ListItem item = adapter.getItem(position);
                if (item != null && !ValueUtils.isEmpty(item.getText()) && activePopup != null) {
                    activePopup.setItemValue(5, item.getText());

                    if(oldValue != position){
                        previewActionListener.onOrientationChanged();
                    }
                }

                popup.dismiss();
            }
        });
        popup.showAtAnchor(optionsContainer, anchor, offsetX, offsetY);

        return popup;
    }

    private ListPopup createFocusPopup(View anchor, int offsetX, int offsetY) {
        // When the camera reports no focus modes, an empty popup with no click listener is still
        // shown so the button gives feedback.
        List<String> focusList = cameraController.getFocusMode();
        ListPopup popup;
        if (focusList == null) {
            final List<ListItem> listItem = ListItem.fromStrings(new ArrayList<String>());
            popup = new ListPopup(getContext(), listItem, null, 0, R.string.quick_focus, serviceUICallbackListener);
        } else {
            String focus = cameraController.getFocusModeValue();
            int selectedIndex = -1;
            if (focusList != null && focus != null) {
                for (int i = 0; i < focusList.size(); i++) {
                    if (focusList.get(i).equals(focus)) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
            final List<ListItem> listItem = ListItem.fromStrings(focusList);
            popup = new ListPopup(getContext(), listItem,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            final OptionAdapter adapter = ((OptionAdapter)parent.getAdapter());
                            ListItem item = adapter.getItem(position);

                            if (item != null && !ValueUtils.isEmpty(item.getText())) {
                                // The row is highlighted only when the camera accepts the focus
                                // mode.
                                if(cameraController.setFocusMode(item.getText())){
                                    adapter.setSelectedIndex(position);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }, selectedIndex, R.string.quick_focus, serviceUICallbackListener);
        }

        if (offsetX == 0 && offsetY == 0) {
            focusButton.setImageResource(R.drawable.icon_tool_focus);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    focusButton.setImageResource(R.drawable.btn_camera_focus);
                }
            });
        }

        popup.showAtAnchor(optionsContainer, anchor, offsetX, offsetY);

        return popup;
    }

    private ListPopup createExposurePopup(View anchor, int offsetX, int offsetY) {
        // Returns null, and so clears activePopup, when the camera gives no exposure range.
        Point exposurePoint = cameraController.getExposurePoint();
        if (exposurePoint == null) {
            return null;
        }

        List<String> exposureList = new ArrayList<String>();
        // Lists every integer from x to y inclusive. For x=-2 and y=2 that gives
        // "-2","-1","0","1","2", and a current value of 0 selects index 2. If x > y the list is
        // empty.
        for (int i = exposurePoint.x; i <= exposurePoint.y; i++) {
            exposureList.add(String.valueOf(i));
        }

        int exposure = cameraController.getExposurePointValue();
        int selectedIndex = -1;
        for (int i = 0; i < exposureList.size(); i++) {
            // -1000 is the fallback passed to ValueUtils.toInt; the click handler below ignores
            // that value.
            int value = ValueUtils.toInt(exposureList.get(i), -1000);
            if (value == exposure) {
                selectedIndex = i;
                break;
            }
        }

        final List<ListItem> listItem = ListItem.fromStrings(exposureList);
        ListPopup popup = new ListPopup(getContext(), listItem,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        final OptionAdapter adapter = ((OptionAdapter)parent.getAdapter());
                        ListItem item = adapter.getItem(position);
                        if (item != null && !ValueUtils.isEmpty(item.getText())) {
                            int comp = ValueUtils.toInt(item.getText(), -1000);
                            if (comp != -1000 && cameraController.setExposure(comp)) {
                                adapter.setSelectedIndex(position);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, selectedIndex, R.string.setting_exposure, serviceUICallbackListener);

        if (offsetX == 0 && offsetY == 0) {
            exposureButton.setImageResource(R.drawable.icon_tool_exposure);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    exposureButton.setImageResource(R.drawable.btn_camera_exposure);
                }
            });
        }

        popup.showAtAnchor(optionsContainer, anchor, offsetX, offsetY);

        return popup;
    }

    private void showZoomControl() {
        // Zoom has no popup of its own; the host receives option id 3 and handles it.
        cameraOptionChangedListener.onOptionSelected(3);
    }

    // 이전 화면을 다 닫습니다.
    public boolean hideAllPanels(){
        // Closes only the topmost layer per call, in order secondary popup, main popup, then
        // strip, and returns true if something was closed.
        if (dismissSecondaryPopup()) {
            return true;
        } else if (dismissActivePopup()) {
            return true;
        } else if (optionsScrollView.getVisibility() == HorizontalScrollView.VISIBLE) {
            hideOptions();
            return true;
        }
        return false;
    }

    public boolean hideOptions() {
        // Returns false without notifying when the strip is already gone, so the listener only
        // hears real transitions.
        if (optionsScrollView.getVisibility() == HorizontalScrollView.GONE) {
            return false;
        }
        optionsScrollView.setVisibility(HorizontalScrollView.GONE);
        if(collapsedView != null){
            collapsedView.setVisibility(View.VISIBLE);
        }

        // 컨드롤 패널을 보여줍니다.
        if(isCompactLayout()){
            serviceUICallbackListener.showControls();
        }

        cameraOptionChangedListener.onOptionsHidden();
        return true;
    }

    public boolean showOptions() {
        // While blocked, the strip is forced GONE directly, bypassing hideOptions, so
        // onOptionsHidden is not fired.
        if(cameraOptionChangedListener.isBlocked()){
            optionsScrollView.setVisibility(HorizontalScrollView.GONE);
            return false;
        }

        if (optionsScrollView.getVisibility() == HorizontalScrollView.VISIBLE) {
            return false;
        }
        // Queues the scroll hint before showing; its first step runs 200 ms later, after the strip
        // is visible.
        animateScrollHint();

        // Gridline state may change elsewhere, so the icon is refreshed each time the strip opens.
        updateGridlineIcon();

        optionsScrollView.setVisibility(HorizontalScrollView.VISIBLE);
        if(collapsedView != null){
            collapsedView.setVisibility(View.GONE);
        }

        // 컨드롤 패널을 가립니다.
        if(isCompactLayout()){
            serviceUICallbackListener.hideControls();
        }

        cameraOptionChangedListener.onOptionsShown();
        return true;
    }

    /**
     * Only the scroll view's visibility counts; popups are ignored.
     */
    public boolean isOptionsVisible() {
        return (optionsScrollView.getVisibility() == HorizontalScrollView.VISIBLE);
    }

    public boolean isPanelHidden(){
        // In the compact layout this is true when the collapsed handle is showing, meaning the
        // strip is closed; in the single-line layout it returns whether the strip is visible.
        if(collapsedView != null){
            return (collapsedView.getVisibility() == View.VISIBLE);
        }

        return (optionsScrollView.getVisibility() == HorizontalScrollView.VISIBLE);
    }

    public void setVisibilityFromPolicy(int visibility){
        // Only GONE and VISIBLE are acted on; INVISIBLE and other values are ignored. The call is
        // not forced, so it is dropped while recording.
        if (visibility == View.GONE) {
            setPanelVisibility(View.GONE, false);
        } else if (visibility == View.VISIBLE) {
            setPanelVisibility(View.VISIBLE, false);
        }
    }

    /**
     * Forced hide, identical to hideOptionsAnimated.
     */
    public void hideOptionsSilently() {
        setPanelVisibility(View.GONE, true);
    }

    // intentionally does nothing
    public void refreshOptions() {
    }

    /**
     * Forced hide; despite the name it runs the same path as hideOptionsSilently.
     */
    public void hideOptionsAnimated() {
        setPanelVisibility(View.GONE, true);
    }

    public void setPanelVisibility(int visibility, boolean force) {
        // A blocked listener vetoes VISIBLE but still lets GONE through, so the panel can always
        // be closed.
        if(cameraOptionChangedListener.isBlocked()){
            if (visibility == View.VISIBLE) {
                return;
            }
        }

        // unless forced, the panel is left alone while the main window is busy
        if (isMainWindowBlocking()) {
            if (!force) {
                return;
            }
        }

        // Every accepted call closes all popups and the strip. hideAllPanels closes just one
        // layer, so dismissActivePopup and hideOptions make sure the main popup and the strip are
        // gone as well.
        hideAllPanels();
        dismissActivePopup();
        hideOptions();

        // In the single-line layout there is no handle, so the call only closes things and the
        // requested visibility has no further effect.
        if(collapsedView != null){
            collapsedView.setVisibility(visibility);
        }
    }

    /**
     * 옵션패널의 상태가 변화할때 통보를 주어야 할 객체가 설정된다.
     */
    public void setCameraOptionChangedListener(CameraOptionsChangedListener cameraOptionChangedListener){
        // Must be set before setMainWindowCallbackListener, showOptions or hideOptions, which call
        // it without a null check.
        this.cameraOptionChangedListener = cameraOptionChangedListener;
    }

    public CameraOptionsChangedListener getCameraOptionChangedListener(){
        return this.cameraOptionChangedListener;
    }

    public void setMainWindowCallbackListener(BasePreviewPresenter.PreviewControl mainWindowCallback){
        // The argument must be non-null, because isRecording is called on it at once.
        this.mainWindowCallbackListener = mainWindowCallback;

        int visibility = View.VISIBLE;
        // While recording in fullscreen the panel is hidden by force; while recording otherwise it
        // is forced GONE, which does the same; when idle it is forced VISIBLE.
        if (mainWindowCallbackListener.isRecording()) {
            if (mainWindowCallback.isFullscreen()) {
                hideOptionsAnimated();
                return;
            } else {
                visibility = View.GONE;
            }
        }

        setPanelVisibility(visibility, true);
    }

    public BasePreviewPresenter.PreviewControl getMainWindowCallbackListener(){
        return this.mainWindowCallbackListener;
    }

    /**
     * Receives save-path, fullscreen and orientation change notices from the settings submenus.
     */
    public void setPreviewActionListener(RecorderServiceBase.RecorderCallbacks previewActionListener){
        this.previewActionListener = previewActionListener;
    }

    public RecorderServiceBase.RecorderCallbacks getPreviewActionListener(){
        return this.previewActionListener;
    }

    /**
     * Used by every ListPopup and by showOptions and hideOptions in the compact layout; setting it
     * before any popup is built keeps the popups from receiving null.
     */
    public void setServiceUICallbackListener(RecordingScreenCallbacks serviceUICallbackListener){
        this.serviceUICallbackListener = serviceUICallbackListener;
    }

    public RecordingScreenCallbacks getServiceUICallbackListener(){
        return this.serviceUICallbackListener;
    }

    public void setSurfaceView(RecordingCameraView surfaceView){
        // updateFlashIcon reads the flash value at once, so the camera view must be non-null here.
        this.cameraController = surfaceView;
        updateFlashIcon();
    }

    public void showQualityPopupForView(View anchor) {
        // Opens the resolution list directly at the anchor as the main popup, with no settings
        // list behind it.
        activePopup = createQualityPopup(anchor, 0, 0, true);
    }

    public ListPopup createFrameRatePopup(final View anchor, int offsetX, int offsetY, final boolean quality) {
        // The ids and labels are parallel arrays, with id i labelled by label i; ids must parse as
        // integers or Integer.valueOf throws.
        String[] framerateArray = AppSettings.getSupportedProfileIds();
        String[] framerateArray_t = AppSettings.getSupportedProfileLabels(getContext());
        final ArrayList<String>titleList = new ArrayList<String>();
        final ArrayList<String>idList = new ArrayList<String>();
        Collections.addAll(titleList, framerateArray_t);
        Collections.addAll(idList, framerateArray);

        // Counts ids until one equals the stored contrast level. With ids ["5","7"] and a stored 7
        // the index is 1; with a stored 9 it runs to 2, one past the end.
        int selectedIndex = 0;
        final int constrast=AppSettings.getContrastLevel(getContext());
        Iterator<String> iter = idList.iterator();
        while(iter.hasNext()) {
            String id = iter.next();
            int nv = Integer.valueOf(id).intValue();
            if(constrast == nv){
                break;
            }
            selectedIndex++;
        }

        final List<ListItem> listQuality = ListItem.fromStringPairs(titleList, idList);

        final ListPopup popup = new ListPopup(getContext(), listQuality, selectedIndex,
                R.string.setting_recording_speed, serviceUICallbackListener);
        popup.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The old level is read first so a real change can be detected. The key is parsed
                // from the item's id with 1000 as fallback and saved before anything else.
                int oldSize = AppSettings.getContrastLevel(getContext());

                final OptionAdapter adapter = ((OptionAdapter) parent.getAdapter());
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();

                ListItem item = adapter.getItem(position);
                int key = ValueUtils.toInt(item.getKey(), 1000);
                AppSettings.setContrastLevel(getContext(), key);

                if(item != null && !ValueUtils.isEmpty(item.getText())){
                    if(activePopup != null){
                        activePopup.setItemValue(2, item.getText());
                    }
                }

                // Row 3 of the main popup is checked, blocking the resolution submenu, for every
                // key except 1000.
                activePopup.setItemChecked(3, key != 1000);
                // Both popups close before any follow-up popup opens. In direct mode, key 1000
                // chains to the resolution popup at the same anchor.
                dismissSecondaryPopup();
                dismissActivePopup();
                if(quality && key == 1000){
                    showQualityPopupForView(anchor);
                }else {
                    // A changed profile restarts the preview when idle, or stops the recording and
                    // removes its file when recording; either way the start time is reset to 0.
                    if(oldSize != key){
                        if(!isMainWindowBlocking()){
                            cameraController.ensurePreviewStarted();
                        }else {
                            stopCurrentAction();
                        }

                        PreferenceStore.setRecordingStartTime(context, 0L);
                    }
                }
            }
        });

        // 8 is the value of View.GONE.
        popup.setHeaderVisibility(8);
        if (quality) {
            popup.showAtAnchorDirect(optionsContainer, anchor, offsetX, offsetY);
        }else {
            popup.showAtAnchor(optionsContainer, anchor, offsetX, offsetY);
        }

        return popup;
    }

    public void showFrameRatePopupForView(View anchor){
        // Opens the profile list directly as the main popup; picking profile 1000 then chains to
        // the resolution list.
        activePopup = createFrameRatePopup(anchor, 0, 0, true);
    }

    private void animateScrollHint() {
        // The hint plays while the stored count is 5 or less, so six times in all. The count rises
        // only when the second runnable runs; at count 5 it plays once more and becomes 6.
        if(PreferenceStore.getScrollHintCount(context) > 5){
            return;
        }

        optionsContainer.postDelayed(new Runnable(){
            @Override
            public void run(){
                // Scrolls by more than the visible width so the strip reaches its far end, showing
                // that more buttons exist off screen.
                optionsScrollView.smoothScrollBy(optionsScrollView.getWidth() + 1000, 0);
            }
        }, 200);

        optionsContainer.postDelayed(new Runnable(){
            @Override
            public void run(){
                // Runs 800 ms after the first step to scroll back to the start, then increments
                // the stored hint count.
                optionsScrollView.smoothScrollTo(0, 0);
                PreferenceStore.setScrollHintCount(context, PreferenceStore.getScrollHintCount(context)+1);
            }
        }, 1000);

    }

    public ImageView getChangeCameraIcon(){
        // Looked up inside optionsContainer, so it returns null when the inflated layout has no
        // btn_setting_grid.
        return (ImageView)optionsContainer.findViewById(R.id.btn_setting_grid);
    }
}
