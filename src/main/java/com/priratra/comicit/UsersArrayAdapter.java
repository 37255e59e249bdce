/*
 * Supplies list rows that show each user's name beside their profile picture, taken from the list
 * given to the constructor. getView reuses a recycled row that already carries a ViewHolder tag
 * and otherwise inflates a new row, caching its two child views in a new holder.
 */
package com.priratra.comicit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;

import java.util.ArrayList;
import java.util.List;

public class UsersArrayAdapter extends ArrayAdapter<UserObj> {

	private List<UserObj> users = new ArrayList<UserObj>();

	public UsersArrayAdapter(Context context, int textViewResourceId,
			List<UserObj> objects) {
		super(context, textViewResourceId, objects);

		// Keeps the same list the superclass got, so getCount and getItem read exactly what the
		// adapter was built with.
		users = objects;
	}

	@Override
	public int getCount() {
		return this.users.size();
	}

	@Override
	public UserObj getItem(int index) {
		return this.users.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder viewHolder;
		// The instanceof check also rejects a recycled view whose tag is null or of another type;
		// that view is not used and a fresh row is inflated.
		if (row != null && row.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) row.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater
					.inflate(R.layout.list_item_profile_pic, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) row.findViewById(R.id.textViewName);
			viewHolder.profilePicture = (ProfilePictureView) row
					.findViewById(R.id.profilePic);
			row.setTag(viewHolder);
		}

		UserObj user = getItem(position);

		// Each bind sets both views, so a recycled row shows nothing left over from the user it
		// held before.
		viewHolder.name.setText(user.getName());
		viewHolder.profilePicture.setProfileId(user.getId());

		return row;
	}

	private class ViewHolder {
		TextView name;
		ProfilePictureView profilePicture;
	}
}
