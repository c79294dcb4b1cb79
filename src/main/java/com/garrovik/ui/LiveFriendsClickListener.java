/*
 * On click, opens AthleteListActivity from the fragment's activity, passing an
 * athlete_list_type_extra that holds a single-element int array with the value 6.
 */
package com.garrovik.ui;

import android.content.Intent;
import android.view.View;

import com.garrovik.AthleteListActivity;

class LiveFriendsClickListener implements View.OnClickListener
{
	final LiveFriendsFragment fragment;
	
	LiveFriendsClickListener(LiveFriendsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent(fragment.getActivity(), AthleteListActivity.class);
		intent.putExtra("athlete_list_type_extra", new int[] { 6 });
		fragment.startActivity(intent);
	}
}
