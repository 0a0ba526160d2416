/*
 * Holds items in a list for a BaseAdapter whose subclass supplies the count, and passes change
 * notices on to an optional second adapter set through g. A null list given to the constructor
 * becomes an empty ArrayList, so items is never null. d and e change the list and then notify. f
 * hands out the same list object, so edits made through it need a manual notify.
 */
package com.nhaarman.listviewanimations;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class a_2 extends BaseAdapter {

    private final List items;
    private BaseAdapter delegateAdapter;

    protected a_2(List list) {
        if (list == null) {
            list = new ArrayList();
        }

        this.items = list;
    }

    @Override
    public abstract int getCount();

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids follow positions, not items.
        return i;
    }

    public boolean d(Collection collection, boolean flag) {
        boolean flag1 = items.addAll(collection);
        if (flag) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
        return flag1;
    }

    public void e() {
        items.clear();
        notifyDataSetChanged();
    }

    public List f() {
        return items;
    }

    @Override
    public void notifyDataSetChanged() {
        if (delegateAdapter != null) {
            delegateAdapter.notifyDataSetChanged();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        if (delegateAdapter != null) {
            delegateAdapter.notifyDataSetChanged();
        }
        super.notifyDataSetInvalidated();
    }

    public void g(BaseAdapter baseadapter) {
        delegateAdapter = baseadapter;
    }
}
