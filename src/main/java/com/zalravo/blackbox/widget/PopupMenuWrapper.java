/*
 * Pops up an appcompat menu anchored to a view, with icons forced on. Callers fill the menu from
 * getMenu, set an item listener, then call show2. The wrapper registers itself as both the menu
 * callback and the popup presenter callback, so item choices and submenu opens come back through
 * it.
 */
package com.zalravo.blackbox.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.view.menu.MenuPresenter;

public class PopupMenuWrapper implements MenuBuilder.Callback, MenuPresenter.Callback {

    private Context context;
    private MenuBuilder menu;
    private MenuPopupHelper popupHelper;
    private View anchorView;
    private MenuCloseListener closeListener;
    private MenuItemClickListener itemClickListener;

    public PopupMenuWrapper(Context context, View view) {
        this.context = context;

        menu = new MenuBuilder(context);
        menu.setCallback(this);

        this.anchorView = view;
        popupHelper = new MenuPopupHelper(context, menu, view);
        popupHelper.setPresenterCallback(this);
        popupHelper.setForceShowIcon(true);
    }

    public Menu getMenu() {
        return menu;
    }

    public void setOnMenuItemClickListener(MenuItemClickListener listener2) {
        itemClickListener = listener2;
    }

    public void show2() {
        popupHelper.show();
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        if (closeListener != null) {
            closeListener.onMenuClosed(this);
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {

		if (itemClickListener != null) {
			// The listener's result says whether the choice was handled; with no listener the
			// selection is reported as unhandled.
			return itemClickListener.onMenuItemClick(item);
		}
        return false;
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {

    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        // A null submenu returns false. A submenu with visible items opens in its own popup on the
        // same anchor, without forced icons. An empty one still returns true and shows nothing.
        if (subMenu == null) {
            return false;
        }

        if (subMenu.hasVisibleItems()) {
            MenuPopupHelper popupHelper2 = new MenuPopupHelper(context, subMenu, anchorView);
            popupHelper2.show();
            return true;
        } else {
            return true;
        }
    }

    public interface MenuCloseListener {
        void onMenuClosed(PopupMenuWrapper popupMenuWrapper);
    }

    public static interface MenuItemClickListener {
        boolean onMenuItemClick(MenuItem menuItem);
    }
}
