/*
 * A full-size LinearLayout that inflates layout_overlay into itself, keeps its message TextView
 * and starts hidden. hide sets it to GONE only when it is currently VISIBLE.
 */
package com.zalravo.blackbox.common.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalravo.blackbox.R;

public class OverlayLayout extends LinearLayout {
	private Activity activity;
	private TextView messageView;
	
    public OverlayLayout( Context context ) {
        super( context );
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate( R.layout.layout_overlay, this, true );
        LayoutParams linearLayoutParam = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
        // The match-parent size is copied into RelativeLayout params, the params type that a
        // RelativeLayout parent reads.
        RelativeLayout.LayoutParams backgroundLayoutParam = 
            new RelativeLayout.LayoutParams( linearLayoutParam );
        setLayoutParams( backgroundLayoutParam );

        messageView = (TextView) findViewById(R.id.message);
        
        hide();
    }

    public void setEnableMask(boolean enable) {
    }
    
    public void setMaskColor(int color) {
    }
    
    public void hide() { 
        if( getVisibility() == View.VISIBLE ) {
        	setVisibility( View.GONE );
        }
    }
}
