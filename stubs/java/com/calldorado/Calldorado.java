// Stand-in for the caller-ID SDK's entry point, which can't be had here: the app only starts it.
package com.calldorado;

import android.content.Context;

public class Calldorado {

	/** Starts the caller-ID service; the stand-in has nothing to start. */
	public static void a(Context context) {
	}
}
