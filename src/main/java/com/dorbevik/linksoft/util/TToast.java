/*
 * Shows toasts through one shared `Toast` kept in `sToast`. A non-null context replaces it with a
 * fresh toast on the application context. A null context reuses the last toast, or only logs the
 * text when there is none.
 */
package com.dorbevik.linksoft.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public final class TToast
{
    private static Toast sToast;

    public static void show(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, String text, int time)
	{
		Toast toast = getToast(context);
		if (toast != null) {
            toast.setDuration(time);
			toast.setText(String.valueOf(text));
			toast.show();
		} else {
            Log.i("TToast", "toast msg: " + text);
		}
	}

    private static Toast getToast(Context context) {
		if (context == null) {
			return sToast;
		} else {
			sToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
		}
		return sToast;
	}

	/**
	 * After this, calls with a null context only log until a non-null context builds a new toast.
	 */
	public static void reset() {
		sToast = null;
	}
}
