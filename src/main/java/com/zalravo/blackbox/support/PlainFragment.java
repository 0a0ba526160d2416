/*
 * Concrete BaseFragment with no behavior of its own beyond a no-argument constructor.
 */
package com.zalravo.blackbox.support;

public class PlainFragment extends BaseFragment {

	public PlainFragment() {
	}

}
