/*
 * Overlay view for a floating recording window. It shows the recording time with a recording or
 * ready icon, plus close, drop-down and resize buttons whose actions go to a
 * BasePreviewPresenter.PreviewControl set through setMainWindowCallbackListener. Drop-down menus
 * are built as PopupWindows from DropDownItem lists. The main menu's first item opens a sub-menu
 * that asks the listener to open media lists 0, 1 or 2. The initialized flag makes the first
 * setVisible call hide the view, while showRecording reveals the view if it comes first. The
 * listener is used without a null check in clicks, menu actions and setVisible after
 * initialization, so it must be set before any of these.
 */
package com.zalravo.blackbox.recode.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.IntentHelper;
import com.zalravo.blackbox.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class FloatingView extends FrameLayout implements View.OnClickListener {
    /**
     * False until the first showRecording or setVisible; setVisible relies on it to hide the view
     * on its first call, whatever value it is passed.
     */
    private boolean initialized = false;
    private LayoutInflater inflater;

    private Context context;
    private View rootView;

    private TextView recordingTimeView;
    private ImageView recordIcon;

    /**
     * This button gets no click listener; it serves as the anchor for the sub-item menu opened
     * from the main drop-down.
     */
    private ImageView floatingMoreButton;
    private ImageView resizeButton;
    private View closeButton;
    private View dropDownButton;

    private PopupWindow dropDownWindow;
    private PopupWindow subItemDropDownWindow;

    private BasePreviewPresenter.PreviewControl mainWindowListener;

    public FloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Logger(FloatingView.class);
        this.initialized = false;
        this.context = context;

        inflater = LayoutInflater.from(context);
        // With attachToRoot true the layout becomes a child of this FrameLayout and inflate
        // returns this view, so rootView is this.
        rootView = inflater.inflate(R.layout.floating_view, this, true);
        recordingTimeView = (TextView) rootView.findViewById(R.id.recording_time);
        recordIcon = (ImageView) rootView.findViewById(R.id.record_icon);

        floatingMoreButton = (ImageView) rootView.findViewById(R.id.floating_more);

        resizeButton = (ImageView) rootView.findViewById(R.id.resize);

        closeButton = rootView.findViewById(R.id.close);
        dropDownButton = rootView.findViewById(R.id.dropdown);

        // Only these three buttons are wired to onClick, which matches the three ids it handles.
        dropDownButton.setOnClickListener(this);
        resizeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    public void hideControls() {
        closeButton.setVisibility(GONE);
        dropDownButton.setVisibility(GONE);
        resizeButton.setVisibility(GONE);
    }

    /**
     * On first use this marks the view initialized and shows it; later calls only swap the label's
     * drawable to the recording icon and leave visibility unchanged.
     */
    public void showRecording() {
        if (!initialized) {
            setInitialize(true);
            setVisibility(VISIBLE);
        }

        recordingTimeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.recording_icon, 0, 0, 0);
    }

    /**
     * Returns the label to the ready icon and a zero time, the state setVisible uses whenever
     * recording is not shown.
     */
    public void showStopped() {
        recordingTimeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ready_icon, 0, 0, 0);
        setRecordingTime("00:00");
    }

    public void toggleControls() {
        // The close button's visibility stands for all three controls, because showControls and
        // hideControls always change them together.
        if (closeButton.getVisibility() == GONE) {
            showControls();
        } else {
            hideControls();
        }
    }

    public void showDropDown(View anchor) {
        // A new PopupWindow is built on every call; the field keeps only the latest one.
        dropDownWindow = getDropDown();
        if (dropDownWindow != null)
            dropDownWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, 0);
    }

    public PopupWindow getContextDropDown() {
        final List<DropDownItem> items = getContextItems();
        // getContextItems returns null in this class, and the fallback turns that into an empty
        // menu instead of a NullPointerException in the loop.
        final List<DropDownItem> menuItems = items == null ? new ArrayList<DropDownItem>() : items;

        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.floating_window_dropdown_menu, null);
        LinearLayout dropdown = (LinearLayout) contentView.findViewById(R.id.dropdown_container);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        for (final DropDownItem i : menuItems) {
            ViewGroup r1 = (ViewGroup) inflater.inflate(R.layout.item_dropdown_floating_window, null);
            dropdown.addView(r1);

            ImageView iconImg = (ImageView) r1.findViewById(R.id.icon);
            // An icon of -1 marks an item without an icon, so the image view is hidden instead of
            // being given a resource.
            if (i.icon == -1) {
                iconImg.setVisibility(View.GONE);
            } else {
                iconImg.setVisibility(View.VISIBLE);
                iconImg.setImageResource(i.icon);
            }

            TextView textTitle = (TextView) r1.findViewById(R.id.title);
            textTitle.setText(i.text);

            r1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action runs before the dismiss; for the camera-images item this means
                    // the sub-menu is opened while this popup is still showing.
                    i.action.run();
                    popupWindow.dismiss();
                }
            });
        }

        Drawable bg = getResources().getDrawable(android.R.drawable.editbox_dropdown_dark_frame);
        popupWindow.setBackgroundDrawable(bg);
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return popupWindow;
    }

    /**
     * A hook with no items here; getContextDropDown accepts null, so a subclass can override this
     * to supply context items.
     */
    public List<DropDownItem> getContextItems() {
        return null;
    }

    /**
     * Builds the main menu in the same way as getContextDropDown, except that the content is not
     * measured beforehand.
     */
    public PopupWindow getDropDown() {
        List<DropDownItem> items = getDropDownItems();
        final List<DropDownItem> menuItems = items == null ? new ArrayList<DropDownItem>() : items;

        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.floating_window_dropdown_menu, null);
        LinearLayout dropdown = (LinearLayout) contentView.findViewById(R.id.dropdown_container);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        for (final DropDownItem i : menuItems) {
            ViewGroup r1 = (ViewGroup) inflater.inflate(R.layout.item_dropdown_floating_window, null);
            dropdown.addView(r1);
            final ImageView iconImg = (ImageView) r1.findViewById(R.id.icon);
            if (i.icon == -1) {
                iconImg.setVisibility(View.GONE);
            } else {
                iconImg.setVisibility(View.VISIBLE);
                iconImg.setImageResource(i.icon);
            }
            TextView textTitle = (TextView) r1.findViewById(R.id.title);
            textTitle.setText(i.text);
            r1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    i.action.run();
                    popupWindow.dismiss();
                }
            });
        }

        Drawable bg = getResources().getDrawable(android.R.drawable.editbox_dropdown_dark_frame);
        popupWindow.setBackgroundDrawable(bg);
        return popupWindow;
    }

    public List<DropDownItem> getDropDownItems() {
        List<DropDownItem> items = new ArrayList<>();
        // The first item does not act directly; it opens the media sub-menu anchored at the
        // floating-more button.
        items.add(new DropDownItem(android.R.drawable.ic_menu_save, AppUtils.getLocalizedString(context, R.string.ID_CAMERA_IMAGES), new Runnable() {
            @Override
            public void run() {
                showSubItemMenu(getFloatingMoreButton());
            }
        }));
        items.add(new DropDownItem(android.R.drawable.ic_menu_view, AppUtils.getLocalizedString(context, R.string.ID_CAMERA_VIEW), new Runnable() {
            @Override
            public void run() {
                mainWindowListener.showCameraView();
            }
        }));
        items.add(new DropDownItem(android.R.drawable.ic_menu_preferences, AppUtils.getLocalizedString(context, R.string.ID_SETTING), new Runnable() {
            @Override
            public void run() {
                // Opens the settings screen by its action string on tab 1; FLAG_ACTIVITY_NEW_TASK
                // allows the start from a context that is not an Activity.
                Intent intent = new Intent("com.zalravo.blackbox.preference.SettingActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("tab_no", 1);
                IntentHelper.sendIntentAsPending(context, intent);
            }
        }));
        items.add(new DropDownItem(android.R.drawable.ic_menu_close_clear_cancel, AppUtils.getLocalizedString(context, R.string.ID_CANCEL), new Runnable() {
            @Override
            public void run() {
                mainWindowListener.cancel();
            }
        }));

        return items;
    }

    public List<DropDownItem> getDropDownSubItems() {
        List<DropDownItem> dropDownSubItems = new ArrayList<>();
        // Sub-items have no icon (-1), and by their titles they map to media list indexes 0 for
        // emergency videos, 1 for permanent videos and 2 for photos.
        dropDownSubItems.add(new DropDownItem(-1, AppUtils.getLocalizedString(context, R.string.ID_EMERGENCY_VIDEOS), new Runnable() {
            @Override
            public void run() {
                mainWindowListener.openMediaList(0);
            }
        }));
        dropDownSubItems.add(new DropDownItem(-1, AppUtils.getLocalizedString(context, R.string.ID_PERMANENT_VIDEOS), new Runnable() {
            @Override
            public void run() {
                mainWindowListener.openMediaList(1);
            }
        }));
        dropDownSubItems.add(new DropDownItem(-1, AppUtils.getLocalizedString(context, R.string.ID_PHOTO), new Runnable() {
            @Override
            public void run() {
                mainWindowListener.openMediaList(2);
            }
        }));

        return dropDownSubItems;
    }

    public View getFloatingMoreButton() {
        return floatingMoreButton;
    }

    public BasePreviewPresenter.PreviewControl getMainWindowCallbackListener() {
        return mainWindowListener;
    }

    public PopupWindow getSubItemDropDown() {
        List<DropDownItem> items = getDropDownSubItems();
        List<DropDownItem> subMenuItems = items == null ? new ArrayList<DropDownItem>() : items;

        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.floating_window_dropdown_menu, null);
        LinearLayout dropdown = (LinearLayout) contentView.findViewById(R.id.dropdown_container);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        for (final DropDownItem i : subMenuItems) {
            // Rows use the sub-menu layout, and only the title is filled in, so no icon lookup is
            // done.
            ViewGroup r1 = (ViewGroup) inflater.inflate(R.layout.item_sub_menu_floating_window, null);
            dropdown.addView(r1);
            TextView textTitle = (TextView) r1.findViewById(R.id.title);
            textTitle.setText(i.text);
            r1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    i.action.run();
                    popupWindow.dismiss();
                }
            });
        }

        Drawable bg = getResources().getDrawable(android.R.drawable.editbox_dropdown_dark_frame);
        popupWindow.setBackgroundDrawable(bg);
        return popupWindow;
    }

    public void showControls() {
        closeButton.setVisibility(VISIBLE);
        dropDownButton.setVisibility(VISIBLE);
        resizeButton.setVisibility(VISIBLE);
    }

    public void showSubItemMenu(View anchor) {
        // With a null anchor no popup is built at all; the first drop-down item passes the
        // floating-more button here.
        if (anchor != null) {
            subItemDropDownWindow = getSubItemDropDown();
            subItemDropDownWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dropdown:
                showDropDown(v);
                break;
            case R.id.close:
                // Close and resize only notify the listener; this view changes nothing itself.
                mainWindowListener.closeWindow();
                break;
            case R.id.resize:
                mainWindowListener.toggleWindowSize();
                break;
            default:
                break;
        }
    }

    public void setInitialize(boolean initialize) {
        this.initialized = initialize;
    }

    public void setMainWindowCallbackListener(BasePreviewPresenter.PreviewControl mainWindowListener) {
        this.mainWindowListener = mainWindowListener;
    }

    public void setRecordingTime(String text) {
        recordingTimeView.setText(text);
    }

    public void setResizeIcon(int iconId) {
        resizeButton.setImageResource(iconId);
    }

    /**
     * The first call, whatever i is, only marks the view initialized and hides it. Later calls
     * apply i and refresh the label. For example, setVisible(VISIBLE) twice in a row first hides
     * the view, then shows it with the recording icon if the listener reports recording, or
     * otherwise with the ready icon and 00:00.
     */
    public void setVisible(int i) {
        if (!initialized) {
            setInitialize(true);
            setVisibility(GONE);
        } else {
            setVisibility(i);
            // Because of short-circuit evaluation, isRecording is only asked when the view is
            // being made visible.
            if (i == VISIBLE && mainWindowListener.isRecording()) {
                showRecording();
            } else {
                showStopped();
            }
        }
    }

    /**
     * One menu row: icon is a drawable resource id or -1 for none, text is the title, and action
     * runs when the row is tapped, just before the popup closes; toString returns the title.
     */
    protected class DropDownItem {
        public int icon;
        public String text;
        public Runnable action;

        public DropDownItem(int icon, String text, Runnable action) {
            this.icon = icon;
            this.text = text;
            this.action = action;
        }

        @Override
        public String toString() {
            return text;
        }
    }

}
