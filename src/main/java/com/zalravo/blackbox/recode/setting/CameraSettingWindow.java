/*
 * Shows a popup list of camera settings, with a title above a ListView backed by
 * CameraParamListAdapter. The constructor inflates the layout, fills the adapter and sets the
 * window content. show or showContextMenu then records the anchor views and places the window with
 * showAtLocation, using coordinates worked out from the anchor's on-screen rectangle and the popup
 * dimension resources. Sizes depend on RecordPreferences portrait mode: portrait uses a separate
 * list height, and the update calls swap their width and height arguments. Edits to items are
 * passed straight to the adapter. The anchor fields must be set by a show call before
 * updateContextMenu or the private position helpers run, since they dereference those views.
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
import com.zalravo.blackbox.recode.RecordPreferences;
import com.zalravo.blackbox.recode.service.ServiceUICallbackListener;

import java.util.List;

public class CameraSettingWindow extends PopupWindows {

	private final YWMLog logger = new YWMLog(CameraSettingWindow.class);
	
	private ListView	listView;
	private CameraParamListAdapter adapter;
	private LinearLayout rootView;
	/**
	 * Stored and returned by its accessors; both show paths pass 0 to showAtLocation instead of
	 * this value.
	 */
	private int gravity = 0;
	/**
	 * Stored and returned only; no logic in this class reads it.
	 */
	private boolean isSecondPopup = false;
	private Context context;
	/**
	 * Set by show and showContextMenu; every position helper reads its screen location and size.
	 */
	private View anchor;
	/**
	 * getWindowPosition takes its vertical offset from this view's height.
	 */
	private View anchorBox;

	private int xPos;
	private int yPos;
	private TextView text_title;
	/**
	 * Set true by showContextMenu and never reset here.
	 */
	private boolean isContextMenu = false;
	private ServiceUICallbackListener serviceUICallbackListener;

	public CameraSettingWindow(Context context, List<DropDownListItem> items, int selectedIdx, int textResIdTitle, ServiceUICallbackListener _serviceUICallbackListener) {
		super(context);
		this.context = context;
		this.serviceUICallbackListener = _serviceUICallbackListener;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (LinearLayout) inflater.inflate(R.layout.camera_setting_list, null);

		text_title = (TextView) rootView.findViewById(R.id.text_title);
		text_title.setText(AndroidUtil.getString(context, textResIdTitle));

		listView = (ListView) rootView.findViewById(R.id.list_view);
		
		// The adapter receives the selected index, and setSelection scrolls the list so that row
		// is visible.
		adapter = new CameraParamListAdapter(context, items, selectedIdx);
		listView.setAdapter(adapter);
		listView.setSelection(selectedIdx);

		setBackgroundDrawable(context.getResources().getDrawable(android.R.drawable.editbox_dropdown_dark_frame));
		setContentView(rootView);
	}
	
	public CameraSettingWindow(Context context, List<DropDownListItem> items, AdapterView.OnItemClickListener onItemClickListener, int selectedIdx, int textResIdTitle, ServiceUICallbackListener _serviceUICallbackListener) {
		// Builds the window through the main constructor, then attaches the click listener to its
		// list.
		this(context, items, selectedIdx, textResIdTitle, _serviceUICallbackListener);
		setOnItemClickListener(onItemClickListener);
	}
	
	public boolean isSecondPopup() {
		return isSecondPopup;
	}

	public void setSecondPopup(boolean isSecondPopup) {
		this.isSecondPopup = isSecondPopup;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		listView.setOnItemClickListener(onItemClickListener);
	}

	public void show(View anchorBox, View anchor, int xPos, int yPos) {
		this.anchor = anchor;
		this.anchorBox = anchorBox;

		this.xPos = xPos;
		this.yPos = yPos;
		
		// preShow runs before showAtLocation on both show paths.
		preShow(0);
		
		// Because (0, 0) means "no position", a request for the exact top-left corner is also
		// replaced by the computed position.
		if (xPos == 0 && yPos == 0) { // 위치가 정해지지 않은 경우
			Point point = getWindowPosition();
			// Gravity 0 is Gravity.NO_GRAVITY, so x and y are used as plain offsets.
			mWindow.showAtLocation(anchor, 0, point.x, point.y);
		} else {
			mWindow.showAtLocation(anchor, 0, xPos, yPos);
		}
	}
	
	public void showContextMenu(View anchorBox, View anchor, int xPos, int yPos) {
		this.anchor = anchor;
		this.anchorBox = anchorBox;

		this.isContextMenu = true;
		
		preShow(0);
		
		Point point;
		
		int theme = RecordPreferences.getScreenTheme(mContext);
		// Theme 0 selects the alternate placement; any other theme value uses the standard
		// context-menu position.
		if (theme == 0) {
			point = getContextMenuPositionForWindow8();
		} else {
			point = getContextMenuPosition();
		}
		
		mWindow.showAtLocation(anchor, 0, point.x, point.y);
	}

	public void updateContextMenu() {
		// Always uses the standard placement, even when showContextMenu used the theme-0
		// placement.
		Point point = getContextMenuPosition();

		ViewGroup.LayoutParams params = listView.getLayoutParams();

		// The title's natural height is added to the list height to give the full window height.
		int titleHeight = getTitleBarHeight();

		int width;
		int height;
		if (RecordPreferences.isPortraitMode(context)) {
			width = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_width);
			height = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_height_portait);
		} else {
			width = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_width);
			height = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_height);
		}
		
		// Only the list is resized here; the title keeps its own measured size.
		params.width = width;
		params.height = height;
		listView.setLayoutParams(params);

		// 전체 윈도우 사이즈
		height += titleHeight;

		// -2 is WRAP_CONTENT; the total height goes in the width slot in portrait and the height
		// slot in landscape. Example: a 300 px list plus a 40 px title gives update(x, y, 340, -2,
		// true) in portrait.
		if (isPortraitMode()) {
			mWindow.update(point.x, point.y, height, -2, true);
		} else {
			mWindow.update(point.x, point.y, -2, height, true);
		}
	}
	
	private Point getContextMenuPosition() {
		Point point = new Point();

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchor_rect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

		int titleHeight = getTitleBarHeight();
		getTitleBarWidth();

		int width;
		int height;
		// Portrait centres the popup over the anchor and lifts it above the anchor. Example:
		// anchor left 100, width 80 (centre 140), popup width 200 gives x = 140 - 100 = 40.
		if (isPortraitMode()) {
			width = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_width);
			height = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_height_portait);

			point.x = anchor_rect.centerX()-width/2;
			point.y = anchor_rect.top-height-titleHeight;
		} else {
			width = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_width);
			height = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_height);

			// right minus the anchor width equals the anchor's left edge, so the popup ends where
			// the anchor begins. Example: left 500, width 80, popup 200 gives x = 580 - 200 - 80 =
			// 300.
			point.x = anchor_rect.right-width-anchor.getWidth();
			// Vertically centred on the anchor, then raised by the title height.
			point.y = anchor_rect.centerY() - height/2-titleHeight;
		}

		return point;
	}

	/**
	 * Same anchor rectangle as getContextMenuPosition, but neither branch subtracts the title
	 * height.
	 */
	private Point getContextMenuPositionForWindow8() {
		Point point = new Point();

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchor_rect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

		serviceUICallbackListener.getPreviewSize();

		int width;
		int height;
		if (isPortraitMode()) {
			width = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_width);
			height = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_height_portait);

			// In portrait, x is the anchor centre itself, so the popup starts at the centre
			// instead of being centred on it.
			point.x = anchor_rect.centerX();
			point.y = anchor_rect.top-height;
		} else {
			width = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_width);
			height = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_height);

			point.x = anchor_rect.centerX()-width/2;
			point.y = anchor_rect.top-height;
		}

		return point;
	}
	
	/**
	 * Gives the screen point at the right edge of this popup, one eighth of the way down, for
	 * placing a follow-up popup. Example: content at (40, 200), 200 wide and 320 tall gives (240,
	 * 240).
	 */
	public Point getNextAnchorPosition() {
		Point point = new Point();
		
		int[] location = new int[2];
		mWindow.getContentView().getLocationOnScreen(location);
		
		point.x = location[0] + mWindow.getContentView().getWidth();
		point.y = location[1] + mWindow.getContentView().getHeight() / 8;

		return point;
	}

	public void setValue(int idx, String value) {
		adapter.setValue(idx, value);
	}

	public void setItems(List<DropDownListItem> items) {
		// setItems alone checks the adapter and refreshes the list; the other item methods forward
		// to the adapter without a refresh here.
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
	
	/**
	 * Same resizing as updateContextMenu, but positioned with getWindowPosition, the point show
	 * uses when no coordinates are given.
	 */
	private void updateWindow() {
		Point point = getWindowPosition();
		ViewGroup.LayoutParams params = listView.getLayoutParams();


		int width;
		int height;
		if (isPortraitMode()) {
			width = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_width);
			height = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_height_portait);
		} else {
			width = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_width);
			height = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_height);
		}
		params.width = width;
		params.height = height;

		listView.setLayoutParams(params);

		// 전체 사이즈
		height += getTitleBarHeight();

		if (isPortraitMode()) {
			mWindow.update(point.x, point.y, height, -2, true);
		} else {
			mWindow.update(point.x, point.y, -2, height, true);
		}
	}
	
	public int getGravity() {
		return gravity;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	private Point getWindowPosition() {
		Point point = new Point();

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchor_rect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

		int width = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_width);
		int margin = context.getResources().getDimensionPixelSize(R.dimen.mode_options_margin);

		// left + w - w/2 equals the anchor centre, so the popup is centred on it. Example: left
		// 100, width 80, popup 200 gives 100 + 80 - 40 - 100 = 40.
		point.x = anchor_rect.left + anchor.getWidth() - anchor.getWidth() / 2 - width / 2;
		// y is the anchor box height minus the margin, not a screen coordinate of the anchor.
		point.y = anchorBox.getHeight() - margin;

		return point;
	}

	private int getTitleBarHeight(){
		// UNSPECIFIED specs measure the title at its natural size, whatever the window's size.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		text_title.measure(widthSpec, heightSpec);
		return text_title.getMeasuredHeight();
	}

	private int getTitleBarWidth(){
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		text_title.measure(widthSpec, heightSpec);
		return text_title.getMeasuredWidth();
	}

	private boolean isPortraitMode() {
		return RecordPreferences.isPortraitMode(context);
	}
}
