/*
 * Orders users by name with String.compareTo, which is case-sensitive, so "Zoe" sorts before
 * "adam".
 */
package com.priratra.comicit;

import java.util.Comparator;

public class UserComparator implements Comparator<UserObj> {

	@Override
	public int compare(UserObj lhs, UserObj rhs) {
		// ascending order
		return lhs.getName().compareTo(rhs.getName());
	}

}
