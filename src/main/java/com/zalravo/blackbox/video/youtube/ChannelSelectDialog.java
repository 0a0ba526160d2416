package com.zalravo.blackbox.video.youtube;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Lets the user pick one of the account's YouTube channels. The choice goes back to the target
 * fragment's onActivityResult with RESULT_OK and the channel id in "EXTRA_CHANNEL_ID".
 */
public class ChannelSelectDialog extends DialogFragment {

    public static ChannelSelectDialog newInstance(String title, ArrayList<ChannelItem> items, int checkedItem) {
        ChannelSelectDialog dialog = new ChannelSelectDialog();

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putSerializable("items", items);
        bundle.putInt("checked", checkedItem);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        final ArrayList<ChannelItem> items = (ArrayList<ChannelItem>) getArguments().getSerializable("items");
        // -1 shows the list with nothing checked.
        int checkedItem = getArguments().getInt("checked", -1);

        String[] labels = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            labels[i] = items.get(i).label;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setSingleChoiceItems(labels, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        sendResult(items.get(which).id);
                        dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    private void sendResult(String channelId) {
        Fragment target = getTargetFragment();
        if (target == null) {
            return;
        }

        Intent data = new Intent();
        data.putExtra("EXTRA_CHANNEL_ID", channelId);
        target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
    }

    /**
     * One channel of the list: its id, which is returned, and the label shown for it.
     */
    public static class ChannelItem implements Serializable {
        final String id;
        final String label;

        public ChannelItem(String id, String label) {
            this.id = id;
            this.label = label;
        }
    }
}
