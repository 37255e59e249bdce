/*
 * Picks one emotion for a text by counting, for each of ten regex patterns, how many
 * non-overlapping matches it finds in the upper-cased text. The pattern with the most matches
 * wins. Only a strictly larger count replaces the current choice, so a tie goes to the pattern
 * listed earlier. With no match at all, the name is "default" and the level is 0. The result also
 * carries a random expression taken from Utility.
 */
package com.priratra.comicit;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionParser {
	
	/* NAMES */
	
	private final String NAME_SHAME = "shame";
	private final String NAME_LAUGH = "laugh";
	private final String NAME_HAPPY = "happy";
	private final String NAME_SURPRISE = "surprise";
	private final String NAME_QUESTION = "question";
	private final String NAME_SAD = "sad";
	private final String NAME_CRY = "cry";
	private final String NAME_SCREAM = "scream";
	private final String NAME_EXCLAMATION = "exclamation";
	private final String NAME_ANGRY = "angry";
	private final String NAME_DEFAULT = "default";
	
	/* SYMBOLS */
	
	private final String SYMBOLS_SHAME = "(:\\$|:-\\$)";
	private final String SYMBOLS_LAUGH = "(XD|X-D|JAJA|HAHA)";
	private final String SYMBOLS_HAPPY = "(:\\)|:-\\)|:D|:-D|:P|:-P|;\\)|;-\\)|\\\\O/)";
	private final String SYMBOLS_SURPRISE = "(:O|:-O|O\\.O)";
	private final String SYMBOLS_QUESTION = "(\\?\\?|\u00bf\u00bf|\u00bf\\?)";
	private final String SYMBOLS_SAD = "(:\\(|:-\\(|:S|:-S|:-C|:C|:-/|:\\\\|:-\\\\)";
	private final String SYMBOLS_CRY = "(:'\\(|:'-\\(|T_T|\\*_\\*)";
	private final String SYMBOLS_SCREAM = "(AAA|EEE|III|OOO|UUU)";
	private final String SYMBOLS_EXCLAMATION = "(!!|\u00a1\u00a1)";
	private final String SYMBOLS_ANGRY = "(:@|:-@)";
	
	/* ARRAY */
	
	private final String[] NAMES_ARRAY = {NAME_SHAME, NAME_LAUGH, NAME_HAPPY, NAME_SURPRISE, NAME_QUESTION, NAME_SAD, NAME_CRY, NAME_SCREAM, NAME_EXCLAMATION, NAME_ANGRY, NAME_DEFAULT};
	/**
	 * Parallel to NAMES_ARRAY by index; NAMES_ARRAY is one entry longer, for "default". A new
	 * emotion must go at the same position in both arrays, with "default" kept last.
	 */
	private final String[] SYMBOLS_ARRAY = {SYMBOLS_SHAME, SYMBOLS_LAUGH, SYMBOLS_HAPPY, SYMBOLS_SURPRISE, SYMBOLS_QUESTION, SYMBOLS_SAD, SYMBOLS_CRY, SYMBOLS_SCREAM, SYMBOLS_EXCLAMATION, SYMBOLS_ANGRY};
	
    /* PUBLIC */
	
	public EmotionObj getEmotion(String input)
	{
		EmotionObj emotionObj = new EmotionObj();
		// Starts at the last index, "default", which is kept unless some pattern matches at least
		// once.
		int level = 0, emotionSelected = NAMES_ARRAY.length-1;
		// Upper-casing lets patterns written in capitals match any case, e.g. "xd" or ":p".
		// Example: "haha :)" becomes "HAHA :)", which gives laugh 1 and happy 1; laugh wins
		// because index 1 comes before index 2. A null input throws NullPointerException here.
		input = input.toUpperCase();
		for(int i=0;i<SYMBOLS_ARRAY.length;i++)
		{
			String symbols = SYMBOLS_ARRAY[i];
		    Pattern pattern = Pattern.compile(symbols);
		    Matcher matcher = pattern.matcher(input);
		    List<String> matches = new ArrayList<String>();
		    // find continues after the previous match, so matches never overlap: "HAHAHA" counts
		    // HAHA once.
		    while(matcher.find())
		    {
		    	matches.add(matcher.group());
	    	}
		    int total = matches.size();
		    if (total > level)
		    {
		    	level = total;
		    	emotionSelected = i;
		    }
		}
		emotionObj.setName(NAMES_ARRAY[emotionSelected]);
		emotionObj.setLevel(level);
		String expression = Utility.getRandomExpression();
		emotionObj.setExpression(expression);
		return emotionObj;
	}
}
