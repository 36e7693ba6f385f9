/*
 * Tracks whether the activity is paused, setting a public flag to true in onPause and back to
 * false in onResume.
 */
package com.letv.accountoathsdk.activity;

import android.app.Activity;

public class OathBaseActivity extends Activity
{
	public boolean mPaused = false;

	@Override
	protected void onPause()
	{
		super.onPause();
		mPaused = true;
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		mPaused = false;
	}
	public  boolean getStatus(){
		return  mPaused;
	}
}
