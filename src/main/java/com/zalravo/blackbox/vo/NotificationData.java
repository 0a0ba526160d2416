/*
 * Snapshot of one notification request, compared with a newer one to decide whether the newer
 * should be sent or dropped as a repeat.
 */
package com.zalravo.blackbox.vo;

public class NotificationData {

    private int currentRecordingTime;
    private String recTimeStr;
    private int msgId;
    private long sendTime;

    public NotificationData(int currentRecordingTime, String recTimeStr, int msgId, long sendTime) {
        this.currentRecordingTime = currentRecordingTime;
        this.recTimeStr = recTimeStr;
        this.msgId = msgId;
        this.sendTime = sendTime;
    }

    public int getCurrentRecordingTime() {
        return currentRecordingTime;
    }

    public int getMsgId() {
        return msgId;
    }

    public String getRecTimeStr() {
        return recTimeStr;
    }

    public long getSendTime() {
        return sendTime;
    }

    /**
     * Returns true when the newer request came at least 750 ms later, otherwise only when
     * recording time, text or message id differ; null texts compare as empty. Example: identical
     * requests at 1000 and 1500 give gap 500 and false, at 1000 and 1800 gap 800 and true. A newer
     * time earlier than this one makes gap negative and falls through to the content check.
     */
    public boolean isAvailableSendNotification(NotificationData newestData) {
        long gap = newestData.getSendTime() - getSendTime();
        if (gap >= 3000 / 4) { // 750ms 이내에 온 동일한 내용의 요청은 무시합니다.
            return true;
        }

        String currentRecTimeStr = recTimeStr;
        if (currentRecTimeStr == null) {
            currentRecTimeStr = "";
        }

        String newestDataRecTimeStr = newestData.getRecTimeStr();
        if (newestDataRecTimeStr == null) {
            newestDataRecTimeStr = "";
        }

        boolean isSameCurrentRecordingTime = currentRecordingTime == newestData.getCurrentRecordingTime();
        boolean isSameRecTimeStr = currentRecTimeStr.equals(newestDataRecTimeStr);
        boolean isSameMsgId = getMsgId() == newestData.getMsgId();
        return !isSameCurrentRecordingTime || !isSameRecTimeStr || !isSameMsgId;
    }

    public void setCurrentRecordingTime(int currentRecordingTime) {
        this.currentRecordingTime = currentRecordingTime;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public void setRecTimeStr(String recTimeStr) {
        this.recTimeStr = recTimeStr;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
}
