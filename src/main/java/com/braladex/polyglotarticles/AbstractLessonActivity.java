/*
 * Base for lesson screens: on first use it reads the lesson's XML from the assets into a static
 * lesson list and translation table that all instances share, then walks through the exercises of
 * one lesson at a time and hands each to the base class through parseLesson and setContextText.
 * Answers are recorded through Program under lessonNumber, which refreshes the statistics and can
 * unlock the next lesson with a dialog. lessonNumber also picks the asset file, help file and
 * title; with its default 0 the title is empty. The shared state lives until onDestroy clears it,
 * and the next initLesson then loads it again.
 */
package com.braladex.polyglotarticles;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.braladex.polyglotarticles.engine.HtmlHelp;
import com.braladex.polyglotarticles.engine.HtmlHint;
import com.braladex.polyglotarticles.engine.PolyglotBaseActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import model.Exercise;
import model.Lesson;
import util.DrawableUtils;
import util.ErrorLogger;
import util.ThemeUtils;

abstract class AbstractLessonActivity extends PolyglotBaseActivity
{
	/**
	 * Static, so every instance of any subclass sees the same lessons and position; onDestroy
	 * resets all five.
	 */
	protected static ArrayList<Lesson> lessons;
	protected static int lessonIndex;
	protected static Exercise currentExercise;
	protected static Lesson currentLesson;
	/**
	 * Filled by Lesson.load together with lessons and passed to parseLesson for each exercise.
	 */
	protected static Hashtable<String, String[]> translations;

	protected int lessonNumber = 0;
	/**
	 * Kept across recreation through onSaveInstanceState and restored at the start of onCreate.
	 */
	private String currentHint;
	/**
	 * Inflated in onCreate and attached in onCreateOptionsMenu, so onCreate has to run before the
	 * menu is built.
	 */
	private View ratingView;
	private TextView ratingText;
	private TextView goodText;
	private TextView badText;

	@Override
	protected boolean hasSpeechSupport() { return true; }

	/**
	 * Empty hooks for subclasses; initLesson calls setupExercises first, then onLessonsLoaded,
	 * both after a successful load.
	 */
	protected void setupExercises(ArrayList<Lesson> lessons, Hashtable<String, String[]> translations) { }
	protected void onLessonsLoaded(ArrayList<Lesson> lessons) { }

	// Loads the lesson's data file from the assets, once for all instances
	@Override
	protected void initLesson()
	{
		// If Lesson.load threw last time, translations is set but lessons is still null, so the
		// load is tried again.
		if (lessons != null && translations != null)
			return;
		// For example lessonNumber 2 opens "lesson2.xml"; try-with-resources closes the stream
		// even on failure.
		try (InputStream input = getAssets().open("lesson" + lessonNumber + ".xml"))
		{
			translations = new Hashtable<>();
			lessons = Lesson.load(input, translations);
			setupExercises(lessons, translations);
			onLessonsLoaded(lessons);
		}
		catch (Exception e)
		{
			// Failures are only logged, so lessons can stay null.
			ErrorLogger.log(e);
		}
	}

	// Advances to the next exercise; when the current lesson is finished, a different random lesson is picked
	@Override
	protected void prepareLesson()
	{
		try
		{
			// This local keeps the previous exercise for setContextText; it is cleared when a new
			// lesson starts, so no context carries over between lessons.
			Exercise currentExercise = AbstractLessonActivity.currentExercise;
			
			// The index is bumped before the check: with 3 exercises, index 2 becomes 3 and a new
			// lesson is picked with index 0.
			lessonIndex += 1;
			if (currentLesson == null || lessonIndex >= currentLesson.exercises.size())
			{
				Lesson lesson;
				// Picks again until the lesson differs from the current one; on the first call
				// currentLesson is null, so the first pick is taken.
				do
				{
					lesson = pickRandom(lessons);
				}
				while (lesson.equals(currentLesson));

				currentLesson = lesson;
				lessonIndex = 0;
				currentExercise = null;
			}

			AbstractLessonActivity.currentExercise = currentLesson.exercises.get(lessonIndex);
			// The hint may be absent; the hint menu item then does nothing.
			currentHint = AbstractLessonActivity.currentExercise.getAttribute("hint");

			parseLesson(AbstractLessonActivity.currentExercise, translations);
			setContextText(currentExercise);
		}
		catch (Exception e)
		{
			ErrorLogger.log(e);
		}
	}

	@Override
	protected void markWrong()
	{
		super.markWrong();
		Program.addWrongAnswer(lessonNumber);
		setStatistic(Program.getStatistic(lessonNumber));
	}

