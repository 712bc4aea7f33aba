/*
 * Shows one help page chosen by an integer index. getInstance stores the index in the fragment
 * arguments, and onCreateView reads it back to decide which layout to inflate. Because the index
 * lives in the arguments rather than only in a field, it is still available when the system
 * recreates the fragment.
 */
package com.daldenex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldenex.R;

public class HelpBasicFragment extends Fragment{

	private int mIndex;
	private View mView;
	
	public static Fragment getInstance(int index){
		Fragment fragment = new HelpBasicFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mIndex = getArguments().getInt("index");
		
		// Indexes 0 to 5 map to fixed layouts. Any other value, including a negative one, falls
		// through to the health layout.
		if(mIndex==0)
			mView = inflater.inflate(R.layout.help_basic, null);
		else if(mIndex==1)
			mView = inflater.inflate(R.layout.help_super, null);
		else if(mIndex==2)
			mView = inflater.inflate(R.layout.help_voice, null);
		else if(mIndex==3)
			mView = inflater.inflate(R.layout.help_spp, null);
		else if(mIndex==4)
			mView = inflater.inflate(R.layout.help_ble, null);
		else if(mIndex==5)
			mView = inflater.inflate(R.layout.help_cphone, null);
		else
			mView = inflater.inflate(R.layout.help_health, null);
	
		return mView;
	}
	
}
