/*
 * Acts as a placeholder for an empty list. The constructor inflates the empty_list layout into
 * this LinearLayout, fills in the message and shows itself. Callers may then recolor it or expose
 * a reload button with their own label and click handler.
 */
package com.zalravo.blackbox.common.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravo.blackbox.R;

public class EmptyListView extends LinearLayout {

	public EmptyListView(Context context, String message) {
		super(context);
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater inf = (LayoutInflater)(context.getSystemService(infService));
		// Attaching to this makes the inflated children reachable by the findViewById calls below
		// and in the setters.
		inf.inflate(R.layout.empty_list, this, true);
		
		TextView textEmpty = findViewById(R.id.text_empty);
		textEmpty.setText(message);
		
		visible();
	}

	public void visible(){
		this.setVisibility(View.VISIBLE);
	}
	
	/**
	 * GONE rather than INVISIBLE, so the view also gives up its space in the parent.
	 */
	public void disable(){
		this.setVisibility(View.GONE);
	}
	
	public void setColor(int bgColor, int textColor){
		this.setBackgroundColor(bgColor);
		
		TextView textEmpty = findViewById(R.id.text_empty);
		textEmpty.setTextColor(textColor);
	}
	
	public void setButton(String btn_txt, OnClickListener listener){
		visibleButtonWrapper();
		
		Button btn = (Button)findViewById(R.id.btn_reload);
		btn.setText(btn_txt);
		btn.setOnClickListener(listener);
	}
	
	public void visibleButtonWrapper(){
		findViewById(R.id.wrapper_btn_reload).setVisibility(View.VISIBLE);
	}
	
	public void disableButtonWrapper(){
		findViewById(R.id.wrapper_btn_reload).setVisibility(View.GONE);
	}
	
	
}
