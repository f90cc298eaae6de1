/*
 * Starts MainActivity with a Robolectric controller and checks its lesson list: four rows, only
 * lesson 1 open, and ratings hidden until answers exist. Clicks start a lesson screen only for an
 * open lesson, and a new rating shows after a pause and resume.
 */
package com.braladex.polyglotarticles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private static View row(ListView list, int position)
	{
		// Passes no view to reuse, so each call builds the row afresh from the adapter's current
		// data.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listsTheLessonsOpensTheOpenOneAndShowsFreshRatings()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(activity.getString(R.string.lesson_03_name), ((TextView) row(list, 2).findViewById(R.id.title)).getText().toString());
		for (int i = 0; i < 4; i++)
		{
			assertEquals(View.INVISIBLE, row(list, i).findViewById(R.id.ratingValue).getVisibility());
			// Row i shows lesson i + 1, and only the first lesson has status 1.
			assertEquals(i == 0 ? 1 : 0, Program.getStatus(i + 1));
		}

		// A locked lesson opens nothing, an open one its screen
		shadowOf(list).performItemClick(2);
		// Row 2 is lesson 3, which is locked, so nothing is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(list).performItemClick(0);
		assertEquals(Lesson1Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		Program.addCorrectAnswer(1);
		Program.addCorrectAnswer(1);
		// Two right answers rate 2 × 0.05 = 0.1, and pausing and resuming lets the list pick up
		// the new rating, which row() then reads from a newly built view.
		controller.pause().resume();
		TextView rating = (TextView) row(list, 0).findViewById(R.id.ratingValue);
		assertEquals(View.VISIBLE, rating.getVisibility());
		assertEquals("0.1", rating.getText().toString());
	}
}