	@Override
	protected void markCorrect()
	{
		super.markCorrect();
		Program.addCorrectAnswer(lessonNumber);
		setStatistic(Program.getStatistic(lessonNumber));

		// The 4.5 threshold matches the "finished" color in LessonListAdapter; status 0 means
		// locked, so the dialog appears only the first time the next lesson is unlocked.
		float rating = Program.getRating(lessonNumber);
		if (rating >= 4.5F)
		{
			if (Program.getStatus(lessonNumber + 1) == 0)
			{
				Program.unlockLesson(lessonNumber + 1);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.lesson_unlocked_title)
						.setMessage(R.string.lesson_unlocked_text)
						.setIcon(android.R.drawable.ic_dialog_info);

				builder.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								// "Yes" closes this lesson screen.
								finish();
							}
						});
				
				builder.setNeutralButton(getString(R.string.share),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								try
								{
									// Any failure while building or starting the share chooser is
									// silently ignored.
									Intent shareIntent = new Intent(Intent.ACTION_SEND);
									shareIntent.setType("text/plain");
									
									shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
									shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Полиглот");
									shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.example.polyglot" + getString(R.string.lesson_unlocked_share_text, lessonNumber + 1));
									startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
								}
								catch (Exception e) { }
							}
						});
				
				builder.setNegativeButton(getString(R.string.no), null).show();
			}
		}
	}

	@Override
	protected void showResult(int good, int bad)
	{
		// Locale.ENGLISH keeps a dot as decimal separator, so a rating of 4.5 shows as "4.5" on
		// every device.
		ratingText.setText(String.format(Locale.ENGLISH, "%3.1f", Program.getRating(lessonNumber)));
		goodText.setText(Integer.toString(good));
		badText.setText(Integer.toString(bad));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			if (savedInstanceState != null)
			{
				currentHint = savedInstanceState.getString("currentHint");
			}
			
			// Theme, volume stream and the answer-flow flags are set before super.onCreate so the
			// base class starts with them in place.
			ThemeUtils.apply(this);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			setStatistic(Program.getStatistic(lessonNumber));
			
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			// Defaults: check and advance automatically, no speaking single words, speak whole
			// sentences.
			checkAnswerImmediately = preferences.getBoolean("autoCheckTestResult", true);
			autoContinue = preferences.getBoolean("autoSwitchToNextTest", true);
			speakOnClick = preferences.getBoolean(getString(R.string.speak_word_key), false);
			speechEnabled = preferences.getBoolean(getString(R.string.speak_sentence_key), true);
	
			super.onCreate(savedInstanceState);
	
			ratingView = getLayoutInflater().inflate(R.layout.rating, null);
			ratingText = ratingView.findViewById(R.id.rating);
			goodText = ratingView.findViewById(R.id.good);
			badText = ratingView.findViewById(R.id.bad);
			
			closeQuestion = getString(R.string.on_exit_text);
			
			updateTitle();
		}
		catch (Exception e) { ErrorLogger.log(e); }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.lesson_menu, menu);

		MenuItem help = menu.findItem(R.id.menu_help_hint);
		help.setIcon(DrawableUtils.tint(this, R.drawable.menu_info, Color.WHITE));
		help = menu.findItem(R.id.menu_help_full);
		help.setIcon(DrawableUtils.tint(this, R.drawable.lessons_24, Color.WHITE));
		MenuItem stat = menu.findItem(R.id.statistic);
		stat.setActionView(ratingView);

		return true;
	}

	@Override
	protected void onDestroy()
	{
		// Because recreation also passes through here, a recreated screen reloads the assets and
		// starts a freshly picked lesson.
		lessons = null;
		lessonIndex = 0;
		currentExercise = null;
		currentLesson = null;
		translations = null;
		
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;
		switch (item.getItemId())
		{
			case R.id.menu_help_full:
				intent = new Intent(this, HtmlHelp.class);
				// Lesson 3, for example, opens the help file "lesson3_help".
				intent.putExtra("fileName", "lesson" + Integer.toString(lessonNumber) + "_help");
				startActivity(intent);
				break;
			case R.id.menu_help_hint:
			
				if (!TextUtils.isEmpty(currentHint))
				{
					intent = new Intent(this, HtmlHint.class);
					intent.putExtra("hint", currentHint);
					startActivity(intent);
				}
				break;
			default:
				break;
		}

		// The item is always passed on to the base class, even when handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("currentHint", currentHint);
	}
	
	private void updateTitle()
	{
		String title;
		// Only lessons 1 to 4 have a title; any other number gets an empty one.
		switch(lessonNumber)
		{
			case 1:
				title = getString(R.string.lesson_01_name);
				break;
			case 2:
				title = getString(R.string.lesson_02_name);
				break;
			case 3:
				title = getString(R.string.lesson_03_name);
				break;
			case 4:
				title = getString(R.string.lesson_04_name);
				break;
			default:
				title = "";
				break;
		}
		getSupportActionBar().setTitle(title);
	}
}
