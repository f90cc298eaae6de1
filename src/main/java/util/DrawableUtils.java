/*
 * Loads a drawable resource for the context's theme and returns it tinted with one colour.
 */
package util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DrawableUtils
{
	// mutate() gives the copy its own state, so the shared drawable keeps its colour
	public static Drawable tint(Context context, int drawableId, int color)
	{
		Drawable drawable = context.getResources().getDrawable(drawableId, context.getTheme()).mutate();
		drawable.setTint(color);
		return drawable;
	}
}
