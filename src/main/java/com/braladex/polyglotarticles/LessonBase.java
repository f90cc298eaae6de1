/*
 * Abstract lesson screen that loads the active profile's saved progress for its lessonNumber, and
 * for the next lesson, in onCreate. lessonNumber must hold the lesson's number before onCreate
 * runs. nextExercise walks one randomly chosen group in order, then jumps to a different random
 * group. Each pass or fail updates the counters, calls the onWordsLoaded hook and saves progress.
 * A pass can also unlock the next lesson. The exercise cursor lives in static fields shared by all
 * lessons, and onDestroy resets it.
 */
package com.braladex.polyglotarticles;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;

import com.braladex.polyglotarticles.engine.Exercise;
import com.braladex.polyglotarticles.engine.ExerciseGroup;
import com.braladex.polyglotarticles.engine.HtmlHelp;
import com.braladex.polyglotarticles.engine.HtmlHint;
import com.braladex.polyglotarticles.engine.LessonProgress;
import com.braladex.polyglotarticles.engine.PolyglotBaseActivity;
import com.braladex.polyglotarticles.tools.ActivityHelper;
import com.braladex.polyglotarticles.tools.ErrorLogger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

abstract class LessonBase extends PolyglotBaseActivity
{	
	
	/**
	 * Stores the progress under the active profile id and this lesson's number, so each lesson
	 * keeps its own record.
	 */
	private void saveProgress()
	{
		Program.progressStore.save(Program.getProfile().id, lessonNumber, progress);
	}

	/**
	 * Empty hook. It receives the progress words after load, pass and fail, and from nextExercise
	 * the exercise just left, or null when the group changed.
	 */
	protected void onWordsLoaded(ArrayList words)
	{
		
	}

	/**
	 * Empty hook. nextExercise passes it the new exercise and the shared variables table.
	 */
	protected void onDataLoaded(ArrayList levelList, Hashtable properties)
	{

	}

