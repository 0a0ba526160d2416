/*
 * Builds and shows the options popup for one video row: a visibility submenu whose radio items,
 * icon and title mirror the video's current privacy status, plus share and clear entries. Each row
 * gets its own instance holding the fragment and the VideoItem. The menu's clicks go to a
 * VideoOptionsMenuListener, which reads both fields back to act on that same item. The popup is
 * rebuilt from the current status on every click, so a status saved by a finished update shows the
 * next time it opens.
 */
package com.zalravo.blackbox.video;

import android.view.SubMenu;
import android.view.View;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.widget.PopupMenuWrapper;

import shared.youtube.api.core.util.VideoItem;

class VideoOptionsClickListener implements View.OnClickListener {
    /**
     * Both fields are package-visible because VideoOptionsMenuListener reads them directly to
     * reach the fragment and the video.
     */
    final YoutubeVideoFragment fragment;
    final VideoItem video;

    VideoOptionsClickListener(YoutubeVideoFragment fragment, VideoItem video) {
        this.fragment = fragment;
        this.video = video;
    }

    @Override
    public void onClick(View view) {
        PopupMenuWrapper menu = new PopupMenuWrapper(fragment.getActivity(), view);

        // The submenu is added with order 0, so it sits above share (order 1) and clear (order 2).
        SubMenu insertMenu = menu.getMenu().addSubMenu(0, R.id.action_more_options,
                0, AppUtils.getLocalizedString(fragment.getActivity(), R.string.yoo_label_visibility));

        // Insertion order fixes the indices used below: getItem(0) is public, getItem(1) is
        // private and getItem(2) is unlisted.
        insertMenu.add(R.id.group_movie_visibility,
                R.id.action_set_public, 0,
                AppUtils.getLocalizedString(fragment.getActivity(), R.string.yoo_label_visibility_public));
        insertMenu.add(R.id.group_movie_visibility,
                R.id.action_set_private, 1,
                AppUtils.getLocalizedString(fragment.getActivity(), R.string.yoo_label_visibility_private));
        insertMenu.add(R.id.group_movie_visibility,
                R.id.action_set_unlisted, 2,
                AppUtils.getLocalizedString(fragment.getActivity(), R.string.yoo_label_visibility_unlisted));

        // Only the exact strings "private" and "public" are matched; any other value, including
        // null, falls to the unlisted branch.
        if ("private".equals(video.getVideo().getStatus().getPrivacyStatus())) {
            insertMenu.getItem(0).setChecked(false);
            insertMenu.getItem(1).setChecked(true);
            insertMenu.getItem(2).setChecked(false);

            insertMenu.setIcon(R.drawable.ic_lock_white_24dp);

            // getItem() with no index returns the submenu's own entry in the parent menu, so its
            // title shows the current status, such as Private, instead of the generic visibility
            // label.
            insertMenu.getItem().setTitle(
                    AppUtils.getLocalizedString(fragment.getActivity(), R.string.yoo_label_visibility_private));
        } else if ("public".equals(video.getVideo().getStatus().getPrivacyStatus())) {
            insertMenu.getItem(0).setChecked(true);
            insertMenu.getItem(1).setChecked(false);
            insertMenu.getItem(2).setChecked(false);

            insertMenu.setIcon(R.drawable.ic_lock_open_white_24dp);

            insertMenu.getItem().setTitle(
                    AppUtils.getLocalizedString(fragment.getActivity(), R.string.yoo_label_visibility_public));
        } else {
            insertMenu.getItem(0).setChecked(false);
            insertMenu.getItem(1).setChecked(false);
            insertMenu.getItem(2).setChecked(true);

            insertMenu.setIcon(R.drawable.ic_https_white_24dp);

            insertMenu.getItem().setTitle(
                    AppUtils.getLocalizedString(fragment.getActivity(), R.string.yoo_label_visibility_unlisted));
        }

        // Marking the group checkable and exclusive makes the three items act as radio buttons, so
        // checking one unchecks the others.
        insertMenu.setGroupCheckable(R.id.group_movie_visibility, true, true);
        insertMenu.setHeaderTitle(AppUtils.getLocalizedString(fragment.getActivity(), R.string.yoo_label_entire_options));

        menu.getMenu().add(1001, R.id.action_share, 1,
                AppUtils.getLocalizedString(fragment.getActivity(), R.string.ym_label_share))
                .setIcon(R.drawable.ic_share_white_24dp);

        menu.getMenu().add(1002, R.id.action_clear_youtube_status, 2,
                AppUtils.getLocalizedString(fragment.getActivity(), R.string.yoo_label_clear_video_status))
                .setIcon(R.drawable.ic_clear_all_white_24dp);

        // The listener is given this instance so that it can reach the fragment and the video.
        menu.setOnMenuItemClickListener(new VideoOptionsMenuListener(this));

        menu.show2();
    }
}
