/*
 * Binds a list of feed posts to list rows that show the author's character image, the message,
 * time, comment and like counts, and a like toggle. getView reuses inflated rows through a
 * ViewHolder kept in the row's tag, then fills every field from the FeedsObj at that position. A
 * like click checks the stored session's permissions: without the publish set it opens
 * PermissionsActivity, and otherwise it sends a POST or DELETE to the post's likes path, and on
 * success flips the local like flag and count and refreshes the list. A media icon click hands the
 * post's media fields, the shared image loader and its options to Utility.loadPhoto.
 */
package com.priratra.comicit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.widget.ProfilePictureView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedsArrayAdapter extends ArrayAdapter<FeedsObj> {

	/**
	 * Holds the same list reference passed to super; getCount and getItem read from it directly.
	 */
	private List<FeedsObj> feedsList = new ArrayList<FeedsObj>();
	/**
	 * Captured once in the constructor and never reassigned, so a session that becomes active
	 * later is not seen by the like handler.
	 */
	private Session session;
	private Context context;
	private ViewGroup parentViewGroup;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Caches one row's child views so findViewById runs only when a row is inflated, not on every
	 * bind.
	 */
	private class ViewHolder {
		public ImageView imageView;
		public ImageView imageViewFBLike;
		public ImageView imageViewMedia;
		public TextView name;
		public TextView message;
		public TextView created;
		public TextView comments;
		public TextView likes;
		public ProfilePictureView profilePicture;
	}

	public FeedsArrayAdapter(Context context, int textViewResourceId,
			List<FeedsObj> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.feedsList = objects;

		// The ImageLoader is a process-wide singleton; it is initialised with a default
		// configuration built from the application context.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context
				.getApplicationContext()));
		// Images shown with these options are cached in memory.
		options = new DisplayImageOptions.Builder().cacheInMemory().build();
		
		session = Session.getActiveSession();
	}

	@Override
	public int getCount() {
		return this.feedsList.size();
	}

	@Override
	public FeedsObj getItem(int index) {
		return this.feedsList.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated when there is no recycled view or its tag is not a ViewHolder;
		// otherwise the cached holder is reused.
		if (convertView == null
				|| !(convertView.getTag() instanceof ViewHolder)) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_feeds, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imageViewCharacter);
			viewHolder.imageViewFBLike = (ImageView) convertView
					.findViewById(R.id.imageViewFBLike);
			viewHolder.imageViewMedia = (ImageView) convertView
					.findViewById(R.id.imageViewMedia);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.textViewName);
			viewHolder.message = (TextView) convertView
					.findViewById(R.id.textViewMessage);
			viewHolder.created = (TextView) convertView
					.findViewById(R.id.textViewCreated);
			viewHolder.comments = (TextView) convertView
					.findViewById(R.id.textViewComments);
			viewHolder.likes = (TextView) convertView
					.findViewById(R.id.textViewLikes);
			viewHolder.profilePicture = (ProfilePictureView) convertView
					.findViewById(R.id.profilePic);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final FeedsObj feeds = getItem(position);

		final String type = feeds.getMediaType();
		final String src = feeds.getMediaSrc();
		final String alt = feeds.getMediaAlt();
		final String href = feeds.getMediaHref();

		// Rows are recycled, so the media icon is cleared and hidden first; without this a post
		// with no media would show the icon of the previous post bound to the same row.
		viewHolder.imageViewMedia.setImageDrawable(null);
		viewHolder.imageViewMedia.setVisibility(View.GONE);

		// The created time is in seconds and Date wants milliseconds; the long literal makes the
		// product a long, so a value of 1000 becomes 1,000,000 ms.
		Date createdTime = new Date(feeds.getCreatedTime() * 1000L);

		if (feeds.getMediaType() != null) {
			// The drawable is looked up by name: Utility.TYPE followed by the media type.
			// getIdentifier returns 0 when no such resource exists.
			int resMediaId = this.context.getResources().getIdentifier(
					Utility.TYPE + feeds.getMediaType(), "drawable",
					this.context.getPackageName());
			viewHolder.imageViewMedia.setImageResource(resMediaId);
			viewHolder.imageViewMedia.setVisibility(View.VISIBLE);

			// An empty or null message is replaced by a "shared" string for the media type,
			// written back into the FeedsObj, so later binds of the same post find a message and
			// skip this.
			if (feeds.getMessage() == null || "".equals(feeds.getMessage())) {
				int resMediaShared = this.context.getResources().getIdentifier(
						Utility.SHARED + feeds.getMediaType(), "string",
						this.context.getPackageName());
				feeds.setMessage(context.getString(resMediaShared));
			}
		}

		// Listeners are created on each bind and capture this bind's final locals, so a recycled
		// row always acts on the post it currently shows.
		View.OnClickListener onClickListenerMedia = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utility.loadPhoto(type, src, href, alt, context,
						parentViewGroup, imageLoader, options);
			}

		};

		viewHolder.imageViewMedia.setOnClickListener(onClickListenerMedia);

		View.OnClickListener onClickListenerLike = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (session != null) {
					List<String> permissions = session.getPermissions();
					// Without the publish permissions no request is sent; the user is sent to
					// PermissionsActivity instead.
					if (!Utility.isSubsetOf(Utility.PUBLISH_PERMISSIONS,
							permissions)) {

						context.startActivity(new Intent(context,
								PermissionsActivity.class));
					} else {
						Request.Callback callback = new Request.Callback() {
							public void onCompleted(Response response) {
								FacebookRequestError error = response
										.getError();
								if (error != null) {

									Utility.messageToast(context,
											error.getErrorMessage());
								} else {
									String message = "";
									// isUserLikes still holds the value from before the request,
									// because only this callback flips it. For example, a liked
									// post with 5 likes whose DELETE succeeds ends with 4 likes
									// and liked set to false.
									if (feeds.isUserLikes()) {
										message = context
												.getString(R.string.you_dont_like);
										feeds.setLikesCount(feeds
												.getLikesCount() - 1);
									} else {
										message = context
												.getString(R.string.you_like);
										feeds.setLikesCount(feeds
												.getLikesCount() + 1);
									}
									feeds.setUserLikes(!feeds.isUserLikes());
									// Rebinding every row makes the new count and the like icon
									// visible.
									notifyDataSetChanged();
									Utility.messageToast(context, message);
								}
							}
						};

						// The Graph path is the post id followed by Utility.LIKES.
						String path = feeds.getId() + Utility.LIKES;
						// unlike when already liked, otherwise like
						HttpMethod httpMethod = feeds.isUserLikes() ? HttpMethod.DELETE
								: HttpMethod.POST;
						Request request = new Request(session, path, null,
								httpMethod, callback);
						RequestAsyncTask task = new RequestAsyncTask(request);
						task.execute();
					}
				}
			}
		};

		viewHolder.imageViewFBLike.setOnClickListener(onClickListenerLike);

		// The character drawable name joins the Utility.CHAR prefix, the author's gender, the
		// character name, and the emotion's name and expression with underscores; a name with no
		// matching drawable gives id 0.
		int resId = this.context.getResources().getIdentifier(
				Utility.CHAR + feeds.getAuthor().getGender() + "_" + feeds.getCharacterName() + "_" + feeds.getEmotion().getName() + "_" + feeds.getEmotion().getExpression(), "drawable",
				this.context.getPackageName());
		viewHolder.imageView.setImageResource(resId);
		// getColorClothes is passed to getColor, so it must hold a color resource id, not a color
		// value.
		viewHolder.imageView.setBackgroundColor(context.getResources().getColor(feeds.getColorClothes()));

		viewHolder.name.setText(feeds.getAuthor().getName());
		viewHolder.message.setText(feeds.getMessage());
		viewHolder.created.setText(Utility.dateTimeFormat.format(createdTime));
		viewHolder.comments.setText(String.valueOf(feeds.getCommentsCount()));
		viewHolder.likes.setText(String.valueOf(feeds.getLikesCount()));
		viewHolder.profilePicture.setProfileId(feeds.getAuthor().getId());

		// The like icon is set on every bind so a recycled row never keeps another post's state.
		if (feeds.isUserLikes()) {
			viewHolder.imageViewFBLike.setImageResource(R.drawable.fblike_on);
		} else {
			viewHolder.imageViewFBLike.setImageResource(R.drawable.fblike_off);
		}

		// The font is loaded from assets again on each getView call.
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/comic_sans_ms.ttf");

		viewHolder.name.setTypeface(font);
		viewHolder.message.setTypeface(font);

		return convertView;
	}
}
