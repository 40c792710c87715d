package com.pribeza.beat;

import android.view.View;

public class FriendsListUpdateThread extends Thread
{// Waits for Facebook login or friend challenges, then triggers the friends list update
	volatile Boolean    m_done;

	View mFriendsListView;
	boolean mWaitingForFacebookLogin;
	boolean mWaitingForChallenges;

	FriendsListUpdateThread( int threadPriority, View friendsListView, boolean waitingForFacebookLogin, boolean waitingForChallenges )
	{
		setPriority( threadPriority );
		mFriendsListView = friendsListView;
		mWaitingForFacebookLogin = waitingForFacebookLogin;
		mWaitingForChallenges = waitingForChallenges;

		m_done = false;
	}

	public void run()
	{
		// A challenge wait ends when the friends view is hidden.
		while( !m_done && (mWaitingForFacebookLogin || (mFriendsListView.getVisibility() == View.VISIBLE)) )
		{
			if( mWaitingForFacebookLogin )
			{
				// A login wait ignores the view's visibility; only m_done or the request finishing
				// ends it. Polled every 100 ms.
				if( FacebookController.facebookInProgress() )
				{
					try
					{
						// Interrupts are swallowed, so only m_done stops the polling early.
						this.sleep( 100 );
					}
					catch( InterruptedException e )
					{
					}
					continue;
				}

				// Shown again after a login, in the mode it was opened in; the invite list then starts a
				// new thread waiting for the challenges.
				if( FacebookController.facebookIsSessionValid() )
				{
					BeatActivity.sActivity.showFriendsList( true, BeatActivity.sActivity.mChallengeMode );
				}
			}
			else if( mWaitingForChallenges )
			{
				// Polls every 100 ms until the engine has the challenges, then refreshes the list
				// once.
				if( !BeatJNILib.friendChallengesRetrieved() )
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

				BeatActivity.sActivity.updateFriendsList();
			}

			// Each path that gets here has acted once, or found the login failed, so the thread
			// ends.
			break;
		}
	}

	/**
	 * Sets the stop flag and blocks until run returns; the loop may take up to one sleep interval
	 * to notice.
	 */
	public void requestExitAndWait()
	{
		synchronized( this )
		{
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
