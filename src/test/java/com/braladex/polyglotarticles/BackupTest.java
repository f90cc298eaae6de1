/*
 * Robolectric tests of BackupHelper. The first writes progress for two users with onBackup as one
 * entity keyed "global", restores it into a new database and compares the progress field by field.
 * The second checks that a payload which is not JSON is ignored. Both tests use the static
 * Program.database, which the first test replaces with a fresh one before restoring.
 */
package com.braladex.polyglotarticles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupDataOutput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

import java.util.ArrayList;

import model.LessonInfo;
import model.User;

@RunWith(RobolectricTestRunner.class)
public class BackupTest
{
	private static ArrayList<LessonInfo> progress(String userName) throws Exception
	{
		// Snapshots lessons 1 to 16 of the named user for later comparison.
		User user = Program.database.getUserByName(userName);
		ArrayList<LessonInfo> lessons = new ArrayList<>();
		for (int i = 1; i <= 16; i++)
			lessons.add(Program.database.getLessonInfo(user.id, i));
		return lessons;
	}

	private static void assertSameProgress(ArrayList<LessonInfo> expected, ArrayList<LessonInfo> actual)
	{
		for (int i = 0; i < expected.size(); i++)
		{
			assertEquals(expected.get(i).status, actual.get(i).status);
			assertEquals(expected.get(i).totalGood, actual.get(i).totalGood);
			assertEquals(expected.get(i).totalBad, actual.get(i).totalBad);
			// A delta of 0, so ratingSummary must come back exactly after its trip through JSON.
			assertEquals(expected.get(i).ratingSummary, actual.get(i).ratingSummary, 0);
			assertArrayEquals(expected.get(i).getRatingData(), actual.get(i).getRatingData());
		}
	}

	@Test
	public void progressOfEveryUserIsBackedUpAndRestoredByName() throws Exception
	{
		// Gives the default user one right and one wrong answer in lesson 1 and unlocks lesson 2,
		// so its rows differ from a fresh install's.
		Program.addCorrectAnswer(1);
		Program.addWrongAnswer(1);
		Program.unlockLesson(2);
		// A second user with a Cyrillic name, so the restore has to carry that name back and match
		// that user by it.
		User maria = Program.database.insertUser("Мария");
		LessonInfo info = Program.database.getLessonInfo(maria.id, 3);
		info.status = 1;
		info.totalBad = 4;
		// Writes cell 0 directly so the user's rating array differs from the default one.
		info.getRatingData()[0] = 9;
		Program.database.saveLessonInfo(maria.id, 3, info);
		String guest = Program.database.getAllUsers().get(0).name;
		ArrayList<LessonInfo> guestProgress = progress(guest);
		ArrayList<LessonInfo> mariaProgress = progress("Мария");

		BackupDataOutput output = BackupDataOutputFactory.newInstance();
		// onBackup gets no old or new state descriptors; the test reads only what it writes into
		// output.
		Robolectric.setupBackupAgent(BackupHelper.class).onBackup(null, output, null);
		BackupDataEntity entity = shadowOf(output).getEntities().get(0);
		assertEquals("global", entity.key());

		// A fresh install, with only its default user
		Program.database = new ProgressDatabase(RuntimeEnvironment.getApplication(), "fresh.db");
		BackupHelper agent = Robolectric.setupBackupAgent(BackupHelper.class);
		agent.onRestore(BackupDataInputBuilder.newBuilder().addEntity(entity).build(), 1, null);
		// Two users, the fresh default one and the restored second one, so the backed-up default
		// user was matched rather than added again.
		assertEquals(2, Program.database.getAllUsers().size());
		assertSameProgress(guestProgress, progress(guest));
		assertSameProgress(mariaProgress, progress("Мария"));

		// The same restore again changes nothing
		assertFalse(BackupHelper.restoreBackup(BackupHelper.buildBackup()));
		// Repeating the restore also adds no user.
		assertEquals(2, Program.database.getAllUsers().size());
	}

	@Test
	public void aPayloadThatDoesNotParseIsSkipped() throws Exception
	{
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		// The entity carries writeUTF output whose text is not valid JSON.
		new java.io.DataOutputStream(bytes).writeUTF("{not json");
		Robolectric.setupBackupAgent(BackupHelper.class).onRestore(BackupDataInputBuilder.newBuilder()
				.addEntity(BackupDataEntity.create("global", bytes.toByteArray())).build(), 1, null);
		// Still only one user, so nothing was added from the broken payload.
		assertEquals(1, Program.database.getAllUsers().size());
	}
}
