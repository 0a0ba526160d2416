/*
 * Collects a dialog's title, message and two button labels with their listeners in fields, taken
 * from strings or string resource ids, and applies them to the inherited AlertDialog.Builder in
 * one step. Callers fill the fields through a constructor or the setters, then call createDialog.
 * It copies each non-null value into the builder and keeps the built AlertDialog in alertDialog.
 * Setter changes made after createDialog do not reach a dialog that is already built.
 */
package com.zalravo.blackbox.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CustomAlertDialog extends AlertDialog.Builder{

	private Context context_;
	private String title_;
	private String message_;
	private String positiveButtonString_;
	private String negativeButtonString_;
	private DialogInterface.OnClickListener positiveListener_;
	private DialogInterface.OnClickListener negativeListener_;
	private AlertDialog alertDialog;

	
	
	public String getTitle_() {
		return title_;
	}




	public void setTitle_(String title_) {
		this.title_ = title_;
	}




	public String getMessage_() {
		return message_;
	}




	public void setMessage_(String message_) {
		this.message_ = message_;
	}




	public String getPositiveButtonString_() {
		return positiveButtonString_;
	}




	public void setPositiveButtonString_(String positiveButtonString_) {
		this.positiveButtonString_ = positiveButtonString_;
	}




	public String getNegativeButtonString_() {
		return negativeButtonString_;
	}




	public void setNegativeButtonString_(String negativeButtonString_) {
		this.negativeButtonString_ = negativeButtonString_;
	}




	public DialogInterface.OnClickListener getPositiveListener_() {
		return positiveListener_;
	}




	public void setPositiveListener_(DialogInterface.OnClickListener positiveListener_) {
		this.positiveListener_ = positiveListener_;
	}




	public DialogInterface.OnClickListener getNegativeListener_() {
		return negativeListener_;
	}




	public void setNegativeListener_(DialogInterface.OnClickListener negativeListener_) {
		this.negativeListener_ = negativeListener_;
	}




	/**
	 * Returns null until createDialog has run.
	 */
	public AlertDialog getAlertDialog() {
		return alertDialog;
	}




	public void setAlertDialog(AlertDialog alertDialog) {
		this.alertDialog = alertDialog;
	}




	/**
	 * Leaves every field null. Unless setters run first, createDialog builds a dialog with no
	 * title, message or buttons.
	 */
	public CustomAlertDialog(Context context) {
        super(context);
    }
	
	public CustomAlertDialog(Context context, String message) {
        super(context);
        context_ = context;
        message_ = message;
    }
	
	public CustomAlertDialog(Context context, String title, String message) {
        super(context);
        context_ = context;
        title_ = title;
        message_ = message;
    }
	
	public CustomAlertDialog(Context context, String title, String message, String positiveButton) {
        super(context);
        context_ = context;
        title_ = title;
        message_ = message;
        positiveButtonString_ = positiveButton;
    }
	
	/**
	 * The ints are looked up as string resources through the given context.
	 */
	public CustomAlertDialog(Context context, int title, int message, int positiveButton) {
        super(context);
        context_ = context;
        title_ = context.getString(title);
        message_ = context.getString(message);
        positiveButtonString_ = context.getString(positiveButton);
    }
	
	public CustomAlertDialog(Context context, String title, String message, String positiveButton, String negativeButton) {
        super(context);
        context_ = context;
        title_ = title;
        message_ = message;
        positiveButtonString_ = positiveButton;
        negativeButtonString_ = negativeButton;
    }
	
	/**
	 * Each id is resolved immediately through context.getString, which throws
	 * Resources.NotFoundException for an id that does not exist.
	 */
	public CustomAlertDialog(Context context, int title, int message, int positiveButton, int negativeButton) {
        super(context);
        context_ = context;
        title_ = context.getString(title);
        message_ = context.getString(message);
        positiveButtonString_ = context.getString(positiveButton);
        negativeButtonString_ = context.getString(negativeButton);
    }
	
	
	public void createDialog (){
		// Each part is applied only when non-null, so an unset title, message or button is left
		// out rather than shown empty.
		if( null != title_){
			setTitle(title_);
		}
		
		if( null != message_){
			setMessage(message_);
		}
		
		if( null != positiveButtonString_){
			// The listener may be null. The button is still added, and the platform dismisses the
			// dialog when it is clicked.
			setPositiveButton(positiveButtonString_, positiveListener_);
		}
		
		if( null != negativeButtonString_){
			setNegativeButton(negativeButtonString_, negativeListener_);
		}
		
		// Calling createDialog again builds a new dialog and replaces this field. The earlier
		// dialog is dropped from the field, not dismissed.
		alertDialog = create();
	}
}
