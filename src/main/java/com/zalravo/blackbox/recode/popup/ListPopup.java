package com.zalravo.blackbox.recode.popup;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.core.BasePopup;
import com.zalravo.blackbox.recode.OptionAdapter;
import com.zalravo.blackbox.recode.service.RecordingScreenCallbacks;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.vo.Size;

import java.util.List;

/**
 * Titled list of camera or recording options shown next to an anchor view of the camera options
 * bar. The list is never taller than the recording screen.
 */
public class ListPopup extends BasePopup {

    private final ListView listView;
    private final TextView titleView;
    private final OptionAdapter adapter;
    private final RecordingScreenCallbacks screenCallbacks;

    public ListPopup(Context context, List<ListItem> items, int selectedIndex, int titleResId, RecordingScreenCallbacks screenCallbacks) {
        super(context);
        this.screenCallbacks = screenCallbacks;

        LinearLayout rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_popup, null);
        titleView = (TextView) rootView.findViewById(R.id.text_title);
        titleView.setText(AppUtils.getLocalizedString(context, titleResId));

        listView = (ListView) rootView.findViewById(R.id.list_view);
        adapter = new OptionAdapter(context, items, selectedIndex);
        listView.setAdapter(adapter);
        // Scrolls so that the selected row is visible.
        listView.setSelection(selectedIndex);

        setBackground(context.getResources().getDrawable(android.R.drawable.editbox_dropdown_dark_frame));
        setContentView(rootView);
    }

    public ListPopup(Context context, List<ListItem> items, AdapterView.OnItemClickListener listener, int selectedIndex, int titleResId, RecordingScreenCallbacks screenCallbacks) {
        this(context, items, selectedIndex, titleResId, screenCallbacks);
        setItemClickListener(listener);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setItemValue(int index, String value) {
        ListItem item = adapter.getItem(index);
        if (item != null) {
            item.setValue(value);
            adapter.notifyDataSetChanged();
        }
    }

    public void setItemChecked(int index, boolean checked) {
        ListItem item = adapter.getItem(index);
        if (item != null) {
            item.setChecked(checked);
            adapter.notifyDataSetChanged();
        }
    }

    public void setHeaderVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    /**
     * Shows the popup centred above the anchor, or at x, y when either is not 0.
     */
    public void showAtAnchor(View anchorBox, View anchor, int x, int y) {
        show(0);
        limitHeight();
        if (x == 0 && y == 0) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            x = anchorRect.centerX() - contentView.getMeasuredWidth() / 2;
            y = anchorBox.getHeight();
        }
        popupWindow.showAtLocation(anchor, 0, x, y);
    }

    /**
     * Shows the popup right below the anchor, moved by x, y.
     */
    public void showAtAnchorDirect(View anchorBox, View anchor, int x, int y) {
        show(0);
        limitHeight();
        popupWindow.showAsDropDown(anchor, x, y);
    }

    /**
     * The point on the popup's right edge, an eighth of the way down: where a follow-up popup
     * opens.
     */
    public Point getContentPoint() {
        int[] location = new int[2];
        contentView.getLocationOnScreen(location);
        return new Point(location[0] + contentView.getWidth(), location[1] + contentView.getHeight() / 8);
    }

    private void limitHeight() {
        if (screenCallbacks == null) {
            return;
        }
        Size size = screenCallbacks.getSize();
        if (size == null || size.getHeight() <= 0) {
            return;
        }
        listView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        if (listView.getMeasuredHeight() * adapter.getCount() > size.getHeight() / 2) {
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = size.getHeight() / 2;
            listView.setLayoutParams(params);
        }
    }
}
