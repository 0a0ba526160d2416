/*
 * Holds the outcome of a load as a value, a general exception or a LoadException; only the field
 * passed to the chosen constructor is set, and the other two stay null.
 */
package com.zalravo.blackbox.net;

import com.zalravo.blackbox.util.error.LoadException;

public class Result<T> {
	
	private T value = null;
	
	private Exception exception = null;
	private LoadException error = null;
	
	public Result(LoadException error) {
		this.error = error;
	}
	
	public Result(Exception exception) {
		this.exception = exception;
	}
	
	public Result(T value) {
		this.value = value;
	}
	
	public boolean hasError() {
		return error == null ? (exception != null) : true;
	}
	
	public T getValue() {
		return value;
	}

}
