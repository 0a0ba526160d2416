/*
 * Keeps a list of VideoSize entries that failed, stored as one Gson JSON string under a single key
 * in the "BLACKBOX_CONFIG" SharedPreferences. Each operation reads the whole list, changes it in
 * memory and writes it all back with commit. Entries match through VideoSize.compare rather than
 * equals. A missing key reads back as a null list, which every method treats as empty.
 */
package com.zalravo.blackbox.recode;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.vo.media.VideoSize;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @Basic usage
 * RecorderErrorManager recorderErrorManager;
 *
 * // Instantiate an object by context.
 * recorderErrorManager = new RecorderErrorManager(context);
 *
 * // Use this to put VideoSize to manager.
 * recorderErrorManager.putVideoError(VideoSize);
 *
 * // Use this to remove VideoSize from manager.
 * recorderErrorManager.removeError(VideoSize);
 *
 * // Use this to check if VideoSize already in manager.
 * if(recorderErrorManager.isExistError(VideoSize)) {
 *
 * }
 *
 * // Check if fatal notification checked.
 * if(recorderErrorManager.isNotifyOnError(VideoSize)) {
 * }
 *
 * // Call this to notify that notification is done.
 * recorderErrorManager.putNotifyOnError(VideoSize);
 *
 * // Call this to remove all VideoSize objects from manager.
 * recorderErrorManager.removeAllError();
 *
 * // Call this to see the list of errored sizes.
 * recorderErrorManager.getVideoErrorList();
 */
public class RecorderErrorManager {

    private static final Logger logger = new Logger(RecorderErrorManager.class);
    private Context context;
    private final String PREF_VIDEO_ERROR_RESOLUTION = "PREF_VIDEO_ERROR_RESOLUTION";

    public RecorderErrorManager(Context context) {
        this.context = context;
    }

    public List<VideoSize> getVideoErrorList() {

        if(context == null) {

            // A null context returns null, the same result as when nothing is stored.
            return null;
        }

        SharedPreferences sp = context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE);
        // null when nothing was ever stored, or after removeAllError or clear, since putString
        // with null removes the key.
        String jsonResolutionList = sp.getString(PREF_VIDEO_ERROR_RESOLUTION, null);

        List<VideoSize> videoErrorList = null;

        if(jsonResolutionList != null) {
            Type listType = new TypeToken<List<VideoSize>>(){}.getType();
            videoErrorList = new Gson().fromJson(jsonResolutionList, listType);
        }

        return videoErrorList;
    }

    public void removeAllError() {
        SharedPreferences sp = context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE);
        // Same effect as clear: the key is removed, so later reads return null.
        sp.edit().putString(PREF_VIDEO_ERROR_RESOLUTION, null).commit();
    }

    public void removeError(VideoSize video) {

        if(context == null || video == null) {
            return;
        }

        List<VideoSize> videoErrorList;

        videoErrorList = getVideoErrorList();

        if(videoErrorList == null) {
            return;
        }

        // Walks backwards so that removing index i doesn't shift entries not yet visited; every
        // matching entry is removed, not only the first.
        for(int i = videoErrorList.size() - 1; i >= 0; i--) {

            VideoSize old = videoErrorList.get(i);
            if(old != null) {

                if(video.compare(old)) {
                    logger.error(old.getString() + " removed from RecorderErrorManager");
                    videoErrorList.remove(i);
                }
            }
        }

        // Rewrites the list even when nothing matched; an emptied list is stored as "[]" rather
        // than removed.
        addVideoErrorList(videoErrorList);
    }

    public boolean isExistError(VideoSize video) {

        boolean contains = false;

        if(context == null || video == null) {

            return contains;
        }

        List<VideoSize> videoErrorList;

        videoErrorList = getVideoErrorList();

        if(videoErrorList == null) {

            return contains;
        }

        for(VideoSize old : videoErrorList) {

            if(old != null) {
                // Returns true on the first entry that compares equal; null entries are skipped.
                contains = video.compare(old);

                if(contains) {

                    return contains;
                }
            }
        }

        return contains;
    }

    public void putVideoError(VideoSize video) {

        if(context == null) {

            return;
        }

        // Rejects a size already listed, so each size is stored once and keeps its existing
        // notified flag.
        if(isExistError(video)) {
            return;
        }

        List<VideoSize> videoErrorList;

        videoErrorList = getVideoErrorList();

        if(videoErrorList == null) {

            videoErrorList = new ArrayList<VideoSize>();
        }

        videoErrorList.add(video);

        addVideoErrorList(videoErrorList);
    }

    public boolean isNotifyOnError(VideoSize video) {

        if(context == null) {

            return false;
        }

        List<VideoSize> videoErrorList;

        videoErrorList = getVideoErrorList();

        if(videoErrorList == null) {

            return false;
        }

        for(VideoSize old : videoErrorList) {

            // Unlike isExistError, video isn't null-checked here, so it must be non-null.
            if(video.compare(old)) {

                // Reports the notified flag of the first match; an unlisted size gives false.
                return old.isAlertNotified();
            }
        }

        return false;
    }

    public void putNotifyOnError(VideoSize video) {

        if(context == null) {

            return;
        }

        List<VideoSize> videoErrorList;

        videoErrorList = getVideoErrorList();

        if(videoErrorList == null) {
            return;
        }

        for(int i = 0; i < videoErrorList.size(); i++) {
            // Flags only the first matching entry; with no match, the list is written back
            // unchanged.
            if(video.compare(videoErrorList.get(i))) {
                videoErrorList.get(i).setAlertNotified(true);
                break;
            }
        }

        addVideoErrorList(videoErrorList);
    }

    private void addVideoErrorList(List<VideoSize> list) {

        String json = new Gson().toJson(list);
        SharedPreferences sp = context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE);
        // commit writes synchronously; its success result is ignored.
        sp.edit().putString(PREF_VIDEO_ERROR_RESOLUTION, json).commit();
    }

    public void clear() {

        SharedPreferences sp = context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE);
        sp.edit().putString(PREF_VIDEO_ERROR_RESOLUTION, null).commit();
    }
}
