/*
 * Builds the four lesson rows from string resources once in onCreate and shows them in a ListView
 * that binds a new LessonListAdapter on every resume. A tap at list position p stands for lesson p
 * + 1. When Program reports that lesson unlocked, the tap starts the screen at the same index of
 * LESSON_SCREENS.
 */
package com.braladex.polyglotarticles;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import util.ThemeUtils;

/**
 * The launcher: lists lessons 1 to 4 and opens the ones that are not locked.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Indexed by list position, so its order must match the rows added in onCreate: position 0
	 * opens lesson 1.
	 */
	private static final Class<?>[] LESSON_SCREENS = {
			Lesson1Activity.class, Lesson2Activity.class, Lesson3Activity.class, Lesson4Activity.class };

	private final ArrayList<LessonItem> lessonItems = new ArrayList<>();
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ThemeUtils.apply(this);
		super.onCreate(savedInstanceState);
		lessonItems.add(new LessonItem(getString(R.string.lesson_01_name), getString(R.string.lesson_01_desc)));
		lessonItems.add(new LessonItem(getString(R.string.lesson_02_name), getString(R.string.lesson_02_desc)));
		lessonItems.add(new LessonItem(getString(R.string.lesson_03_name), getString(R.string.lesson_03_desc)));
		lessonItems.add(new LessonItem(getString(R.string.lesson_04_name), getString(R.string.lesson_04_desc)));

		list = new ListView(this);
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	// Bound anew on each return, so the rows show fresh ratings
	@Override
	protected void onResume()
	{
		super.onResume();
		list.setAdapter(new LessonListAdapter(this, lessonItems));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions count from 0 and lessons from 1, so position 2 asks about lesson 3; a tap on a
		// locked lesson (status 0) does nothing.
		if (Program.getStatus(position + 1) != 0)
		{
			startActivity(new Intent(this, LESSON_SCREENS[position]));
		}
	}
}
