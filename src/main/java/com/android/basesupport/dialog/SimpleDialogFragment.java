/*
 * Extends DialogFragment so any number of listeners can hear its dismiss and show events. Two
 * private composite listeners each keep a LinkedList and pass every event to their entries in
 * registration order. Dismiss listeners run after the base class has handled onDismiss. Show
 * listeners run from onActivityCreated with the current getDialog(), so they follow the fragment
 * lifecycle rather than the moment the window appears.
 */
package com.android.basesupport.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.LinkedList;
import java.util.List;

/**
 * 
 * 1.实现dismiss,show监听
 * 
 */
public class SimpleDialogFragment extends DialogFragment {

	/**
	 * Owned by this fragment and fed only from the onDismiss override below.
	 */
	private OnDismissListenable mOnDismissListenable = new OnDismissListenable();
	private OnShowListenable mOnShowListenable = new OnShowListenable();
	
	public void registerOnDismissListener(DialogInterface.OnDismissListener listener) {
		mOnDismissListenable.addListener(listener);
	}
	
	public void unregisterOnDismissListener(DialogInterface.OnDismissListener listener) {
		mOnDismissListenable.removeListener(listener);
	}
	
	public void registerOnShowListener(OnShowListener listener) {
		mOnShowListenable.addListener(listener);
	}
	
	public void unregisterOnShowListener(OnShowListener listener) {
		mOnShowListenable.removeListener(listener);
	}

	public static interface OnShowListener {
		public void onShow(DialogInterface dialog);
	}
	
	/**
	 * Adding the same listener twice makes it run twice, and remove drops one occurrence. A
	 * listener must not register or unregister while the loop is running, or the LinkedList
	 * iterator throws ConcurrentModificationException.
	 */
	private static class OnDismissListenable implements DialogInterface.OnDismissListener {

		private List<DialogInterface.OnDismissListener> listeners = new LinkedList<DialogInterface.OnDismissListener>();
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			for (DialogInterface.OnDismissListener listener : listeners) {
				listener.onDismiss(dialog);
			}
		}
		
		public void addListener(DialogInterface.OnDismissListener listener) {
			listeners.add(listener);
		}
		
		public void removeListener(DialogInterface.OnDismissListener listener) {
			listeners.remove(listener);
		}
		
	}
	
	private static class OnShowListenable implements DialogInterface.OnShowListener {

		private List<OnShowListener> listeners = new LinkedList<OnShowListener>();
		
		@Override
		public void onShow(DialogInterface dialog) {
			for (OnShowListener listener : listeners) {
				listener.onShow(dialog);
			}
		}
		
		public void addListener(OnShowListener listener) {
			listeners.add(listener);
		}
		
		public void removeListener(OnShowListener listener) {
			listeners.remove(listener);
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		mOnDismissListenable.onDismiss(dialog);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs on every onActivityCreated, including after the fragment is recreated with a new
		// activity.
		mOnShowListenable.onShow(getDialog());
	}
}
