/*
 * Plain holder for a linked video account's state: a channel id, a playlist id, an account name
 * and two flags, each read and written through its own getter and setter with no checks.
 */
package com.zalravo.blackbox.video.youtube;

public class AuthInfo {
    /**
     * Starts as null like the other string fields, and the two booleans start false, so a new
     * instance reads as not linked with the live streaming service off.
     */
    String channelId = null;
    boolean isLinked;
    String playListId;
    String accountName;

    boolean isEnableLiveStreamingService;

    public AuthInfo() {
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public boolean isLinked() {
        return isLinked;
    }

    public void setLinked(boolean linked) {
        isLinked = linked;
    }

    public String getPlayListId() {
        return playListId;
    }

    public void setPlayListId(String playListId) {
        this.playListId = playListId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public boolean isEnableLiveStreamingService() {
        return isEnableLiveStreamingService;
    }

    public void setEnableLiveStreamingService(boolean enableLiveStreamingService) {
        isEnableLiveStreamingService = enableLiveStreamingService;
    }
}
