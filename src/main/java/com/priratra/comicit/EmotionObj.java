/*
 * Plain mutable holder with getters and setters and no checks. It is Serializable so it can be
 * written out with the FeedsObj that holds it.
 */
package com.priratra.comicit;

import java.io.Serializable;

/**
 * The emotion found in a message, how often its symbols matched, and the expression drawn for it.
 */
public class EmotionObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Zero when no symbol matched, as for the default emotion that RulesTest gets from plain text.
	 */
	private int level;
	/**
	 * For the default emotion this is one digit from 1 to 3. AppTestBase.character appends it to
	 * the drawable name.
	 */
	private String expression;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	@Override
	public String toString() {
		return "EmotionObj [name=" + name + ", level=" + level + ", expression=" + expression + "]";
	}
}
