/*
 * Abstract BaseActivity whose subclasses report a count through getCount.
 */
package com.zalravo.blackbox.support;

public abstract class CountingActivity extends BaseActivity {


	public abstract int getCount();
}