	/**
	 * Only lessons 1 to 4 have names here; any other number gives an empty name before the icon
	 * and rating.
	 */
	protected void buildTitle()
	{
		String s = "";
		switch (lessonNumber) {
			case 1:
				s = getString(R.string.lesson_01_name);
				break;
			case 2:
				s = getString(R.string.lesson_02_name);
				break;
			case 3:
				s = getString(R.string.lesson_03_name);
				break;
			case 4:
				s = getString(R.string.lesson_04_name);
				break;
		}

		SpannableStringBuilder str = new SpannableStringBuilder();
		str.append(s).append("   ");
		// start marks the single space that the rate icon replaces; EXCLUSIVE_EXCLUSIVE keeps the
		// span from growing over the text appended after it.
		int start = str.length();
		str.append(' ');
		ImageSpan span = new ImageSpan(this, R.drawable.ic_rate);
		str.setSpan(span, start, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.append(' ');
		// Locale.ENGLISH fixes the decimal point, so a rating of 4.5 always shows as "4.5".
		str.append(String.format(Locale.ENGLISH,"%3.1f", progress.getRating()));
		getActionBar().setTitle(str);
	}

	@Override
	protected void refreshTitle()
	{
		buildTitle();
	}


	@Override
	protected void onTestPassed()
	{
		// Counters and onPassed run before the hook and the save, so the stored progress includes
		// them.
		super.onTestPassed();
		progress.passed++;
		progress.onPassed();
		onWordsLoaded(progress.getWords());
		saveProgress();

		// Check for unlocking the next lesson
		if(nextProgress != null) {
			// The negated test means a rating of at least 4.5, e.g. 4.5 unlocks and 4.4 does not;
			// checking unlocked == 0 means the dialog appears only once.
			if (nextProgress.unlocked == 0 && !(progress.getRating() < 4.5f)) {
				nextProgress.unlocked = 1;
				// The next lesson's record is saved under lessonNumber + 1, matching the key used
				// to load it.
				Program.progressStore.save(Program.getProfile().id, lessonNumber + 1, nextProgress);

				// Show message, that the lesson unlocked
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(R.string.lesson_unlocked_title)
						.setMessage(R.string.lesson_unlocked_text)
						.setIcon(android.R.drawable.ic_dialog_info);
				dialog.setPositiveButton(getString(R.string.yes), new UnlockYesListener(this));
				dialog.setNeutralButton(getString(R.string.share), new ShareUnlockListener(this));
				dialog.setNegativeButton(getString(R.string.no), null)
						.show();
			}
		}
	}

	@Override
	protected void onTestFailed()
	{
		super.onTestFailed();
		progress.failed++;
		progress.onFailed();
		onWordsLoaded(progress.getWords());
		saveProgress();
	}

	@Override
	protected boolean isAutoAdvance()
	{
		return true;
	}
	
	/**
	 * These statics are shared by every lesson instance and live across activity recreation until
	 * onDestroy clears them.
	 */
	protected static ArrayList levelList;
	
	protected static Exercise currentExercise; 
	protected static ExerciseGroup currentGroup; 
	protected static int exerciseIndex = 0;
	protected static Hashtable variables;

	private LessonProgress progress;
	private LessonProgress nextProgress;
	
	@Override
	protected void nextExercise() 
	{
		try 
		{
			Exercise ex = currentExercise;
			// Example: in a group of 3 exercises, index 2 becomes 3, which is not less than 3, so
			// a new group is chosen and the index resets to 0.
			exerciseIndex++;
			if(currentGroup == null || exerciseIndex >= currentGroup.exercises.size())
			{
				// Switch to another random group
				ExerciseGroup group;
				// Redraws until the group differs from the current one by equals, so the same
				// group never plays twice in a row.
				do
				{
					group = (ExerciseGroup)randomItem(levelList);
				}
				while(group.equals(currentGroup));
				currentGroup = group;
				exerciseIndex = 0;
				// The previous exercise is dropped, so onWordsLoaded gets null after a group
				// switch.
				ex = null;
			}
			
			currentExercise = (Exercise)currentGroup.exercises.get(exerciseIndex);
			

			// Kept for the hint menu item and saved across recreation.
			currentHint = currentExercise.getValue("hint");

			onDataLoaded(currentExercise, variables);
			onWordsLoaded(ex);
		
		} 
		catch (Exception e) 
		{
			ErrorLogger.log(e);
		}
	}

	protected int lessonNumber = 0;
	private String currentHint;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		try 
		{
			// Restores the hint written in onSaveInstanceState.
			if(savedInstanceState != null)
				currentHint = savedInstanceState.getString("currentHint");

			ActivityHelper.setup(this);

			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			progress = Program.progressStore.load(Program.getProfile().id, lessonNumber);
			onWordsLoaded(progress.getWords());

			// Lesson 16 and above never load a next record, so onTestPassed skips unlocking.
			if (lessonNumber < 16)
				nextProgress = Program.progressStore.load(Program.getProfile().id, lessonNumber + 1);

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			// Auto-check and auto-switch default to on, speaking defaults to off.
			autoCheckTestResult = pref.getBoolean("autoCheckTestResult",true);
			autoSwitchToNextTest = pref.getBoolean("autoSwitchToNextTest", true);
			speakWord = pref.getBoolean(getString(R.string.speak_word_key), false);
			speakSentence = pref.getBoolean(getString(R.string.speak_sentence_key), false);

			// Progress and preference flags are set before the base onCreate runs.
			super.onCreate(savedInstanceState);

			exitText = getString(R.string.on_exit_text);

			buildTitle();
		} 
		catch (Exception e) 
		{
			ErrorLogger.log(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.lesson_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() 
	{
		// Resets the shared cursor so the next lesson opened starts with no current group.
		levelList = null;
		exerciseIndex = 0;
		currentExercise = null;
		currentGroup = null;
		variables = null;
		
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{	
		switch (item.getItemId())
		{
			case R.id.menu_help_full:
				Intent intent = new Intent(this, HtmlHelp.class);
				// Lesson 3, for example, asks for "lesson3_help".
				intent.putExtra("fileName", "lesson" + lessonNumber + "_help");
				startActivity(intent);
				break;
			case R.id.menu_help_hint:
				// With an empty or null hint the item does nothing.
				if(!TextUtils.isEmpty(currentHint))
				{
					intent = new Intent(this, HtmlHint.class);
					intent.putExtra("hint", currentHint);
					startActivity(intent);
				}		
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("currentHint", currentHint);
	}
	

	public enum TestLevel 
	{
		Easy,
		Normal,
		Hard
	}	
}
