/*
 * Feeds the lesson list, one row per LessonItem, where position p stands for lesson p + 1. Each
 * row shows the title, description and Program's rating for that lesson, and a circle tinted by
 * state: locked, finished at a rating of 4.5 or more, or in progress. Rows are recycled through a
 * view holder kept in the view's tag.
 */
package com.braladex.polyglotarticles;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import util.DrawableUtils;
import util.ThemeUtils;

class LessonListAdapter extends BaseAdapter
{
	private Activity activity;

	private ArrayList<LessonItem> lessonItems;

	/**
	 * Stored in the row's tag so recycled rows skip the findViewById lookups.
	 */
	static class LessonViewHolder
	{
		ImageView icon;
		TextView title;
		TextView desc;
		TextView ratingValue;
	}

	LessonListAdapter(Activity activity, ArrayList<LessonItem> lessonItems)
	{
		this.activity = activity;
		this.lessonItems = lessonItems;
	}

	@Override
	public int getCount()
	{
		return lessonItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		// No item object or id is given; callers work by position.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LessonViewHolder holder;
		if(convertView == null)
		{
			convertView = activity.getLayoutInflater().inflate(R.layout.lesson_list_item, null);

			holder = new LessonViewHolder();
			holder.icon = convertView.findViewById(R.id.icon);
			holder.title = convertView.findViewById(R.id.title);
			holder.desc = convertView.findViewById(R.id.desc);
			holder.ratingValue = convertView.findViewById(R.id.ratingValue);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (LessonViewHolder) convertView.getTag();
		}

		LessonItem item = lessonItems.get(position);
		holder.title.setText(item.title);
		holder.desc.setText(item.description);
		// Position 0 is lesson 1, matching the numbering Program uses.
		final int id = position +1;
		
		final float score = Program.getRating(id);
		holder.ratingValue.setText(String.format(Locale.ENGLISH, "%3.1f", score));

		// Locked lessons get the disabled color and no rating
		int color;
		// Status 0 means locked: disabled color and the rating hidden.
		if (Program.getStatus(id) == 0)
		{
			color = ThemeUtils.getColor(activity, R.attr.theme_color_circle_disabled);
			holder.ratingValue.setVisibility(View.INVISIBLE);
		}
		else if (score >= 4.5F)
		{
			color = ThemeUtils.getColor(activity, R.attr.theme_color_circle_finished);
			// Here the score is at least 4.5, so the rating is visible.
			holder.ratingValue.setVisibility(score > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		else
		{
			color = ThemeUtils.getColor(activity, R.attr.theme_color_circle_current);
			// A lesson still at 0 shows no rating.
			holder.ratingValue.setVisibility(score > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		
		Drawable circle = DrawableUtils.tint(activity, R.drawable.circle, color);
		holder.icon.setImageDrawable(circle);

		return convertView;
	}

}
