/*
 * Base activity that registers itself with the App, creates its Loading helper, then runs subclass
 * hooks in a fixed order: onBeforeCreate, onBaseCreate, initViews, setFieldValues, onAfterCreate.
 * onCreate is final, so subclasses cannot change this order and add their code through the hooks
 * instead. As an ILoading it gives SimpleAsyncTask a context and the shared Loading.
 * showExitDialog asks for confirmation before calling the App's exit.
 */
package com.android.basesupport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.basesupport.async.ILoading;
import com.android.basesupport.async.Loading;

public abstract class BaseActivity extends FragmentActivity implements
		ILoading {
	
	private Loading mLoading;
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app=(App)getApplication();
		app.registerActivity(this);
		System.out.println("注册activity");
		// mLoading is set before any hook runs, so getLoading returns it inside every hook unless
		// an override of initLoading returns null.
		mLoading = initLoading();
		onBeforeCreate(savedInstanceState);
		onBaseCreate(savedInstanceState);
		initViews();
		setFieldValues();
		onAfterCreate(savedInstanceState);
	}

	@Override
	public Loading initLoading() {
		return new Loading(this);
	}
	
	@Override
	public Loading getLoading(){
		return mLoading;
	}

	@Override
	public Context getLoadingContext() {
		return this;
	}

	/** 父类{@link #onCreate(Bundle)}中调用{@link #onBaseCreate(Bundle)}前执行 */
	protected void onBeforeCreate(Bundle savedInstanceState) {

	}

	/** 父类{@link #onCreate(Bundle)}中初始化{@link ILoading}后，该方法前执行的代码 */
	protected abstract void onBaseCreate(Bundle savedInstanceState);

	/** 父类{@link #onCreate(Bundle)}中调用{@link #initViews()}方法后调用。因此适合用来绑定事件等 */
	protected void onAfterCreate(Bundle savedInstanceState) {

	}

	/** 父类{@link #onCreate(Bundle)}方法调用{@link #onBaseCreate(Bundle)}后调用。
	 * 因此适合对View等各种控件的初始化 */
	protected abstract void initViews();
	
	/** 由子类初始化其他非View控件，例如View成员、布尔参数和其他用户自定义属性 
	 */
	protected void setFieldValues() {
	};
	
	
	/**
	 * 显示Dialog
	 */
	public void showExitDialog(){
		AlertDialog dialog=new AlertDialog.Builder(this)
		.setTitle("确定要退出程序吗?")	
		.setNeutralButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((App)App.getApplication()).exit();
			}
		}).setNegativeButton("取消", null)
		.create();
		dialog.show();
	}
}
