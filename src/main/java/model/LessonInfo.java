/*
 * A mutable progress record that Program updates and the database stores. toJson and updateFrom
 * turn it into and back from a JSON object for backup, with the rating array carried as Base64.
 */
package model;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * A user's progress in one lesson. The rating data holds in [0] the cell of the latest answer (0
 * before any) and in [1..100] 1 for a right answer, 0 for a wrong one, NO_ANSWER for none yet.
 */
public class LessonInfo
{
	public static final byte NO_ANSWER = 2;

	public int id;
	// 0 is locked
	public int status;
	public int totalGood;
	public int totalBad;
	public double ratingSummary;
	/**
	 * 101 bytes: the cursor byte plus 100 answer cells, which addAnswer indexes through cell 0.
	 */
	private byte[] ratingData = new byte[101];

	public LessonInfo()
	{
		// Cell 0 stays 0, so the first answer goes into cell 1.
		Arrays.fill(ratingData, 1, ratingData.length, NO_ANSWER);
	}

	public byte[] getRatingData()
	{
		// Returns the live array, so writes to it change this record.
		return ratingData;
	}

	public void setRatingData(byte[] ratingData)
	{
		this.ratingData = ratingData;
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("status", status);
		json.put("totalGood", totalGood);
		json.put("totalBad", totalBad);
		json.put("ratingSummary", ratingSummary);
		json.put("rating", Base64.encodeToString(ratingData, Base64.NO_WRAP));
		return json;
	}

	/**
	 * Takes the backup's values where they differ from these and says whether any did. The id is
	 * the row of this install and stays.
	 */
	public boolean updateFrom(JSONObject json) throws JSONException
	{
		int status = json.getInt("status");
		int totalGood = json.getInt("totalGood");
		int totalBad = json.getInt("totalBad");
		double ratingSummary = json.getDouble("ratingSummary");
		byte[] ratingData = Base64.decode(json.getString("rating"), Base64.NO_WRAP);
		// Compares before assigning so the result says whether the restore changed anything;
		// restoring the same data a second time gives false.
		boolean changed = status != this.status || totalGood != this.totalGood || totalBad != this.totalBad
				|| ratingSummary != this.ratingSummary || !Arrays.equals(ratingData, this.ratingData);
		this.status = status;
		this.totalGood = totalGood;
		this.totalBad = totalBad;
		this.ratingSummary = ratingSummary;
		this.ratingData = ratingData;
		return changed;
	}
}
