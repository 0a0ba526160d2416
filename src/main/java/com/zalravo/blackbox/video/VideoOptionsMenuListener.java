/*
 * Carries out the option chosen in a video's popup menu. The three visibility items write the new
 * status onto the shared VideoItem and then ask the fragment to push it to YouTube. Share passes a
 * text with the watch link to IntentHelper.shareText, with a localized title. The clear item calls
 * the fragment's clearYoutubeUploadTime, which deletes the video from YouTube and resets the
 * matching local record.
 */
package com.zalravo.blackbox.video;

import android.view.MenuItem;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.IntentHelper;
import com.zalravo.blackbox.widget.PopupMenuWrapper;

class VideoOptionsMenuListener implements PopupMenuWrapper.MenuItemClickListener {
    final VideoOptionsClickListener clickListener;

    VideoOptionsMenuListener(VideoOptionsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // The status must be set on the item before savePrivacyRemote runs, because the update
            // task reads it back through item.getPrivacyStatus().
            case R.id.action_set_private: {
                clickListener.video.setPrivacyStatus("private");
                clickListener.fragment.savePrivacyRemote(clickListener.video);
            }
            break;
            case R.id.action_set_public: {
                clickListener.video.setPrivacyStatus("public");
                clickListener.fragment.savePrivacyRemote(clickListener.video);
            }
            break;
            case R.id.action_set_unlisted: {
                clickListener.video.setPrivacyStatus("unlisted");
                clickListener.fragment.savePrivacyRemote(clickListener.video);
            }
            break;


            case R.id.action_share: {
                // For a video id abc123, the shared text is the localized new-video label, a
                // newline, and then the watch URL ending in v=abc123.
                String shareUrl = "http://www.youtube.com/watch?v=" + clickListener.video.getId();
                String shareText = AppUtils.getLocalizedString(
                        clickListener.fragment.getActivity(), R.string.yoo_label_new_youtube_video)
                        + "\n" + shareUrl;

                IntentHelper.shareText(clickListener.fragment.getActivity(),
                        shareText,
                        AppUtils.getLocalizedString(clickListener.fragment.getActivity(), R.string.ym_label_share));
            }
            break;
            case R.id.action_clear_youtube_status:
                clickListener.fragment.clearYoutubeUploadTime(clickListener.video);
                break;
        }

        // Returns true for every item, including ids not handled above, so any click counts as
        // consumed.
        return true;
    }
}
