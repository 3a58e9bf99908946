/*
 * Starts activities behind a shared timestamp gate, so a call within 300 ms of the last accepted
 * one is dropped.
 */
package com.daldaria.tiantianneihantunew.weight;

import android.content.Context;
import android.content.Intent;

public class UIHelper {
	/**
	 * Shared by all callers; it starts at 0, so the first call passes.
	 */
	private static long STARTTIME;

	public static void startactivity(Context mContext, Intent intent) {
		long currentTimeMillis = System.currentTimeMillis();
		// ignore starts within 300 ms of the previous one
		if (currentTimeMillis - STARTTIME > 300) {
			STARTTIME = currentTimeMillis;
			mContext.startActivity(intent);
		}
	}


}
