package com.zalravo.blackbox.recode.popup;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a ListPopup: the text shown, an optional key (the stored value the text stands for),
 * an optional value shown on the right, and a checked flag that greys the row out.
 */
public class ListItem {

    private final String text;
    private final String key;
    private String value;
    private boolean checked;

    public ListItem(String text, String key) {
        this.text = text;
        this.key = key;
    }

    /**
     * Rows whose key is their own text.
     */
    public static List<ListItem> fromStrings(List<String> texts) {
        List<ListItem> items = new ArrayList<ListItem>();
        if (texts != null) {
            for (String text : texts) {
                items.add(new ListItem(text, text));
            }
        }
        return items;
    }

    /**
     * Rows with the text at each index of texts and the key at the same index of keys.
     */
    public static List<ListItem> fromStringPairs(List<String> texts, List<String> keys) {
        List<ListItem> items = new ArrayList<ListItem>();
        if (texts != null) {
            for (int i = 0; i < texts.size(); i++) {
                String key = keys != null && i < keys.size() ? keys.get(i) : texts.get(i);
                items.add(new ListItem(texts.get(i), key));
            }
        }
        return items;
    }

    public String getText() {
        return text;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
