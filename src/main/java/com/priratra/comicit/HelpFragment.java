/*
 * One help page: inflates the help_page layout and fills its image, looked up by drawable name,
 * and its text.
 */
package com.priratra.comicit;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Text and image come in through the constructor, which also keeps them in the fragment's
 * arguments, so that a fragment the system recreates through the empty constructor gets them back.
 */
@SuppressLint("ValidFragment")
public class HelpFragment extends SherlockFragment {

	String text;
	String image;
	
	public HelpFragment() {
	}
	
	public HelpFragment(String text, String image) {
		this.text = text;
		this.image = image;
		Bundle args = new Bundle();
		args.putString("text", text);
		args.putString("image", image);
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both values are read back from the arguments, so a fragment recreated through the empty
		// constructor ends with the same fields as one built with the two-argument constructor.
		text = getArguments().getString("text");
		image = getArguments().getString("image");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.help_page, container, false);
		ImageView imageView = (ImageView) layout.findViewById(R.id.imageViewHelp);
		TextView textView = (TextView) layout.findViewById(R.id.textViewHelp);
		// image is a drawable resource name; getIdentifier returns 0 when no drawable has that
		// name.
		int id = getActivity().getResources().getIdentifier(image, "drawable", getActivity().getPackageName());
		imageView.setImageResource(id);
		textView.setText(text);
		return layout;
	}
}
