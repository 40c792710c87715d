package com.pribeza.beat;

/**
 * One row of the friends lists: a header, a received challenge or a friend.
 */
public class FriendListEntry
{
	/**
	 * Challenge rows read mChallenge and friend rows read mFriend; the adapter reads neither for
	 * headers.
	 */
	boolean mIsHeader = false;
	LeaderboardEntry mChallenge;
	Friend mFriend;
}
