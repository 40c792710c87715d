/*
 * Runs a polling loop on its own thread that sleeps in 100 ms steps. In its first stage it waits
 * for login and queues one leaderboard request. Clearing the waiting flag moves it to its second
 * stage, which waits for scores and then asks the activity to refresh. It exits after the refresh,
 * when m_done is set, or once the view is hidden outside the waiting stage.
 */
package com.pribeza.beat;

import android.view.View;

public class LeaderboardUpdateThread extends Thread
{// Waits for Facebook login or leaderboard scores, then triggers the leaderboard update
	volatile Boolean    m_done;

	View mLeaderboardView;
	int mLeaderboardMode;
	boolean mOtherLeaderboard;
	/**
	 * Volatile because the queued callback clears it, and this loop must see that change.
	 */
	volatile boolean mWaitingForFacebookLogin;
	/**
	 * Keeps a second retrieve request from being queued before the first one clears the waiting
	 * flag.
	 */
	Boolean m_busy;

	LeaderboardUpdateThread( int threadPriority, View leaderboardView, int leaderboardMode, boolean otherLeaderboard, boolean waitingForFacebookLogin )
	{
		setPriority( threadPriority );
		mLeaderboardView = leaderboardView;
		mLeaderboardMode = leaderboardMode;
		mOtherLeaderboard = otherLeaderboard;
		mWaitingForFacebookLogin = waitingForFacebookLogin;

		m_done = false;
		m_busy = false;
	}

	public void run()
	{
		while( !m_done && (mWaitingForFacebookLogin || (mLeaderboardView.getVisibility() == View.VISIBLE)) )
		{
			if( mWaitingForFacebookLogin )
			{
				if( FacebookController.facebookInProgress() )
				{
					try
					{
						this.sleep( 100 );
					}
					catch( InterruptedException e )
					{
					}
					continue;
				}

				// If no login is in progress and the session isn't valid, control reaches the
				// break, so a failed login ends the thread.
				if( FacebookController.facebookIsSessionValid() )
				{
					if( !m_busy )
					{
						try
						{
							this.sleep( 500 );
						}
						catch( InterruptedException e )
						{
						}
						m_busy = true;
						BeatActivity.processingQueue.add( new ProcessingInterface() {
							public void process()
							{
								BeatJNILib.retrieveLeaderboards( 0, FacebookController.facebookGetFriendsQuery() );
								mWaitingForFacebookLogin = false;
							}
						} );
					}
					continue;
				}
			}
			else
			{
				if( !BeatJNILib.leaderboardScoresRetrieved() )
				{
					try
					{
						this.sleep( 100 );
					}
					catch( InterruptedException e )
					{
					}
					continue;
				}

				// A refresh is followed by the break, so each thread refreshes at most once.
				BeatActivity.sActivity.refreshLeaderboard( mLeaderboardMode, mOtherLeaderboard );
			}

			break;
		}
	}

	public void requestExitAndWait()
	{
		synchronized( this )
		{
			// The loop checks m_done at the top of each pass, and join blocks until run returns.
			m_done = true;
			notify();
		}
		try
		{
			join();
		}
		catch( InterruptedException e )
		{
			// Restore the interrupted status.
			Thread.currentThread().interrupt();
		}
	}
}
