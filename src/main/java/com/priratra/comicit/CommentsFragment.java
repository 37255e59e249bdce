/*
 * Draws one post or comment as a comic panel: a character image chosen by gender, character name
 * and detected emotion over the author's clothes color, plus name, message, time, counts, profile
 * picture and an optional media icon. A like button toggles the viewer's like through a Graph API
 * request and updates the shared FeedsObj when it succeeds. The two-argument constructor supplies
 * context and data directly; when the system recreates the fragment with the empty constructor,
 * onCreate rebuilds them from the arguments and the hosting activity.
 */
package com.priratra.comicit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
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

import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
public class CommentsFragment extends SherlockFragment {
	
	private Session session;
	private Context context;
	private FeedsObj feeds;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ViewGroup parentViewGroup;
	
	public CommentsFragment() {
	}
	
	public CommentsFragment(Context context, FeedsObj feeds) {
		this.context = context;
		this.feeds = feeds;
		// Kept in the arguments for a fragment the system recreates through the empty constructor.
		Bundle args = new Bundle();
		args.putSerializable("feeds", feeds);
		setArguments(args);
		
		imageLoader = ImageLoader.getInstance();
		// The image loader is a shared singleton that is initialized again each time this runs;
		// media clicks pass it to Utility.loadPhoto together with the in-memory cache options.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this.context.getApplicationContext()));
		options = new DisplayImageOptions.Builder().cacheInMemory().build();
		
		session = Session.getActiveSession();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	if (context == null) {
    		// Recreated by the system: the post comes back from the arguments.
    		context = getActivity();
    		feeds = (FeedsObj) getArguments().getSerializable("feeds");
    		imageLoader = ImageLoader.getInstance();
    		imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
    		options = new DisplayImageOptions.Builder().cacheInMemory().build();
    		session = Session.getActiveSession();
    	}
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
       super.onActivityCreated(savedInstanceState);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View target = inflater.inflate(R.layout.list_item_feeds, container, false);
    	ViewHolder holder;
		
		if (target != null && target.getTag() instanceof ViewHolder) {
			holder = (ViewHolder)target.getTag();
		} else {
			target = inflater.inflate(R.layout.list_item_feeds, container, false);
			holder = new ViewHolder();
			
			holder.imageView = (ImageView)target.findViewById(R.id.imageViewCharacter);
			holder.imageViewFBLike = (ImageView)target.findViewById(R.id.imageViewFBLike);
			holder.imageViewMedia = (ImageView)target.findViewById(R.id.imageViewMedia);
			holder.name = (TextView)target.findViewById(R.id.textViewName);
			holder.message = (TextView)target.findViewById(R.id.textViewMessage);
			holder.created = (TextView)target.findViewById(R.id.textViewCreated);
			holder.comments = (TextView)target.findViewById(R.id.textViewComments);
			holder.likes = (TextView)target.findViewById(R.id.textViewLikes);
			holder.profilePicture = (ProfilePictureView)target.findViewById(R.id.profilePic);
			
			target.setTag(holder);
		}
		
		// Captured as finals so the media click listener keeps this post's values.
		final String type = feeds.getMediaType();
		final String src = feeds.getMediaSrc();
		final String alt = feeds.getMediaAlt();
		final String href = feeds.getMediaHref();
		
		holder.imageViewMedia.setImageDrawable(null);
		holder.imageViewMedia.setVisibility(View.GONE);
		
		// Seconds become milliseconds, and the long multiplier keeps the product in long
		// arithmetic; for example, 1,000 s becomes 1,000,000 ms.
		Date createdTime = new Date(feeds.getCreatedTime()*1000L);

		if (feeds.getMediaType() != null) {
			// The drawable name is Utility.TYPE followed by the media type.
			int largeIconId = context.getResources().getIdentifier(
					Utility.TYPE + feeds.getMediaType(), "drawable", context.getPackageName());

			holder.imageViewMedia.setImageResource(largeIconId);
			holder.imageViewMedia.setVisibility(View.VISIBLE);
			
			// An empty or null message is replaced in the FeedsObj itself with the string resource
			// named Utility.SHARED plus the media type.
			if (feeds.getMessage() == null || "".equals(feeds.getMessage())) {
				int id = context.getResources().getIdentifier(
						Utility.SHARED + feeds.getMediaType(), "string", context.getPackageName());
				
				feeds.setMessage(context.getString(id));
			}
		}

		View.OnClickListener onClickListenerMedia = new View.OnClickListener() {
			public void onClick(View v) {
				Utility.loadPhoto(
						type, src, href, alt,
						context, parentViewGroup, 
						imageLoader, options);
			}
		};
		
		holder.imageViewMedia.setOnClickListener(onClickListenerMedia);
    	
    	View.OnClickListener onClickListenerLike = new View.OnClickListener() {
			public void onClick(View v) {
				if (session != null) {
					List<String> permissions = session.getPermissions();
					// Without the publish permissions, the tap opens PermissionsActivity and sends
					// no request.
					if (!Utility.isSubsetOf(Utility.PUBLISH_PERMISSIONS, permissions)) {
						context.startActivity(new Intent(context, PermissionsActivity.class));
						
					} else {
						Request.Callback callback = new Request.Callback() {
					        public void onCompleted(Response response) {
					        	FacebookRequestError error = response.getError();
					        	// On error only a toast is shown, and the like state and count
					        	// stay as they were.
					        	if (error != null) {
					        		Utility.messageToast(context, error.getErrorMessage());
					        		
					        	} else {
					        		String extra = "";
					        		
					        		// The callback changes only the FeedsObj; the count text and
					        		// like icon set further down show the new values the next time
					        		// this view is created.
					        		if (feeds.isUserLikes()) {
					        			extra = context.getString(R.string.you_dont_like);
					        			feeds.setLikesCount(feeds.getLikesCount() - 1);
					        		} else {
					        			extra = context.getString(R.string.you_like);
					        			feeds.setLikesCount(feeds.getLikesCount() + 1);
					        		}
					        		
						       		feeds.setUserLikes(!feeds.isUserLikes());
						       		Utility.messageToast(context, extra);
					        	}
					        }
						};
						
						String path = feeds.getId() + Utility.LIKES;
						HttpMethod method;

				       	// DELETE removes an existing like and POST adds one, both sent to the
				       	// post's id followed by Utility.LIKES.
				       	if (feeds.isUserLikes()){
				       		method = HttpMethod.DELETE;
				       	} else {
				       		method = HttpMethod.POST;	
				       	}
						
						Request request = new Request(session, path, null, method, callback);
						RequestAsyncTask task = new RequestAsyncTask(request);
						task.execute();					
					}
				}
			}
		};
		
		holder.imageViewFBLike.setOnClickListener(onClickListenerLike);
    	
    	// The resource name joins Utility.CHAR, gender, character name, emotion name and
    	// expression with underscores, so every combination needs a matching drawable.
    	int imageResId = context.getResources().getIdentifier(
				Utility.CHAR
				+ feeds.getAuthor().getGender()
				+ "_" + feeds.getCharacterName()
				+ "_" + feeds.getEmotion().getName()
				+ "_" + feeds.getEmotion().getExpression(),
				"drawable",
				context.getPackageName());
		
		holder.imageView.setImageResource(imageResId);
		// The clothes color is a color resource id, resolved here to an ARGB value.
		holder.imageView.setBackgroundColor(context.getResources().getColor(feeds.getColorClothes()));
		
		holder.name.setText(feeds.getAuthor().getName());
		holder.message.setText(feeds.getMessage());
		Linkify.addLinks(holder.message, Linkify.WEB_URLS);
		holder.created.setText(Utility.dateTimeFormat.format(createdTime));
		holder.comments.setText(String.valueOf(feeds.getCommentsCount()));
		holder.likes.setText(String.valueOf(feeds.getLikesCount()));
		holder.profilePicture.setProfileId(feeds.getAuthor().getId());
		
		if (feeds.isUserLikes()) {
			holder.imageViewFBLike.setImageResource(R.drawable.fblike_on);
		} else {
			holder.imageViewFBLike.setImageResource(R.drawable.fblike_off);
		}		
		
		// The font is loaded from assets on every view creation and applied only to the name and
		// message.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/comic_sans_ms.ttf");
		
		holder.name.setTypeface(tf);
		holder.message.setTypeface(tf);
        
        return target;
    }
	
	/**
	 * Holds the inflated child views, so each one is looked up once and kept on the view's tag.
	 */
	private class ViewHolder {
		ImageView imageView, imageViewFBLike, imageViewMedia;
		TextView name, message, created, comments, likes;
		ProfilePictureView profilePicture;
	}
}
