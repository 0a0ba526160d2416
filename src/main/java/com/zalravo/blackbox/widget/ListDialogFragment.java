/*
 * Shows a titled list of strings as an AlertDialog and reports the picked string to a listener.
 * newInstance stores the title and the array in the arguments bundle, which onCreateDialog reads
 * back, so the fragment has to be made through newInstance. The listener field is static, so every
 * instance reports to whichever listener was set last.
 */
package com.zalravo.blackbox.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ListDialogFragment extends DialogFragment {
    private static ItemSelectListener listener;

    public static ListDialogFragment newInstance(String title, String[] list) {
        ListDialogFragment fragment = new ListDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putStringArray("list", list);
        fragment.setArguments(bundle);

        return fragment;
    }

    public void setItemSelectListener(ItemSelectListener placeItemSelectListener) {
        listener = placeItemSelectListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = this.getArguments().getString("title");
        final String[] items = this.getArguments().getStringArray("list");

        // The builder's setCancelable has no effect here: the DialogFragment stays cancelable, so
        // back presses and outside taps close it without a choice.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
        .setTitle(title)
        .setCancelable(false)
        .setItems(items, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // which indexes the same array given to setItems, so items[which] is the tapped
                // string; the listener runs before the dialog closes.
                listener.onItemSelected(items[which]);
                getDialog().dismiss();
                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface ItemSelectListener {
        void onItemSelected(String value);
    }
}
