/*
 * Saves and restores learning progress through the Android backup service. onBackup turns every
 * user, with lessons 1 to 16, into one JSON object and writes it as a single UTF string under the
 * key "global"; onRestore reads that key back and merges it through restoreBackup and restoreUser.
 * Restoring finds or creates each user by name and saves only lesson entries that
 * LessonInfo.updateFrom reports as changed. The old and new state descriptors are not used.
 */
package com.braladex.polyglotarticles;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import model.LessonInfo;
import model.User;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupHelper extends BackupAgent
{
	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException
	{
		// Stays false when buildBackup returns null, and then no entity is written at all.
		boolean changed = false;

		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(byteStream);
		
		JSONObject json = buildBackup();
		if (json != null)
		{
			changed = true;
			String jsonText = json.toString();
			
			// writeUTF stores a two-byte length before the text, and readUTF in onRestore expects
			// the same format.
			dataStream.writeUTF(jsonText);
		}
		
		if(changed)
		{
			// The key must match the "global" check in onRestore.
			data.writeEntityHeader("global",  byteStream.size());
			data.writeEntityData(byteStream.toByteArray(), byteStream.size());
		}
	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException
	{
		while(data.readNextHeader())
		{
			String key = data.getKey();
			if (key.equals("global"))
			{
				int len = data.getDataSize();
				byte buffer[] = new byte[len];
				data.readEntityData(buffer, 0, len);
				
				ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
				DataInputStream dis = new DataInputStream(bis);
				
				String jsonText = dis.readUTF();
				
				try
				{
					JSONObject json = new JSONObject(jsonText);
					restoreBackup(json);
				}
				catch (Exception e)
				{
					// A bad payload is only printed; the restore does not fail.
					e.printStackTrace();
				}
			}
		}
	}

	public static JSONObject buildBackup()
	{
		try
		{
			// With no users this is null, the loop throws, and the catch makes the method return
			// null.
			ArrayList<User> users = Program.database.getAllUsers();
			JSONArray usersJson = new JSONArray();
			for (User u : users)
			{
				usersJson.put(buildUserJson(u));
			}

			JSONObject json = new JSONObject();
			// Format tag; restoreBackup does not read it.
			json.put("version", 1);
			json.put("users", usersJson);
			return json;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public static JSONObject buildUserJson(User u)
	{
		try
		{
			JSONArray dataJson = new JSONArray();
			// Lessons 1 to 16 are fixed; getLessonInfo inserts an empty row for any lesson the
			// user has not touched yet.
			for (int i = 1; i <= 16; i++)
			{
				LessonInfo info = Program.database.getLessonInfo(u.id, i);

				JSONObject item = new JSONObject();
				item.put("id", i);
				item.put("score", info.toJson());
				
				dataJson.put(item);
			}

			JSONObject json = new JSONObject();
			// Names are Base64 of their UTF-8 bytes; restoreUser decodes them the same way.
			json.put("name", Base64.encodeToString(u.name.getBytes("UTF-8"), Base64.DEFAULT));
			json.put("data", dataJson);
			
			return json;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public static boolean restoreBackup(JSONObject json)
	{
		if (json == null)
			return false;

		boolean isChanges = false;
		try
		{
			JSONArray usersJson = json.getJSONArray("users");
			for (int index = 0; index < usersJson.length(); index++)
			{
				JSONObject userJson = usersJson.getJSONObject(index);
				
				// One changed user is enough to report changes.
				if (restoreUser(userJson))
					isChanges = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return isChanges;
	}

	public static boolean restoreUser(JSONObject userJson)
	{
		boolean isChanges = false;

		try
		{
			String name = new String(Base64.decode(userJson.getString("name"), Base64.DEFAULT), "UTF-8");
			User u = Program.database.getUserByName(name);
			if (u == null)
			{
				u = Program.database.insertUser(name);
			}
			
			JSONArray dataJson = userJson.getJSONArray("data");
			for (int index = 0; index < dataJson.length(); index++)
			{
				JSONObject item = dataJson.getJSONObject(index);
				int itemId = item.getInt("id");
				
				// getLessonInfo creates a missing row, so the update in saveLessonInfo always
				// finds one.
				LessonInfo info = Program.database.getLessonInfo(u.id, itemId);
				if (info.updateFrom(item.getJSONObject("score")))
				{
					Program.database.saveLessonInfo(u.id, itemId, info);
					isChanges = true;
				}
			}
		}
		catch (Exception e)
		{
			// An error stops only this user's remaining entries; entries saved before it stay
			// saved and count as changes.
			e.printStackTrace();
		}

		return isChanges;
	}

}
