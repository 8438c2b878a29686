/*
 * Applies the same lifecycle pattern as BaseActivity to fragment-capable screens: each callback
 * runs the subclass's abstract doOn* hook first and then the framework's own handling. It offers
 * none of BaseActivity's shared helpers.
 */
package com.cyrelor.smartkids.common.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class BaseFragmentActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.doOnCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	protected void onStart() {
		this.doOnStart();
		super.onStart();
	}
	
	
	@Override
	protected void onResume() {
		this.doOnResume();
		super.onResume();
	}


	@Override
	protected void onPause() {
		this.doOnPause();
		super.onPause();
	}
	
	
	@Override
	protected void onStop() {
		this.doOnStop();
		super.onStop();
	}
	
	
	@Override
	protected void onRestart() {
		this.doOnRestart();
		super.onRestart();
	}
	
	
	@Override
	protected void onDestroy() {
		this.doOnDestroy();
		super.onDestroy();
	}
	
	
	
	
	/**
	 * Every hook is abstract, so each subclass must implement all seven, even as empty methods.
	 */
	public abstract void doOnCreate(Bundle savedInstanceState);
	public abstract void doOnStart();
	public abstract void doOnResume();
	public abstract void doOnPause();
	public abstract void doOnStop();
	public abstract void doOnRestart();
	public abstract void doOnDestroy();
	
	
	
}
