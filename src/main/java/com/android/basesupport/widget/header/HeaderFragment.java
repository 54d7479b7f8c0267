/*
 * Inflates the header layout and keeps its left, center, right and bottom containers, found by id,
 * so callers can add their own views into each area.
 */
package com.android.basesupport.widget.header;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.basesupport.R;

public class HeaderFragment extends Fragment {
	private ViewGroup mAreaLeft, mAreaCenter, mAreaRight, mAreaBottom;
    private int mLayoutResId = R.layout.header;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(mLayoutResId, null);
		
		mAreaLeft = (ViewGroup) v.findViewById(R.id.area_header_left);
		mAreaCenter = (ViewGroup) v.findViewById(R.id.area_header_center);
		mAreaRight = (ViewGroup) v.findViewById(R.id.area_header_right);
		mAreaBottom = (ViewGroup) v.findViewById(R.id.area_header_bottom);
		return v;
	}
	
	/**
	 * All four getters return null until onCreateView has run, and they return whatever
	 * findViewById found for each id.
	 */
	public ViewGroup getLeftRoot() {
		return mAreaLeft;
	}
	
	public ViewGroup getCenterRoot() {
		return mAreaCenter;
	}
	
	public ViewGroup getRightRoot() {
		return mAreaRight;
	}
	
	public ViewGroup getAreaBottom() {
		return mAreaBottom;
	}
}
