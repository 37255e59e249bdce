/*
 * Mutable serializable profile record. Id, name, gender and type are filled from Graph data.
 * Character and color hold the indices picked for the user, which DBHelper stores with each
 * friend. MainActivity fills only id, name and gender before saving the signed-in user, so the two
 * indices stay 0 until a character is saved.
 */
package com.priratra.comicit;

import java.io.Serializable;

/**
 * A Facebook user or page, with the character and clothes colour picked for it.
 */
public class UserObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String gender;
	private String type;
	private int character;
	private int color;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCharacter() {
		return character;
	}

	public void setCharacter(int character) {
		this.character = character;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
