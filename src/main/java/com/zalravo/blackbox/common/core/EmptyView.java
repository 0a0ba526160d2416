/*
 * Shows a message in place of missing content: the constructor inflates the empty layout into this
 * LinearLayout, sets the text and makes itself visible, after which callers can hide it or change
 * its background and text colors.
 */
package com.zalravo.blackbox.common.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravo.blackbox.R;

public class EmptyView extends LinearLayout {

	public EmptyView(Context context, String message) {
		super(context);
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater inf = (LayoutInflater)(context.getSystemService(infService));
		inf.inflate(R.layout.empty, this, true);
		
		TextView textEmpty = (TextView)findViewById(R.id.text_empty);
		textEmpty.setText(message);
		
		visible();
	}

	public void visible(){
		this.setVisibility(View.VISIBLE);
	}
	
	/**
	 * GONE also frees the space the view took.
	 */
	public void disable(){
		this.setVisibility(View.GONE);
	}
	
	public void setColor(int bgColor, int textColor){
		this.setBackgroundColor(bgColor);

		TextView textEmpty = (TextView)findViewById(R.id.text_empty);
		textEmpty.setTextColor(textColor);
	}
}
