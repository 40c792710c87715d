/*
 * Holds one leaderboard row: display strings plus a numeric score used for ordering.
 */
package com.pribeza.beat;

public class LeaderboardEntry implements Comparable<LeaderboardEntry> { 
	
	// Sorts by descending score
	@Override
	public int compareTo(LeaderboardEntry anotherInstance) 
	{
		// Comparing the other value against this one reverses natural order, so 50 and 80 give 80
		// first. Equal scores return 0.
		return Integer.valueOf(anotherInstance.mScoreValue).compareTo(mScoreValue);
	}
	
	public LeaderboardEntry(String userName, String artist, String song, String score, String userId, int scoreVal)
    {
		mUserName = userName;
		mSong = song;
		mArtist = artist;
        mUserId = userId;
        mScore = score;
        mScoreValue = scoreVal;
        mInviteButton = false;
        mIsPlayer = false;
    }
	
	String mUserName;
	String mUserImage;
	String mSong;
	String mArtist;
	String mUserId;
	/**
	 * This is the displayed text. It is set apart from mScoreValue, the number used for ordering.
	 */
	String mScore;
	int mScoreValue;
	boolean mInviteButton;
	boolean mIsPlayer;
	String mRank;
}
