/*
 * Shows the signed-in user's Facebook news feed as a paged list, fetching one six-hour time window
 * per page with a single FQL multi-query. fetchData builds the window from NOW, PAGE and INCREMENT
 * and sends the request. The shared callback turns the three result sets into FeedsObj items,
 * gives each one an emotion from EmotionParser and a character, appends them to list and rebinds
 * the adapter. A character is cached per author in characters, or else looked up through Utility
 * with DBHelper. The loading flag allows only one request in flight at a time. Tapping the footer
 * loads the next page, tapping a post opens its comments, and a post made in PostActivity is added
 * at the top through onActivityResult.
 */
package com.priratra.comicit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedsActivity extends SherlockActivity implements AdListener
{
	private AdView adView;
	private Request.Callback callback;
	private DBHelper dbHelper;
	/**
	 * Maps an actor id to the first FeedsObj built for that author, so later posts reuse its
	 * character name and clothes colour and each author keeps one character.
	 */
	private Map<String, FeedsObj> characters;
	private ListView listView;
	private TextView footerTextView;
	private FeedsArrayAdapter adapter;
	private List<FeedsObj> list;
	EmotionParser emotionParser = new EmotionParser();
	private Session session;
	private SessionState state;
	/**
	 * Fixed when the activity is created, so every page window is measured back from that moment,
	 * not from the time of each request.
	 */
	private long NOW = new Date().getTime()/1000; // milliseconds / 1000 = seconds
	/**
	 * Page n covers the window from NOW - n*INCREMENT (exclusive) to NOW - (n-1)*INCREMENT; the
	 * callback advances it after each response.
	 */
	private int PAGE = 1;
	private int POSITION = 0;
	private long INCREMENT = 60*60*6; // 6 hours
	/**
	 * Counts consecutive empty windows so that automatic paging stops after a run of them.
	 */
	private int attempts = 1;
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.activity_feeds);
		
		adView = Utility.setAdMob(this, adView);
		
		dbHelper = new DBHelper(this.getApplicationContext());
		characters = new HashMap<String, FeedsObj>();
		listView = (ListView) findViewById(R.id.listViewFeeds);
		TextView emptyView = (TextView) findViewById(R.id.emptyView);
		listView.setEmptyView(emptyView);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = inflater.inflate(R.layout.list_item_more, null, false);
		// The footer comes after every item, so its position equals list.size(); onItemClick uses
		// this to tell the footer from a post.
		listView.addFooterView(footerView);
		footerTextView = (TextView) footerView.findViewById(R.id.textViewName);
		list = new ArrayList<FeedsObj>();
		
		session = Session.getActiveSession();
		state = session.getState();
		
		callback = new Request.Callback()
		{
		    @Override
		    public void onCompleted(Response response)
		    {
		        // Cleared first so that the fetchData call for an empty page below is not blocked;
		        // PAGE advances on every response, so the next request always targets the older
		        // window.
		        loading = false;
		        PAGE++;
		        try
				{
		            // The batch result's data array is read by index as the feeds, names and info
		            // queries; any missing object or field throws into the catch below.
		            JSONObject json = response.getGraphObject().getInnerJSONObject();
				    JSONArray jsonArray = json.getJSONArray("data"); // JSON => Array
				    JSONArray jsonFeeds = jsonArray.getJSONObject(0).getJSONArray("fql_result_set");
				    JSONArray jsonNames = jsonArray.getJSONObject(1).getJSONArray("fql_result_set");
				    JSONArray jsonInfo = jsonArray.getJSONObject(2).getJSONArray("fql_result_set");
				    
				    if (jsonFeeds != null && jsonFeeds.length() > 0)
					{
				    	attempts = 1;
				    	for (int i = 0; i < jsonFeeds.length(); i++)
						{
							FeedsObj feedsObj = new FeedsObj();
							UserObj userObj = new UserObj();
							
							/* JSON => OBJ */
				            
							JSONObject jsonFeedsObj = jsonFeeds.getJSONObject(i);
							String postId = jsonFeedsObj.getString("post_id");
							String actorId = jsonFeedsObj.getString("actor_id");
							String message = jsonFeedsObj.getString("message");
							// created_time is in seconds, the same unit as NOW and the window
							// bounds.
							long createdTime = jsonFeedsObj.getInt("created_time");
							int commentsCount = jsonFeedsObj.getJSONObject("comments").getInt("count");
							int likesCount = 0;
							boolean userLikes = false;
							// Likes data may be absent; in that case the count stays 0 and
							// userLikes stays false.
							try
							{
								likesCount = jsonFeedsObj.getJSONObject("likes").getInt("count");
								userLikes = jsonFeedsObj.getJSONObject("likes").getBoolean("user_likes");
							}
							catch (Exception e) {}
							int type = jsonFeedsObj.getInt("type");
							String mediaHref = null;
							String mediaType = null;
							String mediaSrc = null;
							String mediaAlt = null;
							
							// Posts of type 46 skip attachment parsing; for other types a missing
							// attachment or media field throws to the outer catch and ends this
							// page.
							if (type != 46)
							{
								JSONObject attachment = jsonFeedsObj.getJSONObject("attachment");
							    JSONArray media = attachment.getJSONArray("media");
							    if (media != null && media.length() > 0)
								{
									// Only the first media item of an attachment is used.
									mediaHref = media.getJSONObject(0).getString("href"); // GET href
									mediaType = media.getJSONObject(0).getString("type"); // GET type
									mediaSrc = media.getJSONObject(0).getString("src"); // GET src
									mediaAlt = media.getJSONObject(0).getString("alt"); // GET alt
									// An empty alt text falls back to the attachment name when
									// that name is not empty.
									if ("".equals(mediaAlt)) // try to get name...
									{
										String attachmentName = attachment.getString("name");
										if (!"".equals(attachmentName))
										{
											mediaAlt = attachmentName;
										}
									}
								}
							}
							
							/* names (name, type) */
							
							for (int j = 0; j < jsonNames.length(); j++)
							{
								JSONObject jsonNamesObj = jsonNames.getJSONObject(j);
								if (actorId.equals(jsonNamesObj.getString("id"))) // same user => get name & type
								{
									userObj.setName(jsonNamesObj.getString("name"));
									userObj.setType(jsonNamesObj.getString("type"));
									break;
								}
							}
							
							/* info (sex) */
							
							if ("user".equals(userObj.getType())) // ONLY users
							{
								for (int k = 0; k < jsonInfo.length(); k++)
								{
									JSONObject jsonInfoObj = jsonInfo.getJSONObject(k);
									if (actorId.equals(jsonInfoObj.getString("uid"))) // same user => get gender
									{
										userObj.setGender(jsonInfoObj.getString("sex"));
										break;
									}
								}
							}
							
							/* CREATED FEEDS OBJECT */
							
							feedsObj.setId(postId);
							userObj.setId(actorId);
							feedsObj.setAuthor(userObj);
							feedsObj.setMessage(message);
							feedsObj.setCreatedTime(createdTime);
							feedsObj.setCommentsCount(commentsCount);
							feedsObj.setLikesCount(likesCount);
							feedsObj.setUserLikes(userLikes);
							feedsObj.setType(type);
							EmotionObj emotionObj = emotionParser.getEmotion(message);
							feedsObj.setEmotion(emotionObj);
							feedsObj.setMediaHref(mediaHref);
							feedsObj.setMediaType(mediaType);
							feedsObj.setMediaSrc(mediaSrc);
							feedsObj.setMediaAlt(mediaAlt);
							
							FeedsObj characterObj = characters.get(actorId);
							if (characterObj == null)
							{
								// Getting character
								feedsObj = Utility.getCharacterByIdUser(getApplicationContext(), dbHelper, feedsObj, userObj);
								characters.put(actorId, feedsObj);
							}
							else
							{
								// Same character as previous feeds of this author
								feedsObj.setCharacterName(characterObj.getCharacterName());
								feedsObj.setColorClothes(characterObj.getColorClothes());
							}
							
							/* ADD LIST */
							
							list.add(feedsObj);
						}
						
				    	/* ADAPTER */
				    	
						adapter = new FeedsArrayAdapter(FeedsActivity.this, R.layout.list_item_feeds, list);
						listView.setAdapter(adapter);
						setSupportProgressBarIndeterminateVisibility(false);
						footerTextView.setText(R.string.more);
					}
					else if (attempts <= 8)
					{
						// An empty page triggers a request for the next window, up to 8 in a row.
						// attempts is reset to 1 whenever a page has posts.
						attempts++;
						fetchData();
					}
					else
					{
						setSupportProgressBarIndeterminateVisibility(false);
						footerTextView.setText(R.string.more);
					}
				}
				catch (Exception e)
				{
					// Any parse or missing-field error ends this page with a message. PAGE has
					// still advanced above.
					Utility.message(FeedsActivity.this, getString(R.string.error), e.getMessage(), null);
					setSupportProgressBarIndeterminateVisibility(false);
					footerTextView.setText(R.string.more);
				}
				
				// Runs on success, empty and error paths alike; it scrolls back to the footer
				// position that was tapped, so new items appear just below the earlier ones.
				listView.setSelection(POSITION);
			}
		};
		
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				if (position == list.size()) // last item
				{
					POSITION = position; // remember it...
					fetchData();
				}
				else
				{
					Intent intent = new Intent(getApplicationContext(), CommentsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(getString(R.string.var_feed), list.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		};
		
		listView.setOnItemClickListener(onItemClickListener);
		
		fetchData();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    	// After a logout confirmed in MainActivity, that screen is started again and this one
    	// closes.
    	if (requestCode == Utility.REQUEST_CODE_MAIN && resultCode == RESULT_OK)
    	{
			// LOGOUT => refresh MainActivity
			Utility.startActivity(this, MainActivity.class, null);
			finish(); // force FeedsActivity die
		}
    	if (requestCode == Utility.REQUEST_CODE_POST && resultCode == RESULT_OK)
    	{
    		// POST
			Bundle extra = intent.getExtras();
			// A new post is credited to the current user, so it shares that user's cached
			// character if one exists.
			String id = Utility.getUser(getApplicationContext()).getId();
			String postId = extra.getString(getString(R.string.var_post_id));
			String message = extra.getString(getString(R.string.var_message));
			long createdTime = extra.getLong(getString(R.string.var_time));
			FeedsObj feedsObj = new FeedsObj();
			UserObj userObj = new UserObj();
			userObj.setId(id);
			feedsObj.setId(postId);
			feedsObj.setMessage(message);
			feedsObj.setCreatedTime(createdTime);
			feedsObj.setAuthor(userObj);
			EmotionObj emotionObj = emotionParser.getEmotion(message);
			feedsObj.setEmotion(emotionObj);
			FeedsObj characterObj = characters.get(id);
			if (characterObj == null)
			{
				// Getting character
				feedsObj = Utility.getCharacterByIdUser(getApplicationContext(), dbHelper, feedsObj, userObj);
				characters.put(id, feedsObj);
			}
			else
			{
				// Same character as previous feeds of this author
				feedsObj.setCharacterName(characterObj.getCharacterName());
				feedsObj.setColorClothes(characterObj.getColorClothes());
			}
			// The new post goes at the top; the adapter is null if no page with posts has loaded
			// yet, so it is created here.
			list.add(0, feedsObj);
			if (adapter == null)
			{
				adapter = new FeedsArrayAdapter(FeedsActivity.this, R.layout.list_item_feeds, list);
				listView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
			POSITION = 0;
			listView.setSelection(POSITION);
		}
    }
    
    private void fetchData()
	{
    	// No request is made unless the session was open, nor while a page is loading. state is
    	// read only once, in onCreate.
    	if (state.isOpened() && !loading)
    	{
    		long sinceTime = NOW - (PAGE * INCREMENT);
    		long untilTime = NOW - ((PAGE-1) * INCREMENT);
	    	JSONObject jsonFQL = new JSONObject();
			try
			{
				jsonFQL.put("feeds", "SELECT post_id, actor_id, message, created_time, comments.count, likes.count, likes.user_likes, type, attachment.media, attachment.name FROM stream WHERE filter_key in (SELECT filter_key FROM stream_filter WHERE uid=me() AND type='newsfeed') AND type in (46, 65, 80, 128, 247) AND is_hidden = 0 AND created_time <= " + untilTime + " AND created_time > " + sinceTime + " ORDER BY created_time DESC");
				// #feeds refers to the result of the feeds query in the same multi-query, so names
				// depends on feeds and info on names.
				jsonFQL.put("names", "SELECT id, name, type FROM profile WHERE id IN (SELECT actor_id FROM #feeds)");
				jsonFQL.put("info", "SELECT uid, name, sex FROM user WHERE uid IN (SELECT id FROM #names)"); // JUST USER (to get gender)
			}
			catch (JSONException e) {}
			String fqlQuery = jsonFQL.toString();
	        Bundle params = new Bundle();
	        params.putString("q", fqlQuery);
	        /* MAKE REQUEST */
			loading = true;
			Request request = new Request(session, "/fql", params, HttpMethod.GET, callback);
			Request.executeBatchAsync(request);
			
			setSupportProgressBarIndeterminateVisibility(true);
			footerTextView.setText(R.string.loading);
		}
	}

	@Override
	public void onDestroy()
	{
		// adView is null when no ad view was set up, so it is only destroyed if it exists.
		if (adView != null)
		{
			adView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.activity_feeds, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		Bundle bundle;
		switch (item.getItemId())
		{
			case android.R.id.home: // return
			{
				finish();
			}
			break;
			case R.id.menu_item_chat: // post
			{
				Utility.startActivityForResult(this, PostActivity.class, Utility.REQUEST_CODE_POST, null);
			}
			break;
			case R.id.menu_item_me: // me
			{
				Utility.startActivity(this, UserActivity.class, null);
			}
			break;
			case R.id.menu_item_friends: // friends
			{
				Utility.startActivity(this, FriendsActivity.class, null);
			}
			break;
			case R.id.menu_item_help: // help
			{
				Utility.startActivity(this, HelpActivity.class, null);
			}
			break;
			case R.id.menu_item_about: // about
			{
				Utility.startActivity(this, AboutActivity.class, null);
			}
			break;
			case R.id.menu_item_logout: // logout
			{
				bundle = new Bundle();
				// Tells MainActivity that the user is logged in; the logout outcome comes back
				// through onActivityResult with REQUEST_CODE_MAIN.
				bundle.putBoolean(getString(R.string.var_logged_in), true);
				Utility.startActivityForResult(this, MainActivity.class, Utility.REQUEST_CODE_MAIN, bundle);
			}
			break;
			default:
			{
				result = super.onOptionsItemSelected(item);
			}
			break;
		}
		return result;
	}
	
	/* AD_MOB */

	@Override
	public void onDismissScreen(Ad arg0)
	{
		
	}

	/**
	 * The AdListener callbacks leave the feed state and the list unchanged.
	 */
	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1)
	{
		
	}

	@Override
	public void onLeaveApplication(Ad arg0)
	{
		
	}

	@Override
	public void onPresentScreen(Ad arg0)
	{
		
	}

	@Override
	public void onReceiveAd(Ad arg0)
	{
		
	}
}
