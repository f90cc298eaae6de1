/*
 * Prints the app's title and then, for each lesson row, its number, title, description, shown
 * rating and whether the lesson is open, finding the list the same way MainActivityTest does.
 */
package com.braladex.polyglotarticles;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: boots the app from its launcher under Robolectric and prints the rows that
 * the lesson list shows. Not a test (surefire's names leave it out); run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println(activity.getTitle());
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// Each row is built afresh through the adapter, as the list would draw it.
			View row = list.getAdapter().getView(i, null, list);
			TextView rating = (TextView) row.findViewById(R.id.ratingValue);
			// A rating the row hides prints as hidden, and a lesson with status 0 prints as
			// locked, any other status as open.
			System.out.println((i + 1) + ". " + ((TextView) row.findViewById(R.id.title)).getText()
					+ " | " + ((TextView) row.findViewById(R.id.desc)).getText()
					+ " | rating " + (rating.getVisibility() == View.VISIBLE ? rating.getText() : "hidden")
					+ " | " + (Program.getStatus(i + 1) == 0 ? "locked" : "open"));
		}
	}
}
