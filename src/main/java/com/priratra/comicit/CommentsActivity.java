/*
 * Shows a post and its comments as swipeable comic panels, the post first and one comment per page
 * after it. onCreate seeds the page list with the post passed in the intent, then fetchData sends
 * a Facebook FQL multi-query whose callback turns each returned comment into a FeedsObj and
 * appends it. A per-author map keeps one character name and clothes color per author across all
 * pages, and comments the user writes in PostActivity come back through onActivityResult and are
 * appended the same way.
 */
package com.priratra.comicit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends SherlockFragmentActivity implements AdListener {
	
	private AdView adView;
	
	private FeedsObj feedsOriginal;
	private UserObj authorOriginal;
	/**
	 * Maps an author id to the first FeedsObj built for that author, whose character name and
	 * clothes color later items by the same author reuse.
	 */
	private Map<String, FeedsObj> characters;
	/**
	 * Backs the pager: index 0 is the original post and later entries follow in the order they
	 * were added.
	 */
	private List<FeedsObj> list;
	private CommentAdapter adapter;
	private ViewPager viewPager;
	private Session session;
	private SessionState state;
	private String postId;
	private Request.Callback callback;
	
	private EmotionParser emotionParser = new EmotionParser();
	private DBHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
		setContentView(R.layout.activity_comments);
		adView = Utility.setAdMob(this,adView);
		
		setSupportProgressBarIndeterminateVisibility(true);
		
		adapter = new CommentAdapter(getSupportFragmentManager());
		dbHelper = new DBHelper(getApplicationContext()); 
		characters = new HashMap<String, FeedsObj>();
		
		viewPager= (ViewPager)findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        UnderlinePageIndicator titleIndicator = (UnderlinePageIndicator)findViewById(R.id.indicator);
        titleIndicator.setViewPager(viewPager);
		
		session = Session.getActiveSession();
		state = session.getState();
		
		callback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				try {
					// Result sets are read by position, index 0 as comments, 1 as profiles and 2
					// as user info, matching the three named queries built in fetchData.
					JSONObject jsonO = response.getGraphObject().getInnerJSONObject();
					
					JSONArray jsonA = jsonO.getJSONArray("data");
					JSONArray feedsA = jsonA.getJSONObject(0).getJSONArray("fql_result_set");
					JSONArray namesA = jsonA.getJSONObject(1).getJSONArray("fql_result_set");
					JSONArray infoA = jsonA.getJSONObject(2).getJSONArray("fql_result_set");
					
					for (int i = 0; i < feedsA.length(); i++) {
						FeedsObj feeds = new FeedsObj();
						UserObj author = new UserObj();
						
						JSONObject comment = feedsA.getJSONObject(i);
						String authorId = comment.getString("fromid");
						String message = comment.getString("text");
						// The time is stored in seconds; CommentsFragment multiplies it by 1000 to
						// get milliseconds.
						long createdTime = comment.getInt("time");
						int commentsCount = 0;
						int likesCount = comment.getInt("likes");
						boolean userLikes = comment.getBoolean("user_likes");
						
						// Finds the profile row for this comment's author; if none matches, the
						// author keeps no name or type and the gender lookup below is skipped.
						for (int j = 0; j < namesA.length(); j++) {
							JSONObject profile = namesA.getJSONObject(j);
							if (authorId.equals(profile.getString("id"))) {
								author.setName(profile.getString("name"));
								author.setType(profile.getString("type"));
								break;
							}
						}
						
						// Gender is looked up only for profiles of type "user", so authors of any
						// other type are left without one.
						if ("user".equals(author.getType())) {
							for (int k = 0; k < infoA.length(); k++) {
								JSONObject info = infoA.getJSONObject(k);
								if (authorId.equals(info.getString("uid"))) {
									author.setGender(info.getString("sex"));
									break;
								}
							}
						}
						
						feeds.setId(comment.getString("id"));
						
						author.setId(authorId);
						feeds.setAuthor(author);
						
						feeds.setMessage(message);
						feeds.setCreatedTime(createdTime);
						feeds.setCommentsCount(commentsCount);
						feeds.setLikesCount(likesCount);
						feeds.setUserLikes(userLikes);
						
						EmotionObj emotion = emotionParser.getEmotion(message);
						feeds.setEmotion(emotion);
						
						FeedsObj prevFeeds = characters.get(authorId);
						
						// The first comment from an unseen author gets its character from
						// Utility.getCharacterByIdUser, and that returned object becomes both the
						// cached entry and the list item; later comments from the same author copy
						// its look instead.
						if (prevFeeds == null) {
							feeds = Utility.getCharacterByIdUser(getApplicationContext(), dbHelper, feeds, author);
							characters.put(authorId, feeds);
						} else {
							feeds.setCharacterName(prevFeeds.getCharacterName());
							feeds.setColorClothes(prevFeeds.getColorClothes());
						}
						
						list.add(feeds);		
					}
				} catch (Exception e) {
					Utility.message(CommentsActivity.this, getString(R.string.error), e.getMessage(), null);
				}
				
				// Runs whether or not parsing failed, so the pager shows whatever was added and
				// the progress spinner is turned off.
				adapter.notifyDataSetChanged();
				setSupportProgressBarIndeterminateVisibility(false);
			}
		};
		
		Bundle b = getIntent().getExtras();
		feedsOriginal = (FeedsObj)b.getSerializable(getString(R.string.var_feed));
		authorOriginal = feedsOriginal.getAuthor();
		postId = feedsOriginal.getId();
		// Seeded before any comment is parsed so that comments by the post's own author reuse the
		// post's character.
		characters.put(authorOriginal.getId(), feedsOriginal);
		
		// The list must exist before fetchData, because the callback appends to it.
		list = new ArrayList<FeedsObj>();
		list.add(feedsOriginal);
		
		fetchData();
	}
	
	private void fetchData() {
		// Uses the state captured in onCreate; when the session is not open, no request is sent
		// and the page list holds only the original post.
		if (state.isOpened()) {
			JSONObject json = new JSONObject();
			
			try {
				json.put("feeds",
							"SELECT id, fromid, text, time, likes, user_likes FROM comment WHERE post_id = '" + postId + "'");
				
				// The names query reads author ids from the #feeds result and the info query reads
				// ids from #names, so the three form one chain answered in a single request.
				json.put("names",
							"SELECT id, name, type FROM profile WHERE id IN (SELECT fromid FROM #feeds)");
				
				json.put("info",
							"SELECT uid, name, sex FROM user WHERE uid IN (SELECT id FROM #names)");
			} catch (JSONException jsonEx) {}
			
			String fql = json.toString();
			Bundle params = new Bundle();
			params.putString("q", fql);
			Request request = new Request(session, "/fql", params, HttpMethod.GET, callback);
			// Sends the request in the background; the callback above handles the response.
			Request.executeBatchAsync(request);
		}
	}
	
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Handles only a successful return from the PostActivity started by the chat menu item.
	    if (requestCode == Utility.REQUEST_CODE_POST && resultCode == RESULT_OK) {
	    	Bundle b = data.getExtras();
	        
	        String authorId = Utility.getUser(getApplicationContext()).getId();
	        String id = b.getString(getString(R.string.var_post_id));
	        String message = b.getString(getString(R.string.var_message));
	        long createdTime = b.getLong(getString(R.string.var_time));
	        
	        // The new comment's author carries just the current user's id, with no name or gender,
	        // and its like and comment counts keep their defaults.
	        FeedsObj feeds = new FeedsObj();
	        UserObj author = new UserObj();
	        author.setId(authorId);
	        
	        feeds.setId(id);
			feeds.setMessage(message);
			feeds.setCreatedTime(createdTime);
			
			feeds.setAuthor(author);
			
			EmotionObj emotion = emotionParser.getEmotion(message);
			feeds.setEmotion(emotion);
			
			FeedsObj prevFeeds = characters.get(authorId);
			if (prevFeeds == null) {
				feeds = Utility.getCharacterByIdUser(getApplicationContext(), dbHelper, feeds, author);
				characters.put(authorId, feeds);
			} else {
				feeds.setCharacterName(prevFeeds.getCharacterName());
				feeds.setColorClothes(prevFeeds.getColorClothes());
			}
			
	    	// Appended after every fetched comment, so the user's comment becomes the last page.
	    	list.add(feeds);
	        adapter.notifyDataSetChanged();
	    }
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_comments, menu);
        
		return true;	
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            break;
			case R.id.menu_item_chat:
				Bundle b = new Bundle();
				b.putString(getString(R.string.var_post_id), postId);
				// Passes the post id so PostActivity can attach the comment to this post; the
				// result arrives in onActivityResult.
				Utility.startActivityForResult(this, PostActivity.class, Utility.REQUEST_CODE_POST, b);
		        
		        break;
	        default:
	            return super.onOptionsItemSelected(item);
		}
        
        // Reached only for the handled home and chat items.
        return true;
    }

	@Override
	public void onDismissScreen(Ad arg0) {}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {}

	@Override
	public void onLeaveApplication(Ad arg0) {}

	@Override
	public void onPresentScreen(Ad arg0) {}

	@Override
	public void onReceiveAd(Ad arg0) {}
	
	
	/**
	 * Builds one fragment per list entry; notifyDataSetChanged after an append adds pages at the
	 * end.
	 */
	public class CommentAdapter extends FragmentPagerAdapter {
	     
	    public CommentAdapter(FragmentManager fm) {
	           super(fm);
	    }
	 
	    @Override
	    public int getCount() {
	           return list.size();
	    }
	 
	    @Override
	    public SherlockFragment getItem(int position) {
	           // The fragment gets the shared FeedsObj from the list, so changes it makes, such as
	           // like counts, land in the same object.
	           return new CommentsFragment(CommentsActivity.this, list.get(position));
	    }
	}
}
