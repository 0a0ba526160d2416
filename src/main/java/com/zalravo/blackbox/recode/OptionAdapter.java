package com.zalravo.blackbox.recode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.recode.popup.ListItem;
import com.zalravo.blackbox.util.ValueUtils;

import java.util.List;

/**
 * Rows of a ListPopup: text, optional value, the selected row highlighted and checked rows greyed
 * out.
 */
public class OptionAdapter extends BaseAdapter {

    private final Context context;
    private final List<ListItem> items;
    private int selectedIndex;

    public OptionAdapter(Context context, List<ListItem> items, int selectedIndex) {
        this.context = context;
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ListItem getItem(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The caller refreshes the list with notifyDataSetChanged.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_focus, parent, false);
        }
        ListItem item = items.get(position);
        TextView text = (TextView) convertView.findViewById(R.id.item_text);
        TextView value = (TextView) convertView.findViewById(R.id.item_value);
        View row = convertView.findViewById(R.id.layout_item);

        text.setText(item.getText());
        if (ValueUtils.isEmpty(item.getValue())) {
            value.setVisibility(View.GONE);
        } else {
            value.setVisibility(View.VISIBLE);
            value.setText(item.getValue());
        }

        // Recycled rows are bound again completely, so no highlight or grey is left over.
        if (position == selectedIndex) {
            row.setBackgroundColor(context.getResources().getColor(R.color.option_selected));
        } else {
            row.setBackgroundResource(R.drawable.selector_list_row);
        }
        int color = context.getResources().getColor(item.isChecked() ? R.color.icon_color_gray : android.R.color.white);
        text.setTextColor(color);
        value.setTextColor(color);
        return convertView;
    }
}
