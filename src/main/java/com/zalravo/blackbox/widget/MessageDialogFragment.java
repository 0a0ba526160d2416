/*
 * Shows a message in a dialog with no title and a transparent window, built from the dlg_message
 * layout. newInstance puts the text in the arguments. onCreateDialog builds the dialog once and
 * keeps it in a field that getDialog returns. onDestroy clears that field, so a later creation
 * builds the dialog afresh.
 */
package com.zalravo.blackbox.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalravo.blackbox.R;

public class MessageDialogFragment extends DialogFragment {

    private Dialog dialog;

    public static MessageDialogFragment newInstance(String message) {
        MessageDialogFragment fragment = new MessageDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        fragment.setArguments(bundle);

        return fragment;
    }

    public MessageDialogFragment() {

    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A dialog kept from an earlier call is dismissed and the same object is returned, not
        // rebuilt, so the message and settings from its first build stay.
        if (dialog != null) {
            dialog.dismiss();
        } else {
            String message = this.getArguments().getString("message");

            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dlg_message);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView textView = (TextView) dialog.findViewById(R.id.dlg_txt_message);
            textView.setText(message);

            // This is set on the fragment, so back presses and outside taps do not close the
            // message; it has to be dismissed from code.
            this.setCancelable(false);
        }

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dialog = null;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment under the given tag through the transaction from beginTransaction(), without a
        // container view, then commits that transaction allowing state loss.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
}
