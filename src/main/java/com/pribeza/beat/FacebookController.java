/*
 * Wraps the Facebook SDK for the game: static facebook* entry points act on the one controller
 * held in sController, and sActivity must be set before Create runs. Login either reuses a saved
 * token or opens the SDK authorize dialog, then starts a chain of asynchronous Graph requests:
 * "me", then "me/friends", then "<username>/friends?fields=installed". One shared listener moves
 * the chain on by reading mState, so each request sets mState before it is sent. Callers poll
 * mState (anything but None means busy) and mResult (the outcome of the last finished operation).
 * The last step fills the friend lists, builds an id query string and queues native calls.
 */
package com.pribeza.beat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookController {	
	public FacebookController()
	{
	}
	
	/**
	 * Outcome of the last operation; each request sets Failed before it is sent, so a poll during
	 * a chain never reads Succeeded.
	 */
	public enum			FBResult
	{
		vFBRESULT_None,
		vFBRESULT_Succeeded,
		vFBRESULT_Failed,
	};
	
	/**
	 * Pending step; the listener's switch uses it to decide how to parse a response, and None
	 * means idle.
	 */
	public enum			FBState
	{
		vFBSTATE_None,
		vFBSTATE_Login,
		vFBSTATE_Logout,
		vFBSTATE_GetUserInfo,
		vFBSTATE_GetUserFriends,
		vFBSTATE_GetUserFriendsAppUsers,
	};
	
	/**
	 * Must be forwarded from the activity's result callback so the SDK can finish the authorize
	 * flow that Login starts.
	 */
	void AuthorizeCallback( int requestCode, int resultCode, Intent data )
	{
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	/**
	 * Registers this instance for the static entry points and restores a saved session; if the
	 * restored token is still valid, the user-info chain starts at once.
	 */
	public void Create(Context context)
	{
		sController = this;
		mContext = context;
		
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		
		mFriends = new ArrayList<Friend>();
		mFriendsWithApp = new ArrayList<Friend>();
		mFriendsWithoutApp = new ArrayList<Friend>();

		/*
		 * Get existing access_token if any
		 */
		mPrefs = sActivity.getPreferences(Context.MODE_PRIVATE);
		// Missing keys give null and 0, which leave the SDK's own token and expiry untouched.
		String access_token = mPrefs.getString("access_token", null);
		long expires = mPrefs.getLong("access_expires", 0);
		if (access_token != null) 
		{
			mFacebook.setAccessToken(access_token);
		}
		if (expires != 0) 
		{
			mFacebook.setAccessExpires(expires);
		}

	    if ( mFacebook.isSessionValid() )
	    {	    	
	    	requestMyUserInfo();
	    }
	}
	
	public void Resume()
	{
		// No listener is passed, so nothing here writes a refreshed token back to preferences.
		mFacebook.extendAccessTokenIfNeeded( sActivity, null );
	}
	
	public void Login()
	{
	    if( mFacebook.isSessionValid() )
	    {	    	
	    	requestMyUserInfo();
	    }
	    else
	    {
            System.gc();		    	
		    mFacebook.authorize(sActivity, new String[] { "email" }, new Facebook.DialogListener()
	    	{
	    		@Override
	            public void onComplete(Bundle values)
	    		{
	    			// Saving the token and expiry lets a later Create restore the session without
	    			// showing the dialog.
	    			SharedPreferences.Editor editor = mPrefs.edit();
	    			editor.putString("access_token", mFacebook.getAccessToken());
	    			editor.putLong("access_expires", mFacebook.getAccessExpires());
	    			editor.commit();
	    			
	    			requestMyUserInfo();
				}
	    		
	            @Override
				public void onFacebookError(FacebookError error)
	            {
	            	// Each failure path returns to idle with Failed, so pollers stop waiting.
	            	mResult = FBResult.vFBRESULT_Failed;
					mState = FBState.vFBSTATE_None;
				}
	    		  
				@Override
				public void onError(DialogError e)
				{
					mResult = FBResult.vFBRESULT_Failed;
					mState = FBState.vFBSTATE_None;
				}

				@Override
	            public void onCancel()
	    		{
	            	mResult = FBResult.vFBRESULT_Failed;
	            	mState = FBState.vFBSTATE_None;
				}
			});
	    }
	}
	
	public void Logout()
	{
		// Leaves mState and mResult alone; the saved keys are removed only on success, and errors
		// are just logged.
		mAsyncRunner.logout(sActivity, new AsyncFacebookRunner.RequestListener()
		{
			@Override
			public void onComplete(String response, Object state) 
			{
				Log.i("Facebook", response);
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.remove("access_token");
				editor.remove("access_expires");
				editor.commit();
			}

			@Override
			public void onIOException(IOException e, Object state)
			{
				Log.e("Facebook", e.getMessage());
			}

			@Override
			public void onFileNotFoundException(
					FileNotFoundException e, Object state)
			{
				Log.e("Facebook", e.getMessage());
			}

			@Override
			public void onMalformedURLException(
					MalformedURLException e, Object state) 
			{
				Log.e("Facebook", e.getMessage());
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) 
			{
				Log.e("Facebook", e.getMessage());
			}
	    });
	}
	  
	public static void facebookLogin()
	{
		// State is set before posting, so facebookInProgress is already true while Login waits to
		// run on the view's thread.
		sController.mState = FBState.vFBSTATE_Login;
		sActivity.mBeatView.post(new Runnable()
		{  
		    public void run()
		    {
		    	sController.Login();
		    }
		});
	}

	public static void facebookLogout()
	{
		// Unlike facebookLogin, this sets no state, so facebookInProgress does not report a
		// logout.
		sActivity.mBeatView.post(new Runnable()
		{  
		    public void run()
		    {
		    	sController.Logout();
		    }
		});
	}
	
	public static void facebookRequestUserInfo()
	{
        Log.d("Facebook", "facebookRequestUserInfo" );

        // Runs on the calling thread; only login and logout are posted to the view.
        sController.requestMyUserInfo();
    }
	
	public static void facebookRequestUserFriends()
	{
        Log.d("Facebook", "facebookRequestUserFriends" );
        
        sController.requestUserFriends();
    }
	
	public static String facebookGetUserId()
	{
        Log.d("Facebook", "facebookGetUserId" );
		
		return sController.mUserId;
	}
	
	public static String facebookGetUserName()
	{
        Log.d("Facebook", "facebookGetUserName" );
		
		return sController.mUserRealName;
	}
	
	public static String facebookGetUserEmail()
	{
        Log.d("Facebook", "facebookGetUserEmail" );
		
		return sController.mEmail;
	}

	public static String facebookGetUserImage()
	{
        Log.d("Facebook", "facebookGetUserImage" );
		
		return sController.mUserImage;
	}
	
	public static boolean facebookInProgress()
	{
		// Stays true across the whole three-request chain, because intermediate steps keep
		// setResult false and never reset mState.
		return sController.mState != FBState.vFBSTATE_None;
	}

	public static boolean facebookLastResultSucceeded()
	{
        Log.d("Facebook", "facebookLastResultSucceeded" );
		
		return sController.mResult == FBResult.vFBRESULT_Succeeded;
	}
	
	public static boolean facebookIsSessionValid()
	{
		return sController.mFacebook.isSessionValid();
	}
	
	public static String facebookGetFriendName(String friendId)
	{
        Log.d("Facebook", "facebookGetFriendName" );
		
		// Returns "" when the id is not in mFriends.
		Friend fr = sController.getFriend(friendId);
		return (fr != null) ? fr.mUserRealName : "";
	}
	
	public static String facebookGetFriendWithName(String friendName)
	{
        Log.d("Facebook", "facebookGetFriendName" );
		
		Friend fr = sController.getFriendByName(friendName);
		return (fr != null) ? fr.mUserId : "";
	}
	
	public static boolean facebookIsFriendAppUser(String userId)
	{
		Friend fr = sController.getFriend(userId);
		return fr != null && fr.mHasApp;
	}
	
	public static String facebookGetFriendImage(String friendId)
	{
        Log.d("Facebook", "facebookGetFriendImage" );
		
		// Built from the id alone, with no lookup, so unknown ids still get a URL.
		return "https://graph.facebook.com/" + friendId + "/picture";
	}
	
	public static void facebookCancelRequests()
	{
        Log.d("Facebook", "facebookCancelRequests" );

		// Only resets the flags; any request in flight still reaches the listener, whose switch
		// matches nothing for None and sets Succeeded again.
		sController.mResult = FBResult.vFBRESULT_Succeeded;
        sController.mState = FBState.vFBSTATE_None;
	}
	
	public static void facebookPostToWall(String title, String message )
	{
		sController.postToWall(title, message);
	}

	/**
	 * Posts a feed dialog addressed to the friend, with the friend's name placed directly before
	 * the invitation body; mState is only reset when the dialog ends, never set on start.
	 */
	void	inviteFriend( Friend fr )
	{
		String invite_tease = mContext.getResources().getString(R.string.invitation_tease);
		String invite_body = mContext.getResources().getString(R.string.invitation_text_body);
		String invite_string = fr.mUserRealName + invite_body;
		
		Bundle parameters = new Bundle();
		parameters.putString("message", invite_string);
		parameters.putString("to", fr.mUserId);
		parameters.putString("name", invite_tease);
		
		System.gc();
		mFacebook.dialog( sActivity, "feed", parameters, new Facebook.DialogListener()
		{
			@Override
			public void onComplete(Bundle values)
			{
				mResult = FBResult.vFBRESULT_Succeeded;
		    	mState = FBState.vFBSTATE_None;
			}

			public void onComplete()
			{
		    	mResult = FBResult.vFBRESULT_Succeeded;
		    	mState = FBState.vFBSTATE_None;
			}
			  
			@Override
			public void onFacebookError(FacebookError e)
			{
				mResult = FBResult.vFBRESULT_Failed;
				mState = FBState.vFBSTATE_None;
			}

			@Override
			public void onError(DialogError e)
			{
				mResult = FBResult.vFBRESULT_Failed;
				mState = FBState.vFBSTATE_None;
			}

			@Override
			public void onCancel()
			{
				mResult = FBResult.vFBRESULT_Failed;
				mState = FBState.vFBSTATE_None;
			}
		} );
	}
    
    public static int facebookGetNumFriends()
    {
    	// Counts every friend from "me/friends", not only those with the app.
    	return sController.mFriends.size();
    }
    
    public static String facebookGetFriendsQuery()
    {
    	// Null until the last step first runs, then the "|"-joined "fb"-prefixed ids of app users.
    	return sController.mFriendsQuery;
    }
    
	public void requestMyUserInfo()
	{
    	// State is set before the call because the shared listener reads mState to interpret the
    	// response.
    	mState = FBState.vFBSTATE_GetUserInfo;
		mResult = FBResult.vFBRESULT_Failed;
		
		mAsyncRunner.request("me", new FacebookRequestListener());
	}
	
	public void	requestUserFriends()
	{
    	mState = FBState.vFBSTATE_GetUserFriends;
		mResult = FBResult.vFBRESULT_Failed;
		
		mAsyncRunner.request("me/friends", new FacebookRequestListener());
	}
	
	public void requestUserFriendsAppUsers()
	{
    	mState = FBState.vFBSTATE_GetUserFriendsAppUsers;
		mResult = FBResult.vFBRESULT_Failed;
		
		// Depends on mUserName from the "me" response, so it only works after that step has
		// parsed.
		mAsyncRunner.request(mUserName + "/friends?fields=installed", new FacebookRequestListener());	
	}
	
	/**
	 * Linear search by exact id match; it returns the first match, or null when none matches or
	 * the list is empty.
	 */
	Friend getFriend(String id)
	{
		Friend[] friends = new Friend[mFriends.size()];
		mFriends.toArray(friends);
		
		for (int fr=0; fr<friends.length; fr++)
		{
			if (friends[fr].mUserId.compareTo(id) == 0)
			{
				return friends[fr];
			}
		}
		
		return null;
	}
	
	/**
	 * Same search by display name; with duplicate names the first in sorted order wins.
	 */
	Friend getFriendByName(String name)
	{
		Friend[] friends = new Friend[mFriends.size()];
		mFriends.toArray(friends);
		
		for (int fr=0; fr<friends.length; fr++)
		{
			if (friends[fr].mUserRealName.compareTo(name) == 0)
			{
				return friends[fr];
			}
		}
		
		return null;
	}
	
	/**
	 * Builds an attachment with name and description and a single action link, then opens a
	 * stream.publish dialog; a JSON error is printed and leaves mState and mResult unchanged.
	 */
	public void postToWall( String name, String description)
	{
		String action_url = "http://download.app.example";
		String actionName = mContext.getResources().getString(R.string.facebook_post_action);
		
		try
		{
			JSONObject attachment = new JSONObject();
			attachment.put("name", name);
			attachment.put("description", description);
			
			Bundle parameters = new Bundle();
			parameters.putString("attachment", attachment.toString());
			
			JSONObject actionLink = new JSONObject();
			actionLink.put( "text", actionName );
			actionLink.put("href", action_url);
			
			JSONArray actionLinks = new JSONArray().put(actionLink);
			parameters.putString("action_links", actionLinks.toString());			
			System.gc();
			mFacebook.dialog(sActivity, "stream.publish", parameters, new Facebook.DialogListener()
			{
	            public void onComplete()
	            {
			    	mResult = FBResult.vFBRESULT_Succeeded;
			    	mState = FBState.vFBSTATE_None;
	            }

	            public void onFacebookError(FacebookError e)
	            {
			    	mResult = FBResult.vFBRESULT_Failed;
			    	mState = FBState.vFBSTATE_None;
	            }

	            public void onError(DialogError e)
	            {
			    	mResult = FBResult.vFBRESULT_Failed;
			    	mState = FBState.vFBSTATE_None;
	            }

	            public void onCancel()
	            {
			    	mResult = FBResult.vFBRESULT_Failed;
			    	mState = FBState.vFBSTATE_None;
	            }

				@Override
				public void onComplete(Bundle values)
				{
			    	mResult = FBResult.vFBRESULT_Succeeded;
			    	mState = FBState.vFBSTATE_None;
				}
	        });
		}
		
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}
	  
	// Request listener that uses the controller's current state to tell
	// which request a response belongs to, so one listener serves all requests
	public class	FacebookRequestListener implements AsyncFacebookRunner.RequestListener
	{
		/**
		 * Every error callback logs, marks Failed and returns to idle, which ends any chain.
		 */
		@Override
		public void onFacebookError(FacebookError e, Object state) 
		{
			Log.e("Facebook", e.getMessage());
			e.printStackTrace();
			mResult = FBResult.vFBRESULT_Failed;
			mState = FBState.vFBSTATE_None;
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
		        Object state)
		{
			Log.e("Facebook", e.getMessage());
			e.printStackTrace();
			mResult = FBResult.vFBRESULT_Failed;
			mState = FBState.vFBSTATE_None;
		}

		@Override
		public void	onIOException(IOException e, Object state)
		{
			Log.e("Facebook", e.getMessage());
			e.printStackTrace();
			mResult = FBResult.vFBRESULT_Failed;
			mState = FBState.vFBSTATE_None;
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
		        Object state)
		{
			Log.e("Facebook", e.getMessage());
			e.printStackTrace();
			mResult = FBResult.vFBRESULT_Failed;
			mState = FBState.vFBSTATE_None;
		}

		@Override
		public void	onComplete(String response, Object state)
		{
			try
			{
				JSONObject json = null;
				JSONArray jarray = null;
				
				boolean setResult = true;
				
				switch ( mState )
				{
					case vFBSTATE_GetUserInfo:
					
						// Error payloads surface as FacebookError, caught at the end of this
						// method.
						json = Util.parseJson(response);
						
						// get the user info
						mUserRealName = json.getString("name");
						// "username" is required; if it is missing, a JSONException ends the chain
						// with Failed.
						mUserName = json.getString("username");
						mEmail = json.has("email")?json.getString("email"):"";
						
						mUserId = json.getString("id");
						mUserImage = "https://graph.facebook.com/" + mUserId + "/picture";

						// send the push registration id to the server
						if ( sActivity.isAmazonBuild() )
						{	
							ADMMessageHandler.serverRegister( ADMMessageHandler.getRegistrationId() );
						}
						else
						{
							// The build check picks which push handler sends the registration id
							// to the server.
							GCMIntentService.serverRegister( mContext, GCMIntentService.getRegistrationId(mContext) );
						}
						
						// now let's try to get friends
						setResult = false;
						// requestUserFriends overwrites mState before the next response arrives,
						// and setResult false keeps this step from marking completion.
						requestUserFriends();

						break;
						
					case vFBSTATE_GetUserFriends:
						
						// Cleared so that a repeated login does not duplicate friends.
						mFriends.clear();

						json = Util.parseJson(response);
						jarray = json.optJSONArray("data");
				
						for (int i=0; i<jarray.length(); i++)
						{
							JSONObject friend = jarray.getJSONObject(i);
							Friend new_friend = new Friend();
																					
							new_friend.mUserRealName = friend.getString("name");
							new_friend.mUserId = friend.getString("id");
							new_friend.mUserImage = "https://graph.facebook.com/" + new_friend.mUserId + "/picture";
							
							mFriends.add(new_friend);
						}
						
						// Sorts by display name through Friend.compareTo.
						Collections.sort( mFriends );

						// now let's try to get friends who use this app
						setResult = false;
						requestUserFriendsAppUsers();
						
						break;

					case vFBSTATE_GetUserFriendsAppUsers:
						
						mFriendsWithApp.clear();
						mFriendsWithoutApp.clear();
						mFriendsQuery = "";

						json = Util.parseJson(response);
						jarray = json.optJSONArray("data");
				
						for (int i=0; i<jarray.length(); i++)
						{
							JSONObject friend = jarray.getJSONObject(i);
							
							// The flag is compared as the string "true"; an entry without it
							// counts as not having the app.
							boolean has_app = friend.has("installed") && "true".equals(friend.getString("installed"));
							String user_id = friend.getString("id");
							
							// Entries whose id is not in mFriends are skipped, so the app lists
							// only hold known friends.
							Friend[] friends = new Friend[mFriends.size()];
							mFriends.toArray(friends);
							
							for (int fr=0; fr<friends.length; fr++)
							{
								// Index fr is valid in mFriends too, because the list is not
								// changed during the scan.
								if (friends[fr].mUserId.compareTo(user_id) == 0)
								{
									// mHasApp follows the installed flag.
									mFriends.get(fr).mHasApp = has_app;
									
									Friend new_friend = new Friend ();
									
									new_friend.mUserRealName = friends[fr].mUserRealName;
									new_friend.mUserId = user_id;
									new_friend.mUserImage = "https://graph.facebook.com/" + user_id + "/picture";

									if( has_app)
									{
										// Example: app users with ids 12 and then 34 give
										// "fb12|fb34".
										if( mFriendsWithApp.isEmpty() )
											mFriendsQuery += "fb"+user_id;
										else
											mFriendsQuery += "|fb"+user_id;
										
										mFriendsWithApp.add(new_friend);										
									}
									else
									{
										mFriendsWithoutApp.add(new_friend);					
									}
								}								
							}
						}
						
						// Only the app-user list is sorted; the other list keeps response order.
						Collections.sort(mFriendsWithApp);

						// The native calls are queued instead of run on this callback's thread.
						BeatActivity.processingQueue.add( new ProcessingInterface(){ 
							public void process(){ 
								BeatJNILib.setFacebookId( mUserRealName, "fb"+mUserId );
								BeatJNILib.retrieveFriendChallenges();
								BeatJNILib.cloudCheck();
							}} );
						
						break;						
				}
				
				// Only the last step, or a response that arrives while idle, reaches here with
				// true.
				if( setResult )
				{
					mResult = FBResult.vFBRESULT_Succeeded;
					mState = FBState.vFBSTATE_None;
				}
			}
			catch (JSONException e)
			{
				// A parse failure at any step aborts the rest of the chain.
				Log.w("Facebook", "JSON Error in response : " + e);
				mResult = FBResult.vFBRESULT_Failed;
				mState = FBState.vFBSTATE_None;
			}
			catch (FacebookError e)
			{
				Log.w("Facebook", "Facebook Error: " + e.getMessage());
				mResult = FBResult.vFBRESULT_Failed;
				mState = FBState.vFBSTATE_None;
			}
		}
  	}
	
	FBState 				mState = FBState.vFBSTATE_None;
	/**
	 * Null until the first operation finishes, so facebookLastResultSucceeded returns false before
	 * then.
	 */
	FBResult 				mResult;
	
	String					mUserRealName;
	String					mUserName;
	String					mEmail;
	
	String					mUserId;
	String					mUserImage;
	
	/**
	 * Every friend, sorted by name; the last step updates mHasApp.
	 */
	ArrayList<Friend>		mFriends;
	ArrayList<Friend>		mFriendsWithApp;
	ArrayList<Friend>		mFriendsWithoutApp;
	
	String					mFriendsQuery;
	  
	private Facebook 		mFacebook;
	private AsyncFacebookRunner 	mAsyncRunner;
    private SharedPreferences 	mPrefs;
    
    private Context 		mContext;
	
	/**
	 * Each static entry point dereferences these, so calling one before Create throws a
	 * NullPointerException.
	 */
	static FacebookController sController;
	static BeatActivity sActivity;
}
