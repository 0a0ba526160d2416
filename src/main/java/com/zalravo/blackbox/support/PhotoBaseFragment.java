/*
 * Abstract fragment base for photo lists that declares edit-mode, refresh and delete operations
 * for subclasses and adds nothing to BaseFragment's creation.
 */
package com.zalravo.blackbox.support;

import android.os.Bundle;

import com.zalravo.blackbox.util.Logger;

public abstract class PhotoBaseFragment extends BaseFragment {

    private final Logger logger = new Logger(PhotoBaseFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    abstract public void setEditMode(int mode);

    abstract public void refresh();

    abstract public void deleteSelected();

    abstract public void deleteAll();
}
