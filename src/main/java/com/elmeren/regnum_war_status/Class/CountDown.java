/*
 * Wraps Android's CountDownTimer so that each tick and the finish are only logged, nothing else
 * happens on them.
 */
package com.elmeren.regnum_war_status.Class;

import android.os.CountDownTimer;
import android.util.Log;

import com.elmeren.regnum_war_status.RegnumConstants;

public class CountDown extends CountDownTimer implements RegnumConstants{

	private static final String TAG = "CountDownTimer";

	public CountDown(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}


	public void onFinish() {
		Log.d(TAG, "onFinish");  
	}

	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 2999 ms remaining logs as 2.
		Log.d(TAG, "onTick:"+millisUntilFinished/1000);  
	}
}
