/*
 * Gathers static helpers for the app's screens: themed dialogs and toasts, an image popup, banner
 * ad setup, activity navigation, and user and character settings kept in the default shared
 * preferences. saveUser and saveCharacter write the keys that getUser reads back, with -1 meaning
 * no character or color chosen yet. getCharacterByIdUser picks a character name and clothing color
 * for a feed item. It tries the stored user first, then the database friend record, then random
 * values. The resource id tables and random helpers below supply those values.
 */
package com.priratra.comicit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class Utility {
	public static int vibration = 50;

	public static String googleAdMob = "YOUR_ADMOB_PUBLISHER_ID";
	/**
	 * Formats as two-digit day, abbreviated month name, four-digit year and 24-hour time; a single
	 * instance is shared by all callers.
	 */
	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"dd MMM yyyy HH:mm");

	// Activities - Fragments
	public static int REQUEST_CODE_MAIN = 1;
	/**
	 * The request codes are distinct so that a returned result can be matched to the activity
	 * started with it.
	 */
	public static int REQUEST_CODE_POST = 2;

	public static String CHAR = "char_";
	public static String COLOR = "color_";
	public static String TYPE = "type_";
	public static String SHARED = "shared_";
	public static String LIKES = "/likes";
	/**
	 * Arrays.asList gives fixed-size lists, so adding to or removing from these permission lists
	 * throws.
	 */
	public static final List<String> PUBLISH_PERMISSIONS = Arrays
			.asList("publish_stream");
	public static final List<String> READ_PERMISSIONS = Arrays
			.asList("read_stream");
	/**
	 * Upper bound for getRandomExpression, which therefore yields "1", "2" or "3".
	 */
	private static int qExpressions = 3;

	/**
	 * Five entries, so getRandomCharacter draws indexes 0 to 4 and produces names "001" to "005".
	 */
	public static int[] mImageIdsMales = { R.drawable.char_male_001_default_1,
			R.drawable.char_male_002_default_1,
			R.drawable.char_male_003_default_1,
			R.drawable.char_male_004_default_1,
			R.drawable.char_male_005_default_1,
	};

	public static int[] mImageIdsFemales = { R.drawable.char_female_001_default_1,
			R.drawable.char_female_002_default_1,
			R.drawable.char_female_003_default_1,
			R.drawable.char_female_004_default_1,
			R.drawable.char_female_005_default_1,
	};

	/**
	 * getColorResId indexes this table directly, so a saved color is a position in it rather than
	 * a resource id; getRandomColor picks any position from 0 to length - 1.
	 */
	public static int[] mColorIds = { R.color.color_000000,
			R.color.color_000033, R.color.color_000066, R.color.color_000099,
			R.color.color_0000CC, R.color.color_0000FF, R.color.color_003300,
			R.color.color_003333, R.color.color_003366, R.color.color_003399,
			R.color.color_0033CC, R.color.color_0033FF, R.color.color_006600,
			R.color.color_006633, R.color.color_006666, R.color.color_006699,
			R.color.color_0066CC, R.color.color_0066FF, R.color.color_009900,
			R.color.color_009933, R.color.color_009966, R.color.color_009999,
			R.color.color_0099CC, R.color.color_0099FF, R.color.color_00CC00,
			R.color.color_00CC33, R.color.color_00CC66, R.color.color_00CC99,
			R.color.color_00CCCC, R.color.color_00CCFF, R.color.color_00FF00,
			R.color.color_00FF33, R.color.color_00FF66, R.color.color_00FF99,
			R.color.color_00FFCC, R.color.color_00FFFF, R.color.color_330000,
			R.color.color_330033, R.color.color_330066, R.color.color_330099,
			R.color.color_3300CC, R.color.color_3300FF, R.color.color_333300,
			R.color.color_333333, R.color.color_333366, R.color.color_333399,
			R.color.color_3333CC, R.color.color_3333FF, R.color.color_336600,
			R.color.color_336633, R.color.color_336666, R.color.color_336699,
			R.color.color_3366CC, R.color.color_3366FF, R.color.color_339900,
			R.color.color_339933, R.color.color_339966, R.color.color_339999,
			R.color.color_3399CC, R.color.color_3399FF, R.color.color_33CC00,
			R.color.color_33CC33, R.color.color_33CC66, R.color.color_33CC99,
			R.color.color_33CCCC, R.color.color_33CCFF, R.color.color_33FF00,
			R.color.color_33FF33, R.color.color_33FF66, R.color.color_33FF99,
			R.color.color_33FFCC, R.color.color_33FFFF, R.color.color_660000,
			R.color.color_660033, R.color.color_660066, R.color.color_660099,
			R.color.color_6600CC, R.color.color_6600FF, R.color.color_663300,
			R.color.color_663333, R.color.color_663366, R.color.color_663399,
			R.color.color_6633CC, R.color.color_6633FF, R.color.color_666600,
			R.color.color_666633, R.color.color_666666, R.color.color_666699,
			R.color.color_6666CC, R.color.color_6666FF, R.color.color_669900,
			R.color.color_669933, R.color.color_669966, R.color.color_669999,
			R.color.color_6699CC, R.color.color_6699FF, R.color.color_66CC00,
			R.color.color_66CC33, R.color.color_66CC66, R.color.color_66CC99,
			R.color.color_66CCCC, R.color.color_66CCFF, R.color.color_66FF00,
			R.color.color_66FF33, R.color.color_66FF66, R.color.color_66FF99,
			R.color.color_66FFCC, R.color.color_66FFFF, R.color.color_990000,
			R.color.color_990033, R.color.color_990066, R.color.color_990099,
			R.color.color_9900CC, R.color.color_9900FF, R.color.color_993300,
			R.color.color_993333, R.color.color_993366, R.color.color_993399,
			R.color.color_9933CC, R.color.color_9933FF, R.color.color_996600,
			R.color.color_996633, R.color.color_996666, R.color.color_996699,
			R.color.color_9966CC, R.color.color_9966FF, R.color.color_999900,
			R.color.color_999933, R.color.color_999966, R.color.color_999999,
			R.color.color_9999CC, R.color.color_9999FF, R.color.color_99CC00,
			R.color.color_99CC33, R.color.color_99CC66, R.color.color_99CC99,
			R.color.color_99CCCC, R.color.color_99CCFF, R.color.color_99FF00,
			R.color.color_99FF33, R.color.color_99FF66, R.color.color_99FF99,
			R.color.color_99FFCC, R.color.color_99FFFF, R.color.color_CC0000,
			R.color.color_CC0033, R.color.color_CC0066, R.color.color_CC0099,
			R.color.color_CC00CC, R.color.color_CC00FF, R.color.color_CC3300,
			R.color.color_CC3333, R.color.color_CC3366, R.color.color_CC3399,
			R.color.color_CC33CC, R.color.color_CC33FF, R.color.color_CC6600,
			R.color.color_CC6633, R.color.color_CC6666, R.color.color_CC6699,
			R.color.color_CC66CC, R.color.color_CC66FF, R.color.color_CC9900,
			R.color.color_CC9933, R.color.color_CC9966, R.color.color_CC9999,
			R.color.color_CC99CC, R.color.color_CC99FF, R.color.color_CCCC00,
			R.color.color_CCCC33, R.color.color_CCCC66, R.color.color_CCCC99,
			R.color.color_CCCCCC, R.color.color_CCCCFF, R.color.color_CCFF00,
			R.color.color_CCFF33, R.color.color_CCFF66, R.color.color_CCFF99,
			R.color.color_CCFFCC, R.color.color_CCFFFF, R.color.color_FF0000,
			R.color.color_FF0033, R.color.color_FF0066, R.color.color_FF0099,
			R.color.color_FF00CC, R.color.color_FF00FF, R.color.color_FF3300,
			R.color.color_FF3333, R.color.color_FF3366, R.color.color_FF3399,
			R.color.color_FF33CC, R.color.color_FF33FF, R.color.color_FF6600,
			R.color.color_FF6633, R.color.color_FF6666, R.color.color_FF6699,
			R.color.color_FF66CC, R.color.color_FF66FF, R.color.color_FF9900,
			R.color.color_FF9933, R.color.color_FF9966, R.color.color_FF9999,
			R.color.color_FF99CC, R.color.color_FF99FF, R.color.color_FFCC00,
			R.color.color_FFCC33, R.color.color_FFCC66, R.color.color_FFCC99,
			R.color.color_FFCCCC, R.color.color_FFCCFF, R.color.color_FFFF00,
			R.color.color_FFFF33, R.color.color_FFFF66, R.color.color_FFFF99,
			R.color.color_FFFFCC, R.color.color_FFFFFF };

	/**
	 * Shows a one-button alert in the light dialog theme; the accept button runs onClickListener,
	 * and the dialog closes after the click.
	 */
	public static void message(Context context, String title, String message,
			DialogInterface.OnClickListener onClickListener) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(context,
				R.style.Theme_Sherlock_Light_Dialog);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);

		// Set Title
		alertDialogBuilder.setTitle(title);

		// Set MESSAGE
		alertDialogBuilder.setMessage(message);

		// Set positive button
		alertDialogBuilder.setPositiveButton(R.string.accept, onClickListener);

		// Create an alert dialog
		AlertDialog alert = alertDialogBuilder.create();

		// The animation style is written into the window attributes before show, so the dialog
		// opens and closes with it.
		Window window = alert.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.windowAnimations = R.style.Animations_Dialog;

		// Show the alert
		alert.show();
	}

	public static void messageToast(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Shows an indeterminate, non-cancelable spinner with an empty title; the caller must keep the
	 * returned dialog and dismiss it, because the back button cannot close it.
	 */
	public static ProgressDialog dialog(Context context) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(context,
				R.style.Theme_Sherlock_Light_Dialog);
		ProgressDialog dialog = ProgressDialog.show(ctw, "",
				context.getString(R.string.loading), true, false);
		return dialog;
	}

	/**
	 * Opens a popup that loads an image into a dialog with alt as its caption. While the image
	 * loads, the listener hides the image area behind a spinner. On failure it shows an error
	 * caption instead.
	 */
	public static void loadPhoto(final String type, final String src,
			final String href, final String alt, final Context context,
			ViewGroup parentViewGroup, ImageLoader imageLoader,
			DisplayImageOptions options) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(context,
				R.style.Theme_Sherlock_Light_Dialog);
		AlertDialog.Builder imageDialog = new AlertDialog.Builder(ctw);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_image, parentViewGroup,
				false);
		final RelativeLayout layoutPopup = (RelativeLayout) layout
				.findViewById(R.id.layoutPopup);
		ImageView image = (ImageView) layout.findViewById(R.id.imageViewPopup);
		ImageView video = (ImageView) layout.findViewById(R.id.imageViewVideo);
		final TextView textViewAlt = (TextView) layout
				.findViewById(R.id.textViewAlt);
		final ProgressBar progress = (ProgressBar) layout
				.findViewById(R.id.progressBarLoading);

		ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				layoutPopup.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				progress.setVisibility(View.GONE);
				layoutPopup.setVisibility(View.GONE);
				textViewAlt.setText(R.string.message_error);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				progress.setVisibility(View.GONE);
				layoutPopup.setVisibility(View.VISIBLE);
				textViewAlt.setText(alt);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		};

		// Opens href with an ACTION_VIEW intent. It is attached to the image when there is no
		// source and to the whole popup for non-photo types, but photos get no click handler.
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(href));
				context.startActivity(browserIntent);
			}
		};

		String url;
		// With no source nothing is loaded, so the loading listener never fires and the
		// placeholder and caption are shown right away.
		if ((src == null) || ("".equals(src))) {
			progress.setVisibility(View.GONE);
			layoutPopup.setVisibility(View.VISIBLE);
			image.setImageResource(R.drawable.no_image);
			textViewAlt.setText(alt);
			image.setOnClickListener(onClickListener);
		} else {
			// Photos are shown without a click handler; other types are clickable and may carry
			// their image address inside the source.
			if ("photo".equals(type)) {
				// replaceAll takes a regex, so the "." is escaped: only a literal "_s." becomes "_n.".
				url = src.replaceAll("_s\\.", "_n.");
			} else {
				if ("video".equals(type)) {
					video.setVisibility(View.VISIBLE);
				}

				layoutPopup.setOnClickListener(onClickListener);
				// When src has "url=", everything after those four characters is taken and
				// URL-decoded as UTF-8, including any later parameters; for example
				// "?w=1&url=x%2Fy.jpg" gives "x/y.jpg".
				if (src.indexOf("url=") != -1) {
					url = src.substring(src.indexOf("url=") + 4, src.length());
					try {
						url = URLDecoder.decode(url, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
				} else {
					// Otherwise "_t." in the source becomes "_n."; a source without it is loaded
					// unchanged.
					url = src.replaceAll("_t\\.", "_n.");
				}
			}
			// The image loads asynchronously, and the listener above switches the spinner, popup
			// area and caption as loading starts, fails or completes.
			imageLoader.displayImage(url, image, options, imageLoadingListener);
		}

		imageDialog.setView(layout);

		// Create an alert dialog
		AlertDialog alert = imageDialog.create();

		// Same window animation as in message, applied before show.
		Window window = alert.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.windowAnimations = R.style.Animations_Dialog;

		// Show the alert
		alert.show();
	}

	/**
	 * Creates a banner with the googleAdMob id, adds it to the activity's layoutAdView container
	 * and requests an ad, marking the emulator as a test device. The activity must implement
	 * AdListener and contain a LinearLayout with that id, or the cast or addView fails.
	 */
	public static AdView setAdMob(Activity activity, AdView adView) {
		// Reassigning the parameter does not change the caller's reference, so the new view is
		// returned for the caller to keep and destroy.
		adView = new AdView(activity, AdSize.BANNER, googleAdMob);
		adView.setAdListener((AdListener) activity);

		// Add the adView to it
		LinearLayout layout = (LinearLayout) activity
				.findViewById(R.id.layoutAdView);
		layout.addView(adView);

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest();
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adView.loadAd(adRequest);
		return adView;
	}

	// Navigation
	public static void startActivity(Activity activity, Class<?> cls,
			Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		// A null bundle is allowed and simply adds no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
	}

	/**
	 * Like startActivity, but the result comes back to the activity's onActivityResult tagged with
	 * requestCode, such as REQUEST_CODE_MAIN or REQUEST_CODE_POST.
	 */
	public static void startActivityForResult(Activity activity, Class<?> cls,
			int requestCode, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	// Shared Preferences
	public static void saveUser(Context context, UserObj userObj) {
		// Writes id, name and gender under keys taken from string resources; character and color
		// are written only by saveCharacter, so each pair can change without touching the other.
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(context.getString(R.string.var_id), userObj.getId());
		editor.putString(context.getString(R.string.var_name), userObj.getName());
		editor.putString(context.getString(R.string.var_gender),
				userObj.getGender());
		// commit writes synchronously, and its success flag is ignored here.
		editor.commit();
	}

	/**
	 * Rebuilds the user from preferences; keys never saved read back as null for the strings and
	 * -1 for character and color, which getCharacterByIdUser treats as unset.
	 */
	public static UserObj getUser(Context context) {
		UserObj userObj = new UserObj();
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		userObj.setId(settings.getString(context.getString(R.string.var_id),
				null));
		userObj.setName(settings.getString(context.getString(R.string.var_name),
				null));
		userObj.setGender(settings.getString(
				context.getString(R.string.var_gender), null));
		userObj.setCharacter(settings.getInt(
				context.getString(R.string.var_character), -1));
		userObj.setColor(settings.getInt(
				context.getString(R.string.var_color), -1));
		return userObj;
	}

	/**
	 * Stores the chosen character and color as indexes; getCharacterName and getColorResId later
	 * turn them into a name and a color resource.
	 */
	public static void saveCharacter(Context context, int character, int color) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(context.getString(R.string.var_character), character);
		editor.putInt(context.getString(R.string.var_color), color);
		editor.commit();
	}

	/**
	 * Fills feedsObj with a character name and a clothing color resource for userObj and returns
	 * the same object. The locally saved choice wins when userObj is the stored user and both
	 * values are set. Otherwise the database friend record is used, and a user found in neither
	 * place gets random values.
	 */
	public static FeedsObj getCharacterByIdUser(Context context,
			DBHelper dbHelper, FeedsObj feedsObj, UserObj userObj) {
		String characterName;
		int colorClothes;
		UserObj user;
		user = getUser(context);
		// Example: stored id "42" with character 2 and color 10, and userObj id "42", gives name
		// "003" and color mColorIds[10].
		if ((user.getId() != null) && (userObj.getId().equals(user.getId()))
				&& (user.getCharacter() != -1) && (user.getColor() != -1)) {
			characterName = getCharacterName(user.getCharacter());
			colorClothes = getColorResId(user.getColor());
		} else {
			user = dbHelper.getFriendById(userObj.getId());
			// A friend found in the database supplies its own character and color indexes.
			if (user != null) {
				characterName = getCharacterName(user.getCharacter());
				colorClothes = getColorResId(user.getColor());
			} else {
				characterName = getRandomCharacter();
				colorClothes = getRandomColor();
			}
		}
		feedsObj.setCharacterName(characterName);
		feedsObj.setColorClothes(colorClothes);
		return feedsObj;
	}

	/**
	 * Returns true when every string of subset is in superset; an empty subset always gives true,
	 * and duplicates in subset need only one match.
	 */
	public static boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	public static String getRandomExpression() {
		return String.valueOf(getRandom(1, qExpressions));
	}

	/**
	 * The range is inclusive. Math.random() lies in [0, 1), so for min 1 and max 3 the product
	 * with 3 lies in [0, 3). That truncates to 0, 1 or 2, and adding min gives 1 to 3.
	 */
	private static int getRandom(int min, int max) {
		return (min + (int) (Math.random() * ((max - min) + 1)));
	}

	/**
	 * Turns a zero-based index into a one-based, zero-padded three-digit name matching the
	 * numbering in the drawable names: 0 gives "001" and 4 gives "005", while values from 999 up
	 * get more digits.
	 */
	@SuppressLint("DefaultLocale")
	public static String getCharacterName(int number) {
		return String.format("%03d", (number + 1));
	}

	/**
	 * number must lie between 0 and mColorIds.length - 1, since it is used directly as the array
	 * index.
	 */
	public static int getColorResId(int number) {
		return mColorIds[number];
	}

	/**
	 * Draws from the male table's range only; both character tables hold five entries, so the name
	 * is "001" to "005" either way.
	 */
	private static String getRandomCharacter() {
		int min = 0;
		int max = mImageIdsMales.length - 1;
		return getCharacterName(getRandom(min, max));
	}

	/**
	 * Returns a color resource id rather than an index, since the random position passes through
	 * getColorResId.
	 */
	private static int getRandomColor() {
		int min = 0;
		int max = mColorIds.length - 1;
		return getColorResId(getRandom(min, max));
	}
}
