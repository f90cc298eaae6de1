/*
 * Writes an exception and its stack trace to the Android log under one fixed tag.
 */
package util;

import android.util.Log;

public class ErrorLogger
{
	public static void log(Exception e)
	{
		Log.e("PolyglotArticles", e.toString(), e);
	}
}
