package com.zalravo.blackbox.history;

/**
 * One day's header in the video list: the day's first start time, the position of its first item,
 * a title (day of week), a subtitle (the date) and how many items the day holds.
 */
public class SectionHeader {

    private final long time;
    private final int position;
    private final String title;
    private final String subtitle;
    private int itemCount;

    public SectionHeader(long time, int position, String title, String subtitle) {
        this.time = time;
        this.position = position;
        this.title = title;
        this.subtitle = subtitle;
    }

    public void addItemCount(int count) {
        itemCount += count;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getItemCount() {
        return itemCount;
    }
}
