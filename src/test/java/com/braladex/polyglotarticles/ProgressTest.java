/*
 * Checks persistence on two levels. ProgressDatabase keeps users and one lesson row per user and
 * lesson, and Program writes answers into 100 rolling cells per lesson and rates them out of 5.
 */
package com.braladex.polyglotarticles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.LessonInfo;
import model.User;

@RunWith(RobolectricTestRunner.class)
public class ProgressTest
{
	@Test
	public void databaseKeepsUsersAndTheirLessonRows() throws Exception
	{
		ProgressDatabase database = new ProgressDatabase(RuntimeEnvironment.getApplication(), "test.db");
		// A fresh database already holds one user.
		assertEquals(1, database.getAllUsers().size());
		User user = database.insertUser("Мария");
		assertEquals("Мария", database.getUserByName("Мария").name);
		assertNull(database.getUserByName("Иван"));

		LessonInfo info = database.getLessonInfo(user.id, 2);
		assertEquals(0, info.status);
		info.status = 1;
		info.totalGood = 7;
		// A change made to the array that getRatingData returns is saved with the row and read
		// back with it.
		info.getRatingData()[5] = 1;
		database.saveLessonInfo(user.id, 2, info);
		LessonInfo stored = database.getLessonInfo(user.id, 2);
		assertEquals(7, stored.totalGood);
		assertEquals(1, stored.getRatingData()[5]);
		// Another user's row of the same lesson stays apart
		assertEquals(0, database.getLessonInfo(database.getAllUsers().get(0).id, 2).totalGood);
	}

	@Test
	public void answersFillTheLast100CellsRoundAndRateThem()
	{
		for (int i = 0; i < 100; i++)
			Program.addCorrectAnswer(4);
		// With all 100 cells right the rating reaches the top value of 5, and cell 0 points at
		// cell 100.
		assertEquals(5F, Program.getRating(4), 0.001F);
		assertEquals(100, Program.getStatistic(4)[0]);

		// The 101st answer goes into cell 1 again
		Program.addWrongAnswer(4);
		byte[] cells = Program.getStatistic(4);
		assertEquals(1, cells[0]);
		assertEquals(0, cells[1]);
		assertEquals(1, cells[2]);
		// Cell 1 now holds 0 and the other 99 cells hold 1, so the rating is 99 × 0.05 = 4.95.
		assertEquals(4.95F, Program.getRating(4), 0.001F);
	}
}
