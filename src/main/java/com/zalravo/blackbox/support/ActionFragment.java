/*
 * Abstract BaseFragment whose subclasses must handle an item chosen by position, a primary action
 * and a secondary action.
 */
package com.zalravo.blackbox.support;

import android.os.Bundle;

import com.zalravo.blackbox.util.Logger;

public abstract class ActionFragment extends BaseFragment {
	
	private Logger logger = new Logger(ActionFragment.class);

	public abstract void onItemSelected(int position);

	public abstract void onPrimaryAction();

	public abstract void onSecondaryAction();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
}
