/*
 * Holds one row of a drop-down list: a display title, an optional value and a mask flag. toString
 * returns the title, and the static getItems helpers turn parallel string lists into rows.
 */
package com.zalravo.blackbox.recode.setting;

import java.util.ArrayList;
import java.util.List;

public class DropDownListItem {
	private String title;
	private String value;
	private boolean isMask;

	public DropDownListItem(String title, String value) {
		super();
		this.title = title;
		this.value = value;
	}

	@Override
	public String toString() {
		return title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * Pairs titles and values by position; null if either list is null. Values beyond the titles
	 * are ignored, and fewer values than titles makes values.get throw.
	 */
	public static List<DropDownListItem> getItems(List<String> titles, List<String> values) {
		if (titles == null || values == null) {
			return null;
		}
		
		List<DropDownListItem> items = new ArrayList<DropDownListItem>();
		int i=0;
		for (String title : titles) {
			DropDownListItem item = new DropDownListItem(title, values.get(i++));
			items.add(item);
		}
		
		return items;
	}
	
	/**
	 * Every row built here has a null value.
	 */
	public static List<DropDownListItem> getItems(List<String> titles) {
		if (titles == null ) {
			return null;
		}
		
		List<DropDownListItem> items = new ArrayList<DropDownListItem>();
		for (String title : titles) {
			DropDownListItem item = new DropDownListItem(title, null);
			items.add(item);
		}
		
		return items;
	}

	public boolean isMask() {
		return isMask;
	}

	public void setMask(boolean mask) {
		isMask = mask;
	}
}
