/*
 * Shows a titled popup list of camera values, using the same layout and adapter as the settings
 * window, with its list height chosen from a rotation angle. The constructor builds the list and
 * then calls setOrientation, which stores the angle and resizes the list: 90 and 270 take the
 * portrait height, and any other value takes the landscape height. show centres the window below
 * an anchor view unless nonzero coordinates are given. Item edits pass straight to the adapter.
 */
package com.zalravo.blackbox.recode.setting;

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
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.common.core.PopupWindows;
import com.zalravo.blackbox.recode.CameraParamListAdapter;

import java.util.List;

public class CameraZoomWindow extends PopupWindows {

	private final YWMLog logger = new YWMLog(CameraZoomWindow.class);
	
	private ListView	listView;
	private CameraParamListAdapter adapter;
	private LinearLayout rootView;
	/**
	 * Passed to showAtLocation by show; 0 by default.
	 */
	private int gravity = 0;
	private Context context;
	
	/**
	 * Rotation in degrees; only 90 and 270 are treated as portrait.
	 */
	private int mOrientation; 
	
	public CameraZoomWindow(Context context, List<DropDownListItem> items, int selectedIdx, int textResIdTitle, int orientation) {
		super(context);
		
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (LinearLayout) inflater.inflate(R.layout.camera_setting_list, null);

		TextView title = (TextView) rootView.findViewById(R.id.text_title);
		title.setText(AndroidUtil.getString(context, textResIdTitle));
		
		listView = (ListView) rootView.findViewById(R.id.list_view);

		adapter = new CameraParamListAdapter(context, items, selectedIdx);
		listView.setAdapter(adapter);
		listView.setSelection(selectedIdx);

		setBackgroundDrawable(context.getResources().getDrawable(
				android.R.drawable.editbox_dropdown_dark_frame));
		setContentView(rootView);
		
		// Runs after rootView and listView exist, so the first resize is applied at construction.
		setOrientation(orientation);
		
	}
	
	/**
	 * Builds the window through the main constructor, then attaches the click listener to its
	 * list.
	 */
	public CameraZoomWindow(Context context, List<DropDownListItem> items, AdapterView.OnItemClickListener onItemClickListener, int selectedIdx, int textResIdTitle, int orientation) {
		this(context, items, selectedIdx, textResIdTitle, orientation);
		setOnItemClickListener(onItemClickListener);
		
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		listView.setOnItemClickListener(onItemClickListener);
	}

	public void show(View v, int xPos, int yPos) {
		preShow(-1);

		int[] location = new int[2];
		v.getLocationOnScreen(location);
		Rect anchor_rect = new Rect(location[0], location[1], location[0]
				+ v.getWidth(), location[1] + v.getHeight());

		int width = v.getContext().getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_width);
		int padding = v.getContext().getResources().getDimensionPixelSize(R.dimen.camera_setting_layer_padding);
		
		int mXPos;
		// An x of 0 means "compute". Example: anchor right 300, width 100, popup 200 gives 300 -
		// 50 - 100 = 150, centred on the anchor centre 250.
		if (xPos == 0) {
			mXPos = anchor_rect.right - v.getWidth() / 2 - width / 2;
		} else {
			mXPos = xPos;
		}
		
		int mYPos;
		if (yPos == 0) {
			// A y of 0 places the popup just under the anchor, separated by the layer padding.
			mYPos = anchor_rect.bottom + padding;
		} else {
			mYPos = yPos;
		}
		
		mWindow.showAtLocation(v, gravity, mXPos, mYPos);
	}
	
	/**
	 * Gives the screen point at this popup's right edge, halfway down, for placing a follow-up
	 * popup.
	 */
	public Point getNextAnchorPosition() {
		Point point = new Point();
		
		int[] location = new int[2];
		mWindow.getContentView().getLocationOnScreen(location);
		
		point.x = location[0] + mWindow.getContentView().getWidth();
		point.y = location[1] + mWindow.getContentView().getHeight() / 2;

		return point;
	}

	public void setValue(int idx, String value) {
		adapter.setValue(idx, value);
	}

	public void setItems(List<DropDownListItem> items) {
		// setItems alone checks the adapter and refreshes the list; the other item methods forward
		// without a refresh here.
		if (adapter != null) {
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
	}

	public void removeItem(int idx) {
		adapter.removeItem(idx);
	}
	
	public void addItem(DropDownListItem item, int idx) {
		adapter.addItem(item, idx);
	}

	public void setMask(int idx, boolean mask) {
		adapter.setMask(idx, mask);
	}

	public void setValueVisible(int visible) {
		adapter.setValueVisible(visible);
	}
	
	public void resizeListView() {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Only the list height changes; the width keeps the layout's value.
		switch (mOrientation) {
		case 90:
		case 270:
			params.height = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_height_portait);
			break;
		case 0:
		case 180:
		default:
			params.height = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_height);
			break;
		}
		
		listView.setLayoutParams(params);
	}
	
	public int getGravity() {
		return gravity;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}
	
	/**
	 * Can be called again after a rotation to resize the list for the new angle.
	 */
	public void setOrientation(int orientation) {
		mOrientation = orientation;
		if (rootView != null) {
			resizeListView();
			rootView.setOrientation(LinearLayout.VERTICAL);
		}
	}
}
