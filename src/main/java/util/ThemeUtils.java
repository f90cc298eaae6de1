/*
 * Sets the app theme on activities and reads colour attributes from a context's theme.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

import com.braladex.polyglotarticles.R;

/**
 * The app's theme and its colours.
 */
public class ThemeUtils
{
	// Must run before super.onCreate, so that the views inflated afterwards use the theme
	public static void apply(Activity activity)
	{
		activity.setTheme(R.style.AppTheme);
	}

	// The colour that the context's theme gives the attribute
	public static int getColor(Context context, int attr)
	{
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(attr, value, true);
		// The result of resolveAttribute is not checked, so an attribute that does not resolve
		// gives the fresh TypedValue's default of 0.
		return value.data;
	}
}
