/*
 * Adapter that always reports one row, inflated from list_item, with white title and translucent
 * white description.
 */
package com.braladex.polyglotarticles;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import util.DrawableUtils;

public class RateAdapter extends BaseAdapter
{
	/**
	 * Kept in the view's tag so a reused row skips its lookups.
	 */
	class RateViewHolder
	{
		ImageView icon;
		TextView title;
		TextView desc;
	}

	private Activity activity;

	RateAdapter(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public int getCount()
	{
		// One row no matter what data exists.
		return 1;
	}

	@Override
	public Object getItem(int position)
	{
		// No item object or id is given; the single row is used by position.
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
		RateViewHolder holder;
		if(convertView == null)
		{
			convertView = activity.getLayoutInflater().inflate(R.layout.list_item, null);
			
			holder = new RateViewHolder();
			holder.icon = convertView.findViewById(R.id.icon);
			holder.title = convertView.findViewById(R.id.title);
			holder.desc = convertView.findViewById(R.id.desc);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (RateViewHolder) convertView.getTag();
		}

		holder.title.setTextColor(Color.WHITE);
		// ARGB value: white with alpha 0x99, about 60 percent opaque.
		holder.desc.setTextColor(0x99FFFFFF);
		
		if (1 == 0)
		{
			holder.icon.setImageDrawable(DrawableUtils.tint(activity, R.drawable.ic_menu_star, Color.WHITE));
			holder.title.setText(R.string.rate_title);
			holder.desc.setText(R.string.rate_text);
		}

		return convertView;
	}

}
