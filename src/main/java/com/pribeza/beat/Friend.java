/*
 * Friend record with id, name and picture URL, ordered by display name for sorting.
 */
package com.pribeza.beat;

public class Friend implements Comparable<Friend>
{
	String mUserId;
	String mUserRealName;
	String mUserImage;

	boolean mHasApp = false;
	boolean mMessageBlocked = false;
	
	@Override
	public int compareTo(Friend another) 
	{
		return this.mUserRealName.compareTo(another.mUserRealName);
	}
}
