/*
 * Base for the app's fragments that adds an optional overlay mask over the fragment's layout.
 */
package com.zalravo.blackbox.support;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.core.OverlayLayout;
import com.zalravo.blackbox.util.Logger;

public abstract class BaseFragment extends Fragment {
	
	private Logger logger = new Logger(BaseFragment.class);
	
	public OverlayLayout maskView;
	
	/**
	 * The mask is shown only if the view contains a ViewGroup with id root. Otherwise maskView is
	 * left as an unattached, unenabled OverlayLayout. The fragment needs an attached activity.
	 */
	public void addMask(View view) {
		maskView = new OverlayLayout(getActivity());
		if(view.findViewById(R.id.root) != null) {
			ViewGroup root = (ViewGroup) view.findViewById(R.id.root);
			maskView = new OverlayLayout(getActivity());
			maskView.setEnableMask(true);
			root.addView(maskView);	
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
}
