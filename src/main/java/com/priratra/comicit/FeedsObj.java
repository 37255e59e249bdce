/*
 * Mutable, serializable record of one feed entry as the list and the comments pager show it. The
 * Graph fields (id, author, message, counts, like state, first media attachment) sit beside the
 * derived emotion and the character name and clothes colour picked for the author. Setters do no
 * checks, so any field stays null or zero until set. The author's gender, characterName and the
 * emotion's name and expression together name the character drawable, so all four must be set
 * before a row is drawn.
 */
package com.priratra.comicit;

import java.io.Serializable;

/**
 * A post or a comment, with its author, its emotion and the character that shows it.
 */
public class FeedsObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private UserObj author;
	private String message;
	/**
	 * Seconds since the epoch, not milliseconds. PostActivity divides the clock by 1000, and the
	 * row multiplies by 1000 before formatting.
	 */
	private long createdTime;
	private int commentsCount;
	private int likesCount;
	/**
	 * When true the row shows the fblike_on icon, otherwise fblike_off.
	 */
	private boolean userLikes;
	private int type;
	private EmotionObj emotion;
	/**
	 * Taken from the first media attachment. A photo type makes the row show a visible type_photo
	 * icon in FeedTest.
	 */
	private String mediaHref;
	private String mediaType;
	private String mediaSrc;
	private String mediaAlt;
	/**
	 * A three-digit name one above the stored character index. In RulesTest a stored 1 gives "002"
	 * and a stored 3 gives "004".
	 */
	private String characterName;
	/**
	 * A colour resource id taken from Utility.mColorIds, not a colour value. The row resolves it
	 * through getResources().getColor before painting the character background.
	 */
	private int colorClothes;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public UserObj getAuthor() {
		return author;
	}

	public void setAuthor(UserObj author) {
		this.author = author;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public int getLikesCount() {
		return likesCount;
	}

	public void setLikesCount(int likesCount) {
		this.likesCount = likesCount;
	}

	public boolean isUserLikes() {
		return userLikes;
	}

	public void setUserLikes(boolean userLikes) {
		this.userLikes = userLikes;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public EmotionObj getEmotion() {
		return emotion;
	}

	public void setEmotion(EmotionObj emotion) {
		this.emotion = emotion;
	}

	public String getMediaHref() {
		return mediaHref;
	}

	public void setMediaHref(String mediaHref) {
		this.mediaHref = mediaHref;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getMediaSrc() {
		return mediaSrc;
	}

	public void setMediaSrc(String mediaSrc) {
		this.mediaSrc = mediaSrc;
	}

	public String getMediaAlt() {
		return mediaAlt;
	}

	public void setMediaAlt(String mediaAlt) {
		this.mediaAlt = mediaAlt;
	}

	public String getCharacterName() {
		return characterName;
	}

	public void setCharacterName(String characterName) {
		this.characterName = characterName;
	}

	public int getColorClothes() {
		return colorClothes;
	}

	public void setColorClothes(int colorClothes) {
		this.colorClothes = colorClothes;
	}
}
