package com.zalravo.blackbox.gallery;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.support.ActionFragment;
import com.zalravo.blackbox.support.BaseActivity;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;

/**
 * The photo screen: hosts the album list (GalleryFragment). The delete item switches the list to
 * selection mode (mode 2) in an action mode that offers "delete selected" and "delete all"; closing
 * the action mode returns to open-on-tap mode (mode 1).
 */
public class PhotoListActivity extends BaseActivity {

    private static final int MODE_OPEN = 1;
    private static final int MODE_SELECT = 2;

    private final Logger logger = new Logger(PhotoListActivity.class);

    private ActionFragment fragment;
    private ActionMode actionMode;

    /**
     * The fragment shown in the content area.
     */
    protected ActionFragment createFragment() {
        return GalleryFragment.newInstance();
    }

    /**
     * Fills the content area; a fragment restored with the activity is reused.
     */
    protected void setupContent() {
        FragmentManager fm = getSupportFragmentManager();
        fragment = (ActionFragment) fm.findFragmentById(R.id.photo_content);
        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction().replace(R.id.photo_content, fragment).commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(AppUtils.getLocalizedString(getContext(), R.string.photo_list_title));

        setupContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (fragment != null) {
            MenuItem item = menu.add(0, R.id.photo_menu_select_delete, 0,
                    AppUtils.getLocalizedString(getContext(), R.string.photo_menu_delete));
            item.setIcon(R.drawable.ic_action_discard);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.photo_menu_select_delete:
                if (fragment != null) {
                    // Selection mode is set before the action mode offers the delete actions.
                    fragment.onItemSelected(MODE_SELECT);
                    actionMode = startSupportActionMode(new ActionModeCallback());
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private final class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuItem item = menu.add(0, R.id.photo_menu_delete_selected, 0,
                    AppUtils.getLocalizedString(getContext(), R.string.photo_menu_delete_selected));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

            item = menu.add(0, R.id.photo_menu_delete_all, 0,
                    AppUtils.getLocalizedString(getContext(), R.string.photo_menu_delete_all));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.photo_menu_delete_selected:
                    fragment.onSecondaryAction();
                    return true;

                case R.id.photo_menu_delete_all:
                    fragment.onPrimaryAction();
                    return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            if (fragment != null) {
                fragment.onItemSelected(MODE_OPEN);
            }
        }
    }
}
