/*
 * Runs EmotionParser.getEmotion on a sample message and prints the result; with no assertions, it
 * fails only if an exception is thrown.
 */
package com.priratra.comicit;

import junit.framework.TestCase;

public class TestEmotions extends TestCase {
	public void test() throws Exception {
		EmotionParser emotionParser = new EmotionParser();
		String message = "¿Tienes cuenta en Twitter???? Síguenos, menciónanos y te seguimos de vuelta ;) Click aquí: http://bwl.cl/TwitterLG";
		EmotionObj emotionObj = emotionParser.getEmotion(message);
		System.out.println(emotionObj);
	}
}
