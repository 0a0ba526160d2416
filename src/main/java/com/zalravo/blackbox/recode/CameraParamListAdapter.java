/*
 * ListView adapter over DropDownListItem rows that draws each row's title and optional value,
 * highlights one selected position and greys out masked items. Mutators that change single items
 * call notifyDataSetChanged so the list redraws. setItems, setSelectedPosition and setValueVisible
 * don't, so the caller must refresh the list after them. getView recycles row views through a
 * ViewHolder stored in the view's tag.
 */
package com.zalravo.blackbox.recode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.UaTools;
import com.zalravo.blackbox.recode.setting.DropDownListItem;

import java.util.ArrayList;
import java.util.List;

public class CameraParamListAdapter extends BaseAdapter {

    /**
     * The constructor replaces this initial list. If the list is null, getCount returns 0 and
     * every mutator does nothing, so getView is never asked for a row.
     */
    private List<DropDownListItem> items = new ArrayList<DropDownListItem>();

    private Context context;
    /**
     * Reassigned on every getView call, so between calls it holds only the last row drawn.
     */
    ViewHolder holder;
    private int selectedPosition;
    /**
     * Applied only to rows that have a value, so INVISIBLE or GONE hides values across the whole
     * list while rows without a value stay hidden.
     */
    private int valueVisibility = View.VISIBLE; // List item default value visibility

    public CameraParamListAdapter(Context context, List<DropDownListItem> items, int selectedPosition) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public DropDownListItem getItem(int position) {
        return (items == null) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are added or removed.
        return (items == null) ? 0 : position;
    }

    /**
     * position must lie in 0..size, or List.add throws IndexOutOfBoundsException.
     */
    public void addItem(DropDownListItem item, int position) {
        if(items != null) {
            items.add(position, item);
            notifyDataSetChanged();
        }
    }

    public void removeItem(int position) {
        if(items != null) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    public void setMask(int position, boolean mask) {
        if(items != null) {
            items.get(position).setMask(mask);
            notifyDataSetChanged();
        }
    }

    /**
     * No notifyDataSetChanged here, so the list keeps showing old rows until something else
     * triggers a redraw.
     */
    public void setItems(List<DropDownListItem> viewPropertyItems) {
        items =viewPropertyItems;

    }

    public void setValue(int position, String value){
        if(items != null) {
            items.get(position).setValue(value);
            notifyDataSetChanged();
        }
    }

    public void setValueVisible(int visibility) {
        valueVisibility = visibility;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final DropDownListItem vo = items.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_focus, null);
            holder = new ViewHolder();
            holder.item_text = (TextView) convertView.findViewById(R.id.item_text);
            holder.item_value = (TextView) convertView.findViewById(R.id.item_value);
            holder.layout_item = (LinearLayout) convertView.findViewById(R.id.layout_item);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        holder.item_text.setText(vo.getTitle());

        // An empty or null value, as judged by UaTools.isNull, hides the value text entirely.
        if (UaTools.isNull(vo.getValue())) {
            holder.item_value.setVisibility(View.GONE);
        } else {
            holder.item_value.setVisibility(View.VISIBLE);
            holder.item_value.setText(vo.getValue());
        }

        if (selectedPosition == position) {

            // The selected row gets a solid blue fill. Other rows get the selector drawable, so
            // their pressed state still shows.
            holder.layout_item.setBackgroundColor(context.getResources().getColor(R.color.btn_blue));

        } else {

            holder.layout_item.setBackgroundResource(R.drawable.selector_list_row);
        }

        //마스크 여부에 따른 글자색 세팅
        if (vo.isMask()) {
            // Masked rows draw both title and value in gray; unmasked rows use white titles and
            // aqua values.
            holder.item_value.setTextColor(context.getResources().getColor(R.color.gray));
            holder.item_text.setTextColor(context.getResources().getColor(R.color.gray));
        } else {
            holder.item_value.setTextColor(context.getResources().getColor(R.color.Aqua));
            holder.item_text.setTextColor(context.getResources().getColor(R.color.white));
        }

        // Applied last to rows with a value, so it overrides the show choice made above.
        if (!UaTools.isNull(vo.getValue())) {
            holder.item_value.setVisibility(valueVisibility);
        }

        return convertView;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Doesn't redraw; call notifyDataSetChanged afterwards to move the highlight.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    private class ViewHolder {
        private TextView item_text;
        private TextView item_value;
        private LinearLayout layout_item;
    }

}
