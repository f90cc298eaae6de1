/*
 * Opens the progress database when the process starts, takes its first user as the current one and
 * unlocks lesson 1 on the first run. The static methods read and write that user's LessonInfo
 * rows. Every read goes through lessonInfo, which logs a failure and falls back to a blank
 * LessonInfo, so callers never see an exception. The static fields are first set in onCreate.
 */
package com.braladex.polyglotarticles;

import android.app.Application;

import model.LessonInfo;
import model.User;
import util.ErrorLogger;

/**
 * The application: opens the progress store and answers for the current user's lessons.
 */
public class Program extends Application
{
	static ProgressDatabase database;
	// The default user that the database creates with itself
	private static User user;

	@Override
	public void onCreate()
	{
		super.onCreate();
		database = new ProgressDatabase(this, "progress.db");
		// get(0) assumes the database already holds at least one user.
		user = database.getAllUsers().get(0);
		// Lesson 1 is open from the first start
		if (getStatus(1) == 0)
		{
			unlockLesson(1);
		}
	}

	// The rating data that CellAdapter draws
	static byte[] getStatistic(int lessonNumber)
	{
		return lessonInfo(lessonNumber).getRatingData();
	}

	static float getRating(int lessonNumber)
	{
		// On a scale of 0 to 5, as last computed by addAnswer.
		return (float)lessonInfo(lessonNumber).ratingSummary;
	}

	// 0 is locked
	static int getStatus(int lessonNumber)
	{
		return lessonInfo(lessonNumber).status;
	}

	static void unlockLesson(int lessonNumber)
	{
		LessonInfo info = lessonInfo(lessonNumber);
		// Any status other than 0 counts as unlocked; the other fields are read first and saved
		// back unchanged.
		info.status = 1;
		database.saveLessonInfo(user.id, lessonNumber, info);
	}

	static void addCorrectAnswer(int lessonNumber)
	{
		addAnswer(lessonNumber, true);
	}

	static void addWrongAnswer(int lessonNumber)
	{
		addAnswer(lessonNumber, false);
	}

	/**
	 * The answer goes into the cell after the latest one, from 100 round to 1. The rating is 5 x
	 * the right answers among the last 100, so 90 of them give 4.5.
	 */
	private static void addAnswer(int lessonNumber, boolean right)
	{
		LessonInfo info = lessonInfo(lessonNumber);
		byte[] cells = info.getRatingData();
		// The cursor goes 0 to 1 on the first answer, 99 to 100, then 100 back to 1, so after 100
		// answers each new one overwrites the oldest cell.
		cells[0] = (byte)(cells[0] % 100 + 1);
		cells[cells[0]] = (byte)(right ? 1 : 0);
		if (right)
			info.totalGood++;
		else
			info.totalBad++;

		// Cells never answered hold NO_ANSWER and are not counted, so the rating stays out of 100
		// even with fewer answers: 10 right out of 10 gives 0.5.
		int rightCells = 0;
		for (int i = 1; i < cells.length; i++)
		{
			if (cells[i] == 1)
				rightCells++;
		}
		info.ratingSummary = 5.0 * rightCells / 100;
		database.saveLessonInfo(user.id, lessonNumber, info);
	}

	private static LessonInfo lessonInfo(int lessonNumber)
	{
		try
		{
			return database.getLessonInfo(user.id, lessonNumber);
		}
		catch (Exception e)
		{
			ErrorLogger.log(e);
			// A blank LessonInfo has status 0, so a failed read makes the lesson look locked.
			return new LessonInfo();
		}
	}
}
