/*
 * SQLite store for users and their per-lesson progress, kept in a Users table and a LessonInfo
 * table keyed by UserId and LessonId. getLessonInfo inserts a zeroed row the first time a pair is
 * read, and saveLessonInfo only updates, so a save changes nothing unless a read for that pair
 * came first. The schema is version 1, created with one default user, and onUpgrade does nothing.
 */
package com.braladex.polyglotarticles;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import model.LessonInfo;
import model.User;

public class ProgressDatabase
{
	private DatabaseHelper helper;

	ProgressDatabase(Context context, String databaseName)
	{
		helper = new DatabaseHelper(context, databaseName);
	}

	User insertUser(String userName)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("Name", userName);
		long result = db.insert("Users", null, cv);
		// SQLite insert reports failure as -1, which becomes a null user.
		if (result == -1)
		{
			return null;
		}
		
		User u = new User();
		u.id = (int)result;
		u.name = userName;
		
		return u;
	}

	void deleteUser(int userId)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		// Only the Users row is removed; that user's LessonInfo rows stay.
		db.delete("Users", "Id = ?", new String[] {Integer.toString(userId) });
	}

	// Returns the stored lesson info, creating an empty row when none exists yet
	LessonInfo getLessonInfo(int userId, int lessonNumber) throws Exception
	{
		// Returned as-is for a new pair, so the inserted row and the result share the same
		// defaults, but the result does not carry the new row id.
		LessonInfo result = new LessonInfo();

		// Writable because a missing row is inserted.
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.query("LessonInfo", null, "UserId = ? and LessonId = ?",
				new String[] {Integer.toString(userId), Integer.toString(lessonNumber) }, null, null, null);
		try
		{
			// If several rows match, only the first is used.
			if (c.moveToFirst())
			{
				result.id = c.getInt(c.getColumnIndex("Id"));
				result.status = c.getInt(c.getColumnIndex("Status"));
				result.totalGood = c.getInt(c.getColumnIndex("TotalGood"));
				result.totalBad = c.getInt(c.getColumnIndex("TotalBad"));
				result.ratingSummary = c.getDouble(c.getColumnIndex("RatingSummary"));
				result.setRatingData(c.getBlob(c.getColumnIndex("Rating")));
			}
			else
			{
				ContentValues cv = new ContentValues();
				cv.put("UserId", userId);
				cv.put("LessonId", lessonNumber);
				cv.put("Status", 0);
				cv.put("TotalGood", 0);
				cv.put("TotalBad", 0);
				cv.put("RatingSummary", 0.0);
				cv.put("Rating", result.getRatingData());
				db.insert("LessonInfo", null, cv);
			}
		}
		finally
		{
			c.close();
		}

		return result;
	}
	
	User getUserById(int userId)
	{
		User data = null;

		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("Users", null, "Id = ?", new String[] {Integer.toString(userId) }, null, null, null);
		try
		{
			if (c.moveToFirst())
			{
				data = new User();
				data.id = c.getInt(c.getColumnIndex("Id"));
				data.name = c.getString(c.getColumnIndex("Name"));
			}
		}
		finally
		{
			c.close();
		}

		return data;
	}

	User getUserByName(String userName)
	{
		User result = null;

		SQLiteDatabase db = helper.getReadableDatabase();
		// Exact name match, first row only; restoring a backup depends on it.
		Cursor c = db.query("Users", null, "Name = ?", new String[] {userName }, null, null, null);
		try
		{
			if (c.moveToFirst())
			{
				result = new User();
				result.id = c.getInt(c.getColumnIndex("Id"));
				result.name = c.getString(c.getColumnIndex("Name"));
			}
		}
		finally
		{
			c.close();
		}

		return result;
	}
	
	// Returns null when there are no users
	ArrayList<User> getAllUsers()
	{
		// Returns null rather than an empty list, which callers must handle.
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.query("Users", null, null, null, null, null, null);
		try
		{
			if (c.moveToFirst())
			{
				ArrayList<User> result = new ArrayList<User>();
				do
				{
					User data = new User();
					data.id = c.getInt(c.getColumnIndex("Id"));
					data.name = c.getString(c.getColumnIndex("Name"));
					
					result.add(data);
				}
				while(c.moveToNext());
				
				return result;
			}
		}
		finally
		{
			c.close();
		}
		
		return null;
	}

	void saveLessonInfo(int userId, int lessonNumber, LessonInfo info)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("UserId", userId);
		cv.put("Status", info.status);
		cv.put("TotalGood", info.totalGood);
		cv.put("TotalBad", info.totalBad);
		cv.put("RatingSummary", info.ratingSummary);
		cv.put("Rating", info.getRatingData());
		String condition = "UserId = ? and LessonId = ?";
		// LessonId is left unchanged and used only to match; if no row exists, nothing is written.
		db.update("LessonInfo", cv, condition, new String[] {Integer.toString(userId), Integer.toString(lessonNumber) });
	}

	class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context, String databaseName)
		{
			// Version 1 with an empty onUpgrade: any schema change needs a version bump and
			// upgrade code.
			super(context, databaseName, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Runs once when the database file is first created, adding one default user so there
			// is someone to track progress for.
			db.execSQL("create table Users (Id integer primary key autoincrement,Name text);");
			
			ContentValues cv = new ContentValues();
			cv.put("Name", "\u0413\u043e\u0441\u0442\u044c");
			db.insert("Users", null, cv);
			
			// No unique constraint on UserId and LessonId; the read-before-insert in getLessonInfo
			// is what keeps one row per pair.
			db.execSQL("create table LessonInfo (Id integer primary key autoincrement,UserId integer,LessonId integer,Status integer,TotalGood integer,TotalBad integer,RatingSummary double,Rating blob);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
		{
		}
	}


}
