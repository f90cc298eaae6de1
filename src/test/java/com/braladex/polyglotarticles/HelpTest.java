/*
 * Robolectric tests of lesson 2's help menu. The full-help item opens HtmlHelp with the lesson's
 * file name and its android part visible. The hint item opens HtmlHint with the current exercise's
 * hint, or starts nothing when the exercise has none. Each test builds a LessonScreen, and
 * tearDown destroys it.
 */
package com.braladex.polyglotarticles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.braladex.polyglotarticles.engine.HtmlHelp;
import com.braladex.polyglotarticles.engine.HtmlHint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import androidx.appcompat.app.AppCompatActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpTest
{
	private LessonScreen screen;

	@After
	public void tearDown()
	{
		screen.destroy();
	}

	private static String page(Class<? extends AppCompatActivity> page, Intent intent)
	{
		AppCompatActivity activity = Robolectric.buildActivity(page, intent).setup().get();
		// Reads the HTML last loaded into the page's help WebView.
		return shadowOf((WebView) activity.findViewById(R.id.helpWebView)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void theMenuOpensTheLessonsHelpWithItsAndroidPartShown()
	{
		screen = new LessonScreen(Lesson2Activity.class);
		shadowOf(screen.activity).clickMenuItem(R.id.menu_help_full);
		Intent intent = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals(HtmlHelp.class.getName(), intent.getComponent().getClassName());
		assertEquals("lesson2_help", intent.getStringExtra("fileName"));

		String html = page(HtmlHelp.class, intent);
		assertTrue(html.contains("<android>"));
		assertFalse(html.contains("android {display:none;}"));
	}

	@Test
	public void theMenuOpensTheExercisesHintsOrNothingWithoutOne() throws Exception
	{
		screen = new LessonScreen(Lesson2Activity.class);
		boolean sawHint = false, sawNone = false;
		// Answers correctly round after round until it has seen one exercise with a hint and one
		// without, which relies on lesson 2 having both kinds.
		while (!sawHint || !sawNone)
		{
			String hint = AbstractLessonActivity.currentExercise.getAttribute("hint");
			shadowOf(screen.activity).clickMenuItem(R.id.menu_help_hint);
			Intent intent = shadowOf(screen.activity).getNextStartedActivity();
			if (hint == null)
			{
				assertNull(intent);
				sawNone = true;
			}
			else
			{
				assertEquals(HtmlHint.class.getName(), intent.getComponent().getClassName());
				assertEquals(hint, intent.getStringExtra("hint"));
				sawHint = true;
			}
			screen.answer(true);
			// Advances the main looper by 1.5 s so that delayed work after the answer runs before
			// the next round reads currentExercise.
			LessonScreen.wait(1500);
		}

		// The hint "a an; the" gives one page where the bold "a/an" comes before the bold "the",
		// both inside the body.
		String html = page(HtmlHint.class, new Intent().putExtra("hint", "a an; the"));
		assertTrue(html.startsWith("<html>"));
		assertTrue(html.indexOf("<body>") < html.indexOf("<b>a/an</b>"));
		assertTrue(html.indexOf("<b>a/an</b>") < html.indexOf("<b>the</b>"));
		assertTrue(html.endsWith("</body></html>"));
	}
}
