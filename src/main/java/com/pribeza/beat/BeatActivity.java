/*
 * Runs the game inside one full-screen landscape activity and connects it to Android and
 * third-party services: push registration, billing, ads and analytics, the device music library,
 * dialogs, and the leaderboard and friends overlays. Work meant for the native game side is
 * wrapped in ProcessingInterface objects and added to the static processingQueue. processQueue()
 * drains that queue in FIFO order on whatever thread calls it, then reports the Facebook session
 * state, and results come back to the UI through runOnUiThread. Pausing stops the audio thread and
 * queues a pause; resuming restarts audio and queues a resume only once the activity state is
 * RESUMED and the window has focus.
 */
package com.pribeza.beat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.device.associates.AssociatesAPI;
import com.amazon.device.associates.LinkService;
import com.amazon.device.associates.NotInitializedException;
import com.amazon.device.associates.OpenSearchPageRequest;
import com.amazon.device.messaging.ADM;
import com.fusepowered.fuseactivities.FuseApiAdBrowser;
import com.fusepowered.fuseapi.FuseAPI;
import com.fusepowered.util.FuseAdCallback;
import com.fusepowered.util.FuseMessageCallback;
import com.google.android.gcm.GCMRegistrar;
import com.briderex.sys.FileSystem;
import com.briderex.sys.XSysAudioStreamer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Other classes reach the current instance through static fields that onCreate sets: sActivity
 * here, the sActivity fields of BeatView, BeatJNILib and GCMIntentService, and the audio
 * streamer's activity. FacebookController.sActivity is set only on the first creation in a
 * process.
 */
public class BeatActivity extends Activity {

	private static final String SPANISH_LANGUAGE 		= "es";
	private static final String VERSION_ID = "1";
	
	/**
	 * Lower-cased language codes that getLanguageCode() compares against the device locale; Locale
	 * has no Spanish constant, so SPANISH_LANGUAGE holds its code as a literal.
	 */
	private static final String ENGLISH_LANGUAGE = Locale.ENGLISH.getLanguage().toLowerCase();
    private static final String FRENCH_LANGUAGE = Locale.FRENCH.getLanguage().toLowerCase();
    private static final String ITALIAN_LANGUAGE = Locale.ITALIAN.getLanguage().toLowerCase();
    private static final String GERMAN_LANGUAGE = Locale.GERMAN.getLanguage().toLowerCase();

    private static final String AMAZON_APP_KEY = "YOUR_AMAZON_APP_KEY";  
	
	/**
	 * Session keys for FuseAPI.startSession; onCreate uses the Amazon key when isAmazonBuild() is
	 * true and the other key otherwise.
	 */
	private static final String FUSE_API_KEY_AMAZON = "YOUR_FUSE_API_KEY_AMAZON";
	private static final String FUSE_API_KEY_GP = "YOUR_FUSE_API_KEY_GP";

	/**
	 * Most recently created instance. It is null only before the first onCreate in the process,
	 * which onCreate uses to tell a first launch from a recreation; static helpers such as
	 * getPropertyValue read through it and fail if called before then.
	 */
	public static BeatActivity sActivity = null;
    
	/**
	 * Static, so one controller outlives recreated activities; it is created only on the first
	 * onCreate, and onActivityResult, the friends lists and the leaderboard queries all go through
	 * it.
	 */
	private static FacebookController mFacebook;

	/**
	 * Game view found in onCreate; it also hosts the postDelayed calls for the delayed billing
	 * start and the splash timers.
	 */
	BeatView mBeatView;
	
    /**
     * Lifecycle phase shared across instances through sActivityState; onResume and onPause drive
     * the transitions.
     */
    private static enum ActivityState {
    	
    	STARTUP,
        PAUSED,
        RESUMED
    }

    private static final byte[] SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    
    /**
     * Starts as STARTUP, and only onPause moves it to PAUSED; onResume turns PAUSED into RESUMED
     * and leaves STARTUP alone. Because resumeGame needs RESUMED, the first resume after launch
     * never calls it, and only a resume that follows a pause does.
     */
    private static ActivityState sActivityState = ActivityState.STARTUP;
    
    /**
     * Hand-off queue for work that must run wherever processQueue() is called.
     * ConcurrentLinkedQueue lets UI-thread listeners and other threads add without locking.
     * onCreate replaces it with a new empty queue, so items left from an earlier instance are
     * dropped.
     */
    public static ConcurrentLinkedQueue<ProcessingInterface> processingQueue;
    
    /**
     * Either the Amazon or the Google billing manager, chosen in onCreate; the IAP getters and the
     * buy and restore calls dereference it, so they rely on onCreate having run.
     */
    private BeatPurchaseManager purchaseManager = null;

    private ProgressBar mActivityProgressBar;
    /**
     * Window focus as last seen. onStart forces it to true and onWindowFocusChanged updates it;
     * together with sActivityState it decides when resumeGame runs.
     */
    private boolean mHasFocus = false;
	private int mActivityIndicatorCount = 1;
	
	private FrameLayout mSplashScreenSVS = null;
	private FrameLayout mSplashScreenHMX = null;
	private FrameLayout mSplashScreenRR = null;
	private int mSplashScreenCount = 0;
	/**
	 * Text for the next managed dialog. Callers set it and then call showDialog; onPrepareDialog
	 * copies it into the dialog each time, because every dialog is built once with an empty
	 * message.
	 */
	private String mDialogMessage;
	private String mDialogButton1;
	private String mDialogButton2;
	/**
	 * Static id of the friend picked in the challenge list, built as "fb" plus the user id; the
	 * queued sendChallenge reads it only after the player confirms.
	 */
	private static String sChallengeId;
	/**
	 * Search terms for the buy-song dialog, set together with its message and read when Yes is
	 * pressed.
	 */
	private String mSearchTerms;
	/**
	 * Artist and title of a pending reconvert request. promptToConvertSong sets them, the
	 * reconvert Cancel button clears them, and convertTrack refuses any other song while they are
	 * non-empty; empty means no request is pending.
	 */
	private String mReconvertArtist = "";
	private String mReconvertSong = "";
	/**
	 * Set while a Fuse ad is being fetched or shown. onResume, a missing ad and the ad callbacks
	 * clear it; adWillClose queues the game callback only while it is still set.
	 */
	private boolean mAdInProgress = false;
	/**
	 * True from buyIAP until setProcessingRequestPurchase(false); while it is set, touches on the
	 * game view are disabled.
	 */
	private boolean mIAPInProgress = false;
	boolean mChallengeMode = false;
	/**
	 * Written by the thread running convertTrack and polled in loops on other threads by
	 * ShowMirProgressTask and MirProgressUpdateThread; volatile makes the write visible to those
	 * loops so they end.
	 */
	private volatile boolean mConversionDone = false;
	/**
	 * Set by destroySplashScreen; the delayed splash steps in onCreate check it so they show no
	 * further splash once the game has removed them.
	 */
	private boolean mSplashesDone = false;
	
	/**
	 * Ids passed to showDialog. onCreateDialog maps DIALOG_BUY_SONG, DIALOG_CHALLENGE and
	 * DIALOG_RECONVERT_SONG to their builders, and any other id, DIALOG_GENERIC included, to the
	 * plain OK dialog.
	 */
	public static final int DIALOG_GENERIC = 0;
	public static final int DIALOG_BUY_SONG = 1;
	public static final int DIALOG_CHALLENGE = 2;
	public static final int DIALOG_RECONVERT_SONG = 3;

	/**
	 * Static scale factors from setScreenScale, 1.0 until it is called; being static, they survive
	 * activity recreation.
	 */
	private static float mScreenScaleX = 1.0f;
	private static float mScreenScaleY = 1.0f;
	/**
	 * Reset in onCreate so the first setScreenScale call on a new instance rescales that
	 * instance's freshly inflated views once.
	 */
	private boolean mScreenScaleSet = false;

	private FrameLayout mScreen;
	private FrameLayout mLayout;
	
	/**
	 * Two separate progress dialogs: m_progress_dialog for activity messages and m_loading_dialog
	 * for the loading indicator, so either can be shown or dismissed without touching the other.
	 * onPause dismisses both.
	 */
	private BeatProgressDialog m_progress_dialog;
	private BeatProgressDialog m_loading_dialog;
	
	private BeatAudio mAudio = null;
	
	private View mLeaderboardView;
	private ListView mLeaderboardListView;
	private View mOtherLeaderboardView;
	private ListView mOtherLeaderboardListView;
	/**
	 * Latest rows for the main and the other-player leaderboard, replaced by refreshLeaderboard
	 * before the adapters are rebuilt on the UI thread.
	 */
	ArrayList<LeaderboardEntry> mLeaderboardList;
	ArrayList<LeaderboardEntry> mOtherLeaderboardList;
	AdapterView.OnItemClickListener mLeaderboardsClickListener;
	/**
	 * Current leaderboard polling thread; the tab handlers call requestExitAndWait() on it before
	 * replacing it.
	 */
	private LeaderboardUpdateThread mLeaderboardUpdateThread = null;
	
	private View mFriendsListView;
	ListView mFriendsList;
	private View mChallengeFriendsListView;
	ListView mChallengeFriendsList;
	AdapterView.OnItemClickListener mInviteFriendsClickListener;
	AdapterView.OnItemClickListener mChallengeFriendsClickListener;
	Friend mSelectedFriend;
	/**
	 * Current friends-list polling thread; showFriendsList and the login handler call
	 * requestExitAndWait() on the previous one before replacing it.
	 */
	private FriendsListUpdateThread mFriendsListUpdateThread = null;
	
	/**
	 * One row of the MediaStore audio query; mDuration holds the DURATION column, which MediaStore
	 * reports in milliseconds.
	 */
	private class MusicTrack {
		public String mArtist;
		public String mAlbum;
		public String mTrack;
		public String mPath;
		public int   mDuration;
	}

	/**
	 * Music library nested as artist, then album, then title, each level keyed by the MediaStore
	 * string. Two rows with the same artist, album and title share one key, and the later row
	 * replaces the earlier one.
	 */
	private HashMap< String, HashMap<String, HashMap<String, MusicTrack> > > mMusicLibrary = new HashMap< String, HashMap<String, HashMap<String, MusicTrack> > > ();
	/**
	 * Artist names copied from mMusicLibrary's keys in HashMap order by queryMusicLibrary;
	 * getArtist indexes it, so indices are valid only until the next query.
	 */
	private String[] mArtists;
	
	
	@Override 
    public void onCreate(Bundle savedInstanceState) 
    {
		
		// Must be read before sActivity is overwritten below: null means this is the first
		// onCreate in the process, and only then are the Facebook controller created and the
		// splash sequence run.
		boolean firstTimeCreated = sActivity == null;
		
		mScreenScaleSet = false;
		
        super.onCreate(savedInstanceState);
        
        // SCREEN_ORIENTATION_SENSOR_LANDSCAPE came with API 9, so it is set only there and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) 
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Both window requests must come before setContentView; Android rejects
        // requestWindowFeature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        processingQueue = new ConcurrentLinkedQueue<ProcessingInterface>();
        
        // Assigned before copyGameFiles, because copyGameFile reaches the files directory through
        // sActivity.
        sActivity = this;
        
        // Copy game data files from assets to the files directory
        copyGameFiles();
        
        // Every findViewById below needs the inflated layout, so this must come first.
        setContentView(R.layout.beat_layout);

                
        BeatView.sActivity = this;
        BeatJNILib.sActivity = this;
        XSysAudioStreamer.getStreamer().setActivity(this);

        // Immersive sticky mode hides the navigation and status bars on non-Amazon builds;
        // isAmazonBuild reads the raw properties resource again on each call.
        if (!isAmazonBuild())
        {
        	findViewById(R.id.frame_layout).setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        			| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        
        if (firstTimeCreated)
        {
        	mFacebook = new FacebookController();
        	FacebookController.sActivity = this;
        	mFacebook.Create(this);
        }
        
        // The progress bar and every overlay start hidden; the show methods later make them
        // visible.
        mActivityProgressBar = (ProgressBar)findViewById(R.id.beat_activity_progress_bar);
		mActivityProgressBar.setVisibility(View.GONE);		
        mBeatView = (BeatView)findViewById(R.id.beat_view);
        mSplashScreenHMX = (FrameLayout)findViewById(R.id.splashscreen_harmonix);
        mSplashScreenSVS = (FrameLayout)findViewById(R.id.splashscreen_svs);
        mSplashScreenRR = (FrameLayout)findViewById(R.id.splashscreen_rr);
        
        mFriendsListView = findViewById(R.id.friends_list_menu_instance);
        mFriendsListView.setVisibility(View.GONE);
        mFriendsList = (ListView)findViewById(R.id.friends_list);
        mFriendsList.setVisibility(View.GONE);
        mFriendsList.setItemsCanFocus(true);
        
        mChallengeFriendsListView = findViewById(R.id.challenge_friends_list_menu_instance);
        mChallengeFriendsListView.setVisibility(View.GONE);
        mChallengeFriendsList = (ListView)findViewById(R.id.challenge_friends_list);
        mChallengeFriendsList.setVisibility(View.GONE);
        
        // Invite-list taps: a row that carries a challenge queues an attempt to accept it, and any
        // other row invites that friend straight away on the UI thread.
        mInviteFriendsClickListener = new AdapterView.OnItemClickListener() {
        	
        	@Override
        	public void onItemClick( AdapterView<?> parent, View view, final int position, long id ) {
        		
        		mFriendsList.getCount();
        		
        		final Object item = mFriendsList.getItemAtPosition(position);
        		// updateFriendsList fills this adapter with FriendListEntry objects, headers
        		// included, so the cast holds for every row.
        		final FriendListEntry entry = (FriendListEntry) item;
        		
        		if (entry.mChallenge != null)
        		{
        			// The row's ViewHolder is read now, on the UI thread, and captured as final
        			// for the queued work, which runs later.
        			final FriendListBaseAdapter.ViewHolder holder = (FriendListBaseAdapter.ViewHolder) view.getTag(); 
        			
        			processingQueue.add(new ProcessingInterface() {
						
						@Override
						public void process() {
							
							 BeatJNILib.playSound( "menu_select" );
							 
			                 // holder.position-1 is the challenge index: updateFriendsList puts
			                 // one header before the challenge rows, so row 1 holds challenge 0
			                 // and row 3 holds challenge 2. When acceptChallenge returns false,
			                 // the library check decides between the add-song notice and the
			                 // buy-song offer.
			                 if (!BeatJNILib.acceptChallenge(holder.position-1))
			                 {
			                	 if (BeatJNILib.challengeSongInMusicLibrary(holder.position-1))
			                	 {
			                		 // process() runs on the queue-draining thread, so the dialog
			                		 // text and showDialog are handed to the UI thread.
			                		 runOnUiThread(new Runnable() {
			 								@Override
			 								public void run() {
			 									mDialogMessage = getResources().getString( R.string.add_song_prompt );
			 				            		showDialog(DIALOG_GENERIC);
			 								}
			            	        });
			                	 }
			                	 else
			                	 {
			                		 runOnUiThread(new Runnable() {
			 								@Override
			 								public void run() {
			 									String song_artist = BeatJNILib.getChallengeSongArtist(holder.position-1);
			 				            		String song_name = BeatJNILib.getChallengeSongName(holder.position-1);
			 					            	// The format string receives the song name first and
			 					            	// the artist second.
			 					            	mDialogMessage = String.format(getResources().getString( R.string.buy_song_prompt ), song_name, song_artist);
			 					            	mSearchTerms = BeatJNILib.getChallengeSongSearchTerms(holder.position-1);
			 				            		showDialog(DIALOG_BUY_SONG);
			 								}
			            	        });
			                	 }
			                 }         	
						}
        			});
        		}
        		else
        		{
        			
        			mFacebook.inviteFriend( entry.mFriend );
        		}        		                                    
        	}
        };
        
        
        
        // Challenge-list taps only record the target and ask for confirmation; the challenge
        // itself is sent from the DIALOG_CHALLENGE Yes button.
        mChallengeFriendsClickListener = new AdapterView.OnItemClickListener() {
        	
        	@Override
        	public void onItemClick( AdapterView<?> parent, View view, final int position, long id ) {
	        	
        		playClickSound();
        		final Object item = mChallengeFriendsList.getItemAtPosition(position);
        		final FriendListEntry entry = (FriendListEntry) item;		
        		
        		sChallengeId = "fb" + entry.mFriend.mUserId;
        		mDialogMessage = String.format(getResources().getString( R.string.challenge_friend_prompt ), entry.mFriend.mUserRealName);
            	showDialog(DIALOG_CHALLENGE);                                             
        	}
        };
        
        
        mLeaderboardsClickListener = new AdapterView.OnItemClickListener() {
        	
        	@Override
        	public void onItemClick( AdapterView<?> parent, View view, final int position, long id ) {
        		
        		// Taps are ignored while the other-player panel is already open, so this path
        		// opens one panel and starts one fetch at a time.
        		if (mOtherLeaderboardView.getVisibility() != View.VISIBLE)
        		{
	        		final Object item = mLeaderboardListView.getItemAtPosition(position);
	        		final LeaderboardEntry entry = (LeaderboardEntry) item;		
	        		final String userId = entry.mUserId;
	        		// The panel and the player's name appear at once on the UI thread; the scores
	        		// arrive later through the queued retrieval and LeaderboardUpdateThread.
	        		mOtherLeaderboardView.setVisibility(View.VISIBLE);
	        		
	        		final TextView lb_name = (TextView)mOtherLeaderboardView.findViewById(R.id.other_scores_name);
	        		lb_name.setText(entry.mUserName);
	        		
	        		processingQueue.add(new ProcessingInterface() {
						
						@Override
						public void process() {
							
							BeatJNILib.playSound( "menu_select" );
			                 
			                // Leaderboard mode 2 is queried with "fb" plus the tapped user's id;
			                // refreshLeaderboard also passes mode 2 to the adapter as its own
			                // style.
			                String fbQuery = "fb" + userId;
			                BeatJNILib.retrieveLeaderboards(2, fbQuery );
			                
			                mLeaderboardUpdateThread = new LeaderboardUpdateThread(Thread.NORM_PRIORITY, sActivity.mOtherLeaderboardView, 2, true, false );              
			                mLeaderboardUpdateThread.start();
						}
					});
        		}                                   
        	}
        };
        

        
        mLeaderboardView = findViewById(R.id.leaderboard_list_menu_instance);
        mLeaderboardView.setVisibility(View.GONE);
        mLeaderboardListView = (ListView)findViewById(R.id.leaderboard_list);
        
        // The other-player panel sits inside the leaderboard view, so it can only be seen while
        // that view is visible.
        mOtherLeaderboardView = mLeaderboardView.findViewById(R.id.other_scores_background);
        mOtherLeaderboardView.setVisibility(View.GONE);
        mOtherLeaderboardListView = (ListView)findViewById(R.id.other_scores_list);
        
        
        mLayout = (FrameLayout)findViewById(R.id.frame_layout);
        

        // Push registration uses ADM on Amazon builds and GCM on all others.
        if (isAmazonBuild())
        {
        	 final ADM adm = new ADM(this);
        	 final String registrationId = adm.getRegistrationId();
        	 if (registrationId == null) 
        	 {
        		 // We have not yet registered, so initiate the registration.
        		 adm.startRegister();
        	 } 
        	 else 
        	 {

        		 // Already registered, so keep the current ID.
        		 ADMMessageHandler.setRegistrationId( registrationId );
        	 }
        	 
        }
        else
        {
        	try
        	{
	            // checkDevice throws UnsupportedOperationException on devices that cannot use GCM;
	            // catching it lets startup continue without push.
	            GCMRegistrar.checkDevice(this);
	            GCMRegistrar.checkManifest(this);
	            final String regId = GCMRegistrar.getRegistrationId(this);
	            if (regId.equals(""))
	            {
	            	// Not registered yet, so register now.
	            	System.out.println("GCM - not registered");
	            	GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		            
	            }
	            else
	            {
	            	// With an existing id, the id is stored and sent to the server again on every
	            	// launch.
	            	GCMIntentService.setRegistrationId( regId );
	            	GCMIntentService.serverRegister( this, regId );	            	
	            }
        	} 
        	catch (UnsupportedOperationException e)
        	{
        		System.out.println("GCM - UnsupportedOperationException " + e);
        	}
        	
        	// Set even when registration failed, so GCMIntentService can always reach this
        	// instance.
        	GCMIntentService.sActivity = this;
        }
        

        // Audio runs on its own thread, given Thread.MAX_PRIORITY. onPause and onDestroy stop it
        // and null the field, and resumeGame creates a new one when it finds null.
        mAudio = new BeatAudio( Thread.MAX_PRIORITY );
		mAudio.start();
        

        // Fuse
        // Start the Fuse Session, providing a callback that will receive push message notifications
		String fuse_key = FUSE_API_KEY_GP;
		if (isAmazonBuild())
		{
			fuse_key = FUSE_API_KEY_AMAZON;
		}
        FuseAPI.startSession(fuse_key, this, getApplicationContext(), new FuseMessageCallback()
        {
			
				@Override
				public void sessionStartReceived()
				{
					// Initialization is complete; register for push messages if GCM registration is done.
					String regId = GCMIntentService.getRegistrationId( getApplicationContext() );
					// An empty id means no GCM registration yet, so nothing is sent to Fuse.
					if( regId.length() > 0 )
					{
						FuseAPI.registerGCM( regId );
					}
					
					runOnUiThread(new Runnable()
					{
						
						@Override
						public void run()
						{
							
						}
					});
				}
				
				@Override
				public void accountLoginComplete( int status, String inResponse )
				{

				}
			});
        
    	// Initialize billing after a one second delay.
        if (isAmazonBuild())
        {
        	// The manager is picked now so onStart can reach it; billing itself starts in the
        	// delayed runnable below.
        	purchaseManager = BeatAmazonIAPManager.getInstance();
        }
        else
        {
        	purchaseManager = BeatIABManager.getInstance();
        }
        // The runnable runs on the UI thread through mBeatView's handler and goes through
        // sActivity, so after a quick recreation it initializes billing for the newest instance.
        mBeatView.postDelayed(new Runnable() {
            @Override
            public void run() { purchaseManager.initializeBilling(BeatActivity.sActivity);  }
        }, 1000);
        
        
            
        // Splash timeline on first launch: HMX shows at once; at 2 s it hides and SVS shows; at 4
        // s SVS hides and RR shows. RR stays up until destroySplashScreen, and if mSplashesDone is
        // already set, the later screens are skipped.
        if (firstTimeCreated)
        {

        	mSplashScreenHMX.setVisibility(View.VISIBLE);
	        
	        mBeatView.postDelayed(new Runnable() {
	            @Override public void run() { 
	            	
	            	mSplashScreenHMX.setVisibility(View.GONE);
	            	if (!mSplashesDone)
	            	{
	            		mSplashScreenSVS.setVisibility(View.VISIBLE);
	            		
		    	        mBeatView.postDelayed(new Runnable() {
		    	            @Override public void run() { 
		    	            	
		    	            	mSplashScreenSVS.setVisibility(View.GONE);
		    	                
		    	                        
		    	            	if (!mSplashesDone)
		    	            	{
		    	            		mSplashScreenRR.setVisibility(View.VISIBLE);
		    	            	}	    	            	
		    	            
		    	            }}, 2000);	            	
	            	}	            	
	            
	            }}, 2000);
        }
        else
        {
        	// A recreated activity never replays the splash sequence.
        	mSplashScreenHMX.setVisibility(View.GONE);
        	mSplashScreenSVS.setVisibility(View.GONE);
        	mSplashScreenRR.setVisibility(View.GONE);
        }
        
        // The trailing separator lets users of sCacheDir append a file name directly.
        FileSystem.sCacheDir = getFilesDir().getPath() + File.separator;
		                
        // Also initializes the Associates API, which searchForTrack needs.
        queryMusicLibrary();
    }
	
	    
    /**
     * Called from onResume and from onWindowFocusChanged, whichever sees RESUMED together with
     * focus. The null check keeps a second call from starting a second audio thread, but each call
     * still queues BeatJNILib.resume().
     */
    public void resumeGame()
    {
    	
		System.out.println("AL-> resumeGame()");
                
        if (mAudio == null)
        {
	        mAudio = new BeatAudio( Thread.MAX_PRIORITY );
	        
			mAudio.start();      
        }
        
        processingQueue.add(new ProcessingInterface() {			
			@Override
			public void process() {			
				BeatJNILib.resume();				
			}
		});
        
    }
    
    
    @Override
	protected void onResume()
	{
		super.onResume();
		
		// The view, the Facebook controller and the Fuse session resume on every onResume, before
		// the state check.
		mBeatView.onResume();
		mFacebook.Resume();
		// Clears any ad flag left from before the pause.
		setAdInProgress(false);    
		
		FuseAPI.resumeSession( this, null );
				
		// Only PAUSED becomes RESUMED; STARTUP is kept, so launch does not resume a game that was
		// never paused.
		if (sActivityState == ActivityState.PAUSED)
		{
			sActivityState = ActivityState.RESUMED;
		}
		
		System.out.println("AL-> onResume() mActivityState: " + sActivityState + ", mHasFocus: " + mHasFocus);
		
		// onResume can arrive before the window regains focus; in that case resumeGame waits for
		// onWindowFocusChanged(true).
		if (sActivityState == ActivityState.RESUMED && mHasFocus)
		{
			resumeGame();   
		}
		
	}
    
    
    @Override
    protected void onRestart()
    {
    	super.onRestart();    	
    }
    
    
    
   
	@Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
	    super.onWindowFocusChanged(hasFocus);
	    
	    // Stored before the check so that onResume later sees the latest focus.
	    mHasFocus = hasFocus;
	    
	    System.out.println("AL-> onWindowFocusChanged() sActivityState: " + sActivityState + ", mHasFocus: " + mHasFocus);
	       
	    if (sActivityState == ActivityState.RESUMED && mHasFocus)
    	{
    		resumeGame();  	 	
    	}
	    	    
    }
	
   
    @Override
	public void onDestroy()
    {
        // GCMRegistrar cleanup runs only on builds where onCreate registered with GCM.
        if (!isAmazonBuild())
        {
        	GCMRegistrar.onDestroy( this );
        }
        System.out.println("AL-> onDestroy()");
       	if (mAudio != null)
       	{	        
	        // The audio thread is asked to exit and waited for; nulling the field then tells
	        // resumeGame to build a new one.
	        mAudio.requestExitAndWait();
	
	        mAudio = null;     
       	}
       
       	FuseAPI.endSession();
		super.onDestroy();
	}
	
    
    @Override
	protected void onPause()
    {
    	super.onPause();
    	    
    	System.out.println("AL-> onPause()");
    	
    	// Audio stops first, so no sound continues during the wait below.
    	if (mAudio != null)
    	{	    	
	        mAudio.requestExitAndWait();
	        
	        mAudio = null;    
    	}
    	     
    	// Any showing dialogs are dismissed before the activity leaves the screen.
    	if (m_progress_dialog != null)
         	m_progress_dialog.dismiss();
 	 	 	
        if (m_loading_dialog != null)
	 		 	
        	m_loading_dialog.dismiss();
 	 	 	
        // Called directly on the UI thread, unlike the pause itself, which is queued.
        BeatJNILib.selectMenuElement( "pause_button" );       
        processingQueue.add(new ProcessingInterface() {
			
			@Override
			public void process() {

		        BeatJNILib.pause();			
			}
		});
        
        // Give the GL thread time to process the pause call before continuing.
        try {
			Thread.sleep(750);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		      
        // The state changes only after the wait, and PAUSED is what lets the next onResume become
        // RESUMED and call resumeGame.
        sActivityState = ActivityState.PAUSED;
        
        
        // The view pauses last, after the queued pause has had the wait to run.
        mBeatView.onPause();
        
        FuseAPI.suspendSession();
    }

    
    @Override
    protected void onStart()
    {
    	System.out.println("AL-> onStart()");
    	// Forced to true before onResume, so a plain stop and start resumes without waiting for a
    	// focus event.
    	mHasFocus = true;
        super.onStart();
        if (purchaseManager != null) {
	        purchaseManager.onStart();
        }
    }
    
    @Override
    protected void onStop()
    {
    	System.out.println("AL-> onStop()");
        super.onStop();
   
    }
    

    
    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        System.out.println("AL-> onConfigurationChanged(): " + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }
    
    
    /**
     * Loads the raw resource beat as a java.util.Properties file on every call and returns the
     * value for the key, or null when the key is missing or the resource cannot be read.
     * try-with-resources closes the stream on both paths. It goes through sActivity, so onCreate
     * must have run.
     */
    public static String getPropertyValue(String property)
	{
		String value = null;
		try (InputStream raw = BeatActivity.sActivity.getResources().openRawResource(R.raw.beat))
		{
			Properties prop = new Properties();
			prop.load(raw);
			
			value = prop.getProperty( property );
		}
		catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}	 

		return value;
	}
    
    public boolean isAmazonBuild()
    {
    	final String amazon = getPropertyValue("amazon");
    	// Only the exact, case-sensitive value "true" counts; a missing property or resource means
    	// a non-Amazon build.
    	return amazon != null && amazon.equals("true");
    }
    
    
    /**
     * Left empty so the back button never finishes the activity; onKeyDown and onKeyUp forward it
     * to the game instead.
     */
    @Override
    public void onBackPressed()
    {
    	
    }
    
  
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {    	
    	boolean result;
    	
    	 // Back press and release become BeatJNILib.touch calls with true and false as the last
    	 // argument, and returning true consumes the key so the default back handling does not
    	 // run.
    	 if (keyCode == KeyEvent.KEYCODE_BACK)
    	  {
    		  BeatJNILib.touch(0, 3, 0, 0, true);
    		  result = true;
    	  }
    	 else
    	 {
    		 result = super.onKeyDown(keyCode, event);
    	 }

    	 return result;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {    
    	boolean result;
    
    	if (keyCode == KeyEvent.KEYCODE_BACK)
    	{    		
    		 BeatJNILib.touch(0, 3, 0, 0, false);   		
    		 result = true;
    	}
    	else
    	{
	    	result = super.onKeyUp(keyCode, event);
    	}
    	
    	return result;
    }
    
    
    /**
     * Managed dialogs are built once per id and reused. The builders set an empty message and
     * ignore their argument; onPrepareDialog supplies the real text before each showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
       
        case DIALOG_BUY_SONG:
            dialog = createBuySongDialog(mDialogMessage);
            break;
        case DIALOG_CHALLENGE:
        	dialog = createChallengeDialog(mDialogMessage);
        	break;
        case DIALOG_RECONVERT_SONG:
        	dialog = createReconvertSongDialog(mDialogMessage);
        	break;
        default:
            dialog = createDialog(mDialogMessage);
            break;
        } 
            
        return dialog;
    }
    
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {    	
    	// Every builder here returns an AlertDialog, so this cast holds for all ids.
    	AlertDialog alert_dialog = (AlertDialog)dialog;
    	alert_dialog.setMessage(mDialogMessage);
    
    	// The positive buttons are set again on each preparation with the same actions the
    	// builders attached; mSearchTerms and sChallengeId are read at click time, so they stay
    	// current.
    	if (id == DIALOG_BUY_SONG)
    	{
	   		alert_dialog.setButton( AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), 
					new DialogInterface.OnClickListener() {
				
					public void onClick(DialogInterface dialog, int id) {
					
						playClickSound();	         
						searchForTrack(mSearchTerms);
					      	 				 	
					    dialog.cancel();      	
					}	
	    		});
    	}
    	else if (id == DIALOG_CHALLENGE)
    	{
    		alert_dialog.setButton( AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), 
					new DialogInterface.OnClickListener() {
				
					public void onClick(DialogInterface dialog, int id) {  									
					
					    processingQueue.add(new ProcessingInterface() {
			
								@Override
								public void process() {
			
								     BeatJNILib.playSound( "menu_select" );
				                     BeatJNILib.sendChallenge(sChallengeId);	                    		
								}
					     });				           									    
					      	 				 	
					     dialog.cancel();
					     mDialogMessage = getResources().getString(R.string.challenge_sent);
					     showDialog( DIALOG_GENERIC );
					}
	    	});
    	}
    	else if (id == DIALOG_RECONVERT_SONG)
    	{
    	   	alert_dialog.setButton( AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), 
					new DialogInterface.OnClickListener() {
				
					public void onClick(DialogInterface dialog, int id) {
						
						playClickSound();
				    	mReconvertArtist = "";
				    	mReconvertSong = "";
				    	dialog.cancel();
					}
	    	});
    	   	
    	 	alert_dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), 
					new DialogInterface.OnClickListener() {
				
					public void onClick(DialogInterface dialog, int id) {  									
					
					    processingQueue.add(new ProcessingInterface() {
			
								@Override
								public void process() {
			
								     BeatJNILib.playSound( "menu_select" );
				                     BeatJNILib.showMusicLibrary();	                    		
								}
					     });				           									    
					 
					     dialog.cancel();
					}
	    	});
    	}
    	    	
    	super.onPrepareDialog(id, dialog);
    }
    
    
    
	/**
	 * Runs each queued item on the calling thread until the queue is empty, including items added
	 * while it drains. It then reports the Facebook session state to the game on every call, even
	 * when the queue was empty.
	 */
	public static void processQueue()
    {
    	
        while (!processingQueue.isEmpty())
        {
        	ProcessingInterface process = processingQueue.remove();
        	process.process();
        }
        
        final boolean logged_in = FacebookController.facebookIsSessionValid();
		BeatJNILib.updateFacebookStatus(logged_in);
    }
    
    
    public BeatView getView()
    {
    	return mBeatView;
    }
    
    /**
     * While a purchase is in progress, touches on the game view are disabled and the activity
     * spinner shows. When the flag is cleared, the refresh_currencies_button element is selected.
     */
    public void setProcessingRequestPurchase(boolean flag) {
        mIAPInProgress = flag;
        mBeatView.enableTouches(!flag);
        showActivityIndicator(flag);
        if (!mIAPInProgress)
        {
        	BeatJNILib.selectMenuElement( "refresh_currencies_button" );
        }
    }
    
    
    /**
     * Shows only the RR splash; the other two are left as they are.
     */
    public void createSplashScreen()
    {
    	runOnUiThread(new Runnable()
    	{
			@Override
      	    public void run()
    		{
    			 mSplashScreenRR.setVisibility(View.VISIBLE);
          	}
    	});
    }
    
    
    /**
     * mSplashesDone is set on the caller's thread before the posted hide runs, so pending splash
     * timers stop showing new screens from that point.
     */
    public void destroySplashScreen()
    {
    	runOnUiThread(new Runnable()
    	{
			@Override
      	    public void run()
    		{
    			 mSplashScreenHMX.setVisibility(View.GONE);
    			 mSplashScreenSVS.setVisibility(View.GONE);
    			 mSplashScreenRR.setVisibility(View.GONE);
          	}
    	});
    	
    	mSplashesDone = true;
    }
    
    /**
     * Builds a display name from Build fields. With manufacturer "maker" and model "X1" the result
     * is "Maker X1"; if the model already starts with the manufacturer, as "maker X1" does, only
     * the capitalized model is returned. startsWith is case-sensitive, so "Maker" and "maker"
     * count as different.
     */
    public String getDeviceName() {
        final String manufacturer = android.os.Build.MANUFACTURER;
        final String model = android.os.Build.MODEL;
        
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Upper-cases only the first character; null or empty gives "", and a string that already
     * starts upper-case is returned as it is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        final char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    
    /**
     * Plain OK dialog. OK calls cancel(), which also fires the cancel listener, so OK, back and
     * touch-outside each select messagebox_button_1 in the game exactly once.
     */
    public Dialog createDialog(String message)
    {
   	
    	AlertDialog.Builder builder = new AlertDialog.Builder( this );

    	builder.setMessage( "" ).setTitle( "" ).setCancelable( true ).setOnCancelListener( new DialogInterface.OnCancelListener() {			
    		
	    	@Override
	    	public void onCancel( DialogInterface dialog ) {
	    		      		
	    		BeatJNILib.selectMenuElement( "messagebox_button_1" );
	
	    	}
	        }).setPositiveButton( getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
	    		
	    		public void onClick( DialogInterface dialog , int id ) {
	    				      			
	    			   dialog.cancel();  		      			
	    		}	
	        });
    	 	      			

    	return builder.create();
    }
    

    /**
     * No and Yes both play the click and cancel; Yes first opens a store search with mSearchTerms
     * as set at click time.
     */
    public Dialog createBuySongDialog(String message)
    {
   	
    	AlertDialog.Builder builder = new AlertDialog.Builder( this );

    	builder.setMessage( "" ).setTitle( "" ).setCancelable( true ).setOnCancelListener( new DialogInterface.OnCancelListener() {			
    		
	    	@Override
	    	public void onCancel( DialogInterface dialog ) {
	    		      		
	    		
	    	}
	        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int id) {
				         	
						playClickSound();
						dialog.cancel();           	
					}
				}).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int id) {
						
						playClickSound();	         
						searchForTrack(mSearchTerms);

						dialog.cancel();      	
					}	
	        });
    	 	 
    	   
    	return builder.create();
    }
    
    /**
     * Cancel clears the pending reconvert pair. OK keeps it and queues showMusicLibrary, so
     * convertTrack can later check that the chosen song is the one named.
     */
    public Dialog createReconvertSongDialog(String message)
    {
   	
    	AlertDialog.Builder builder = new AlertDialog.Builder( this );

    	builder.setMessage( "" ).setTitle( "" ).setCancelable( true ).setOnCancelListener( new DialogInterface.OnCancelListener() {			
    		
	    	@Override
	    	public void onCancel( DialogInterface dialog ) {
	    		      		
	    		
	    	}
	        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int id) {
				         	
						playClickSound();
				    	mReconvertArtist = "";
				    	mReconvertSong = "";
				    	dialog.cancel();
					}
				}).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int id) {
						 
					     processingQueue.add(new ProcessingInterface() {
		
								@Override
								public void process() {
			
								     BeatJNILib.playSound( "menu_select" );
				                     BeatJNILib.showMusicLibrary();	                    		
								}
					     });				           					    
					      	 
					 	dialog.cancel();
					}	
	        });
    	 	 

    	return builder.create();
    }
    
    
    /**
     * Yes queues the send with sChallengeId and shows the challenge_sent message at once, before
     * the queued send has run.
     */
    public Dialog createChallengeDialog(String message)
    {
   	
    	AlertDialog.Builder builder = new AlertDialog.Builder( this );

    	builder.setMessage( "" ).setTitle( "" ).setCancelable( true ).setOnCancelListener( new DialogInterface.OnCancelListener() {			
    		
	    	@Override
	    	public void onCancel( DialogInterface dialog ) {
	    		      		
	    		
	    	}
	        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int id) {
				         	
						playClickSound();
						dialog.cancel();           	
					}
				}).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int id) {  									
						
						    processingQueue.add(new ProcessingInterface() {
				
									@Override
									public void process() {
				
									     BeatJNILib.playSound( "menu_select" );
					                     BeatJNILib.sendChallenge(sChallengeId);	                    		
									}
						     });				           									    
					      	 				 	
						     dialog.cancel();
						     mDialogMessage = getResources().getString(R.string.challenge_sent);
						     showDialog( DIALOG_GENERIC );
					}	
	        });
    	 	      			
    
    	return builder.create();
    }
    
    
    public void purchaseComplete( String price ) {
    	
    	
    }
    
    
    /**
     * Non-cancelable, title-less message dialog moved 100 pixels from its default vertical
     * position through the window's y attribute. It is only built and returned, not shown.
     */
    public Dialog createActivityDialog(String message) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(message)
	    	   .setCancelable(false);

	    final AlertDialog activity_dialog = builder.create();
	    

	    
	    activity_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    final WindowManager.LayoutParams WMLP = activity_dialog.getWindow().getAttributes();
	    WMLP.y = -100; //set y position.
	    activity_dialog.getWindow().setAttributes(WMLP);
	    
		return activity_dialog;
	}
    
    /**
     * Lets any thread show a managed dialog by posting showDialog to the UI thread.
     */
    public void displayDialog( final int id )
    {
    	runOnUiThread(new Runnable()
    	{
			@Override
      	    public void run()
    		{
		  	  	showDialog(id);
          	}
    	});
    }
	
    public void displayGenericDialog(String message)
    { 
    	// A null or empty message becomes "Press OK"; compareToIgnoreCase against "" is zero only
    	// for the empty string.
    	mDialogMessage =  (message == null || message.compareToIgnoreCase( "" ) == 0) ? "Press OK" : message;
 	 	
    	runOnUiThread(new Runnable()
    	{
			@Override
      	    public void run()
    		{
				// The progress dialog is dismissed first so the message is not hidden beneath it.
				if (m_progress_dialog != null)
				 	m_progress_dialog.dismiss();       
		  	  	showDialog( DIALOG_GENERIC );
          	}
    	});
      
    }
    
	
    public void displayActivityDialog(final String message)
    { 	 	
    	runOnUiThread(new Runnable()
    	{
			
			@Override
			public void run()
			{
				if (m_progress_dialog != null)
			 	 	m_progress_dialog.dismiss();
				
				// Any earlier progress dialog is dismissed and replaced, so the field holds at
				// most one.
				m_progress_dialog = BeatProgressDialog.show(BeatActivity.sActivity, "", 
					 message, true, false);      
			  
			}
    	});
    	
        // Called outside the posted runnable; showActivityIndicator posts its own work to the UI
        // thread.
        showActivityIndicator( true );
    }

    
    public void dismissActivityDialog()
    {
    	
    	runOnUiThread(new Runnable()
    	{
			
			@Override
			public void run()
			{
				if (m_progress_dialog != null)
				 	m_progress_dialog.dismiss();   
			}
    	});
    }
    
    public boolean isActivityDialogVisible()
	{
		// The field keeps its dialog after dismissal, so isShowing() is what tells whether it is
		// still visible.
		return m_progress_dialog != null && m_progress_dialog.isShowing();
	}

    public void showLoadingIndicator(boolean show)
    {
    
    
    	// show=true dismisses any loading dialog and opens a new one with the loading text;
    	// show=false only dismisses. Both run on the UI thread.
    	if (show)
    	{
    		 	 
    		runOnUiThread (new Runnable() 
    		{
    		
    			public void run() 
    			{  	
    				String new_message = getResources().getString( R.string.loading );
    			 	
    				if (m_loading_dialog != null)
    			 		m_loading_dialog.dismiss();

    			 	m_loading_dialog = BeatProgressDialog.show(BeatActivity.sActivity, "", 
    			 			new_message, true, false);
    			}
    			    
    		});
    		 
    	}
        else
        {
        	runOnUiThread (new Runnable(){
    			
    			@Override
    			public void run()
    			{
    					if (m_loading_dialog != null)
    				 		m_loading_dialog.dismiss();
    			}
    		});
        }  	
    	
    
    }
    
    

    public void moveTaskToBack()
    {
       // Passing true moves the whole task to the back even when this activity is not the task
       // root.
       moveTaskToBack(true);
    }


    public void showActivityIndicator(final boolean show)
    {
    	runOnUiThread(new Runnable() {

        	
    		@Override
    		public void run() {
    			
    			mActivityProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);		
    		}
    		
    	});
    	
    }
    
    
    
    /**
     * keys and values are parallel arrays: keys[i] is cast to String and paired with values[i], so
     * values must be at least as long as keys. Empty arrays give an empty map, as in the ad-click
     * event.
     */
    public void registerEvent(String event, String paramName, String paramValue, Object[] keys, int[] values) 
    {

    	HashMap<String, Number> parameters = new HashMap<String,Number>();
    
    	for ( int i = 0; i < keys.length; i ++ )
    	{
    		parameters.put((String) keys[i], values[i]);
    	}
    	
    	FuseAPI.registerEvent(event, paramName, paramValue, parameters);
    }

    
    
    public String getFuseValue(String key)
    {
    	String value = FuseAPI.getGameConfigurationValue(key);
    	if (value == null) {
    		return "<none>";
    	}
    	return value;
    }
    
    
    public void openURL(final String url)
    {
    	// Posted to the UI thread because it starts an activity.
    	runOnUiThread(new Runnable(){

			@Override
			public void run()
			{
		    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
		    	startActivity(browserIntent);				
			}   		
    	});
   
    }

    
    private void openAppStoreLink(String package_name)
    {
     

	 // Amazon builds open the store's web page for the package in a new task; other builds use a
	 // market: URI with NO_HISTORY and CLEAR_WHEN_TASK_RESET, so the store page is not kept in
	 // this app's back stack.
	 if (isAmazonBuild())
	 {
		 Intent goToAppstore = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="+package_name)); 
		 goToAppstore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 startActivity(goToAppstore);		 
	 }
	 else
	 {
		 String url = "market://details?id=" + package_name;
		 Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		 marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
		 Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET); 
		
		 startActivity(marketIntent);
	 }
    }

    public boolean isAppInstalled(String package_name)
    {
    	// Installed means getApplicationInfo succeeds; only NameNotFoundException marks the
    	// package as missing.
    	boolean found = true;

         try {
             getPackageManager().getApplicationInfo(package_name, 0);
         } catch (PackageManager.NameNotFoundException e) {
             found = false;
         }

         return found;        	
    }
    
    
    public void openAppLink(String package_name)
    {


    	// An empty name opens this app's own store page, an installed package is launched through
    	// its launcher intent, and any other name opens that package's store page.
    	if (package_name.contentEquals(""))
    	{
    		openAppStoreLink(getPackageName());
    	}
    	else if (isAppInstalled(package_name))
    	{
    		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(package_name);
	       
    		// An installed package with no launcher activity has no launch intent to start.
    		if (launchIntent != null)
    		{
    			startActivity( launchIntent );
    		}
    	}
    	else
    	{
    		openAppStoreLink(package_name);
    	}
    }
    
    
    /**
     * Both quit prompts use the generic dialog, so OK and cancel both select messagebox_button_1.
     */
    public void displayQuitMenu()
    { 	
    	runOnUiThread(new Runnable()
    	{
			@Override
      	    public void run()
    		{
				 mDialogMessage = BeatActivity.this.getResources().getString(R.string.quit_game);      
		    	 BeatActivity.this.showDialog(DIALOG_GENERIC); 
			}
    	});
    }
    
    
    public void displayQuitAppMenu()
    { 	
    	runOnUiThread(new Runnable()
    	{
			@Override
      	    public void run()
    		{
				 mDialogMessage = BeatActivity.this.getResources().getString(R.string.quit_app);      
		    	 BeatActivity.this.showDialog(DIALOG_GENERIC); 
			}
    	});
    }

    public void displayFuseNotifications()
    {
    	
    	runOnUiThread(new Runnable()
        {
          
		  public void run() 
          {
		
		    // The builder is created and passed to FuseAPI.displayNotifications on the UI thread.
		    AlertDialog.Builder builder = new AlertDialog.Builder(BeatActivity.sActivity);			   
		    FuseAPI.displayNotifications(builder);
		 	     	
		   }
		   
          });
 	 	
    }
    
    
    public void showFuseAd() {
    	
    	// Amazon builds show no ad and queue the game callback at once. Other builds mark an ad in
    	// progress, ask Fuse whether one is ready, and show it only when ad_available is non-zero
    	// and error is zero; otherwise the flag is cleared and no callback is queued.
    	if (isAmazonBuild())
    	{
    		processingQueue.add(new ProcessingInterface() {
			
				@Override
				public void process() {
						 
		        	BeatJNILib.executeFuseCallback();
				}
		    });
    	}
    	else
    	{
	    	setAdInProgress(true);
	    	
	    	FuseAPI.checkAdAvailable(new FuseAdCallback() {
	    		
	    		@Override
	    		public void adAvailabilityResponse(int ad_available, int error) {
	    		
	    			if (ad_available != 0 && error == 0)
	    			{
				    	runOnUiThread(new Runnable()
				        {
				         
			    	      	@Override
			    	      	public void run() 
			    	    	{
			    		    	// displayAd is called on the UI thread.
			    		    	FuseAPI.displayAd(new FuseApiAdBrowser(), new FuseAdCallback() {
			    		    		
			    		    		@Override
			    		    		public void adDisplayed() {
		    		    		    	
			    		    		}
			    		    					    		
			    		    		@Override
			    		    		public void adClicked() {
			    		    			
				    		    		String[] event_keys = new String[0];
										int[] event_values = new int[0];
										
										// An ad click is recorded as an event with no numeric
										// parameters.
										registerEvent("Ad Clicked", "Ad Type", "FuseAd", event_keys, event_values);
			    		
			    		    		}
			    		
			    		    		@Override
			    		    		public void adWillClose() {    		    		
			    		    		
			    		    			// Clearing the flag before queuing means a repeated close,
			    		    			// or a close after onResume has already cleared it, queues
			    		    			// nothing.
			    		    			if (isAdInProgress())
			    		    			{	    		    	    				    		    					    		    			    		    			
				    		    		    setAdInProgress(false);
				    		    		    
				    						processingQueue.add(new ProcessingInterface() {
								
												@Override
												public void process() {
															 
								        	    	BeatJNILib.executeFuseCallback();
												}
								            });
			    		    			}
			    		
			    		    		}
			    		    	});
			    	      	}
				    	});
	    			}
	    			else
	    			{
	    			   setAdInProgress(false);
	    			}
	    		}	
	    		
	    		@Override
	    		public void adDisplayed() {
	    		    	
	    		}
	
	    		
	    		// These callbacks belong to the availability check, and each of them clears the
	    		// flag.
	    		@Override
	    		public void adClicked() {
		
	    		   setAdInProgress(false);
	    		}
	
	    		
	    		@Override
	    		public void adWillClose() {
	
	    		    
	    		    setAdInProgress(false);
	    	
	    		}
	    	});
    	}
    }
    
    void setAdInProgress(boolean inProgress) {
		
    	mAdInProgress = inProgress;
    }
	
	public boolean isAdInProgress() {
		
		return mAdInProgress;
	}
	
	public boolean isIAPInProgress() {
				
		return mIAPInProgress;
	}
	
    
    public int getNumIAP()  {
    	
    	// The IAP getters pass straight through to purchaseManager.
    	return purchaseManager.getSkuCount();
    }

    
    public String getIAPPrice(String productId)
    {	
    	return purchaseManager.getSkuPrice(productId);	
    }
    
    
    public String getIAPTitle(String productId)
    {
    
      return purchaseManager.getSkuTitle(productId);
        	
    }
    
    public String getIAPReward(String productId)
    {
    	return purchaseManager.getVirtualCurrencyQuantity(productId);
    }
    
    
    
    public void buyIAP(final String productId)
    {
    	// The in-progress state and touch block are set on the caller's thread before the purchase
    	// flow is posted to the UI thread.
    	setProcessingRequestPurchase(true);

    	runOnUiThread(new Runnable() {
    		public void run() { 
    			
    			purchaseManager.onClickBuy(productId); 
    		}
    	});
    	
    	
    }
    
    public void restorePurchases()
    {
		runOnUiThread(new Runnable()  {
			
			@Override
			public void run() {
				 
				purchaseManager.onClickRestore();
			}
		});
    }
    
    
    public String getDateTime() 
    {
        // Current time in an RFC 1123-style layout, with English day and month names and the time
        // in GMT whatever the device locale and zone.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(new Date());
    }
    
    
    public String getAppVersion()
    {
    	// "0" is returned only when the package lookup fails.
    	String version = "0";
    
		try 
		{
			final PackageInfo pInfo = getPackageManager().getPackageInfo( getApplicationContext().getPackageName(), 0 );	
			version = pInfo.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			System.out.println("NameNotFoundException - " + e);
		}

		
		return version;
    }
    
    
    public String decodeBase64String( String src ) {
        // Base64 text to a UTF-8 string; DEFAULT also accepts line-wrapped input.
        return new String( Base64.decode( src, Base64.DEFAULT ), StandardCharsets.UTF_8 );
    }
    
    public String encodeBase64String( String src ) {
        // UTF-8 bytes to single-line Base64, e.g. "hi" becomes "aGk="; NO_WRAP leaves out the line
        // breaks DEFAULT would insert.
        return Base64.encodeToString( src.getBytes( StandardCharsets.UTF_8 ), Base64.NO_WRAP );
        
    }
   
    public String getPushDeviceToken()
    {
        // Amazon builds report "0"; others report the stored GCM id.
        return isAmazonBuild() ? "0" : GCMIntentService.getRegistrationId( this );
    }
    
    public String getLanguageCode()
    {
    	// Maps the device language to a name, e.g. "fr" to "french" and "es" to "spanish"; any
    	// other language, such as "pt", falls back to "english".
    	String language = Locale.getDefault().getLanguage().toLowerCase();
        
        if ( language.compareTo( FRENCH_LANGUAGE ) == 0 )
        {
        	return "french";
        }
        
        if ( language.compareTo( ITALIAN_LANGUAGE ) == 0 )
        {
        	return "italian";
        }
        
        if ( language.compareTo( GERMAN_LANGUAGE ) == 0 )
        {
        	return "german";
        }
        
        if ( language.compareTo( SPANISH_LANGUAGE ) == 0 )
        {
        	return "spanish";
        }
        
        return "english";
    }
    
    public String getMACAddressFromWiFi()
	{
		// Fallback source used by getMACAddress.
		WifiManager wifiMan = (WifiManager) getSystemService( Context.WIFI_SERVICE );
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		return wifiInf.getMacAddress();
	}

	/**
	 * Tries the hardware address of the interface bound to the local host address. It falls back
	 * to the Wi-Fi info when the host cannot be resolved, when the lookup throws SocketException,
	 * or when the interface has no hardware address.
	 */
	public String getMACAddress()
	{
		byte[] mac;
		InetAddress addr;
		try
		{
			addr = InetAddress.getLocalHost();
		}
		catch (UnknownHostException e )
		{
			return getMACAddressFromWiFi();
		}
		
		
		NetworkInterface ni;
		
		try
		{
			ni = NetworkInterface.getByInetAddress( addr );
			mac = ni.getHardwareAddress();
			String macAddr = null;
			if ( mac != null )
			{
				StringBuilder sb = new StringBuilder();
				for ( int i = 0; i < mac.length; i++ )
				{
					// Bytes become upper-case hex pairs joined by colons; %02X formats a negative
					// byte as unsigned, so bytes 0x00, 0x1A and 0xAB give "00:1A:AB".
					sb.append( String.format( i == 0 ? "%02X" : ":%02X", mac[i] ) );
				}
				macAddr = sb.toString();
			}
			
			if ( macAddr == null || macAddr.compareTo("null") == 0 )
			{
				return getMACAddressFromWiFi();
			}
			
			return macAddr; 
		}
		catch (SocketException e)
		{
			return getMACAddressFromWiFi();
		}
	}

    public String getUUID()
	{
    
		final String mac_addr = getMACAddress();
		// A null MAC contributes ""; the other parts are appended as they are, so a null
		// ANDROID_ID would appear as the text "null".
		String s = mac_addr == null ? "" : mac_addr;
		
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		String serial = android.os.Build.SERIAL;
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 

		// Plain concatenation, with no separators, of manufacturer, model, serial, ANDROID_ID and
		// MAC.
		return manufacturer + model + serial + androidId + s;
	}
	
    
	public String getSaveIdentifier()
	{

		// The identifier is the millisecond clock at the first call, and it is stored so later
		// calls return the same string.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		final String defaultValue = "0";
		final String timeStampKey = "beat_save_identifier";

		String value = null;
		if(prefs.contains(timeStampKey))
		{
			value = prefs.getString(timeStampKey,defaultValue);
		}
		else
		{
			final long time = System.currentTimeMillis();
			value = String.valueOf(time);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(timeStampKey, value);
			// commit() writes synchronously, so the value is stored before it is returned and
			// later calls find the key.
			editor.commit();
		}

		return value;
	}	
    
	
	/**
	 * Rebuilds mMusicLibrary from every MediaStore row flagged as music. Column positions read
	 * below follow the projection array: 0 artist, 1 album, 2 title, 3 data path, 5 duration.
	 * managedQuery ties the cursor's lifecycle to this activity.
	 */
	public void queryMusicLibrary()
	{
		// Cleared first so that tracks removed from the device drop out.
		mMusicLibrary.clear();
		
		final String where = android.provider.MediaStore.Audio.Media.IS_MUSIC + " != 0";
		final String[] what = new String[] {
			     MediaStore.Audio.Media.ARTIST,
			     MediaStore.Audio.Media.ALBUM,
			     MediaStore.Audio.Media.TITLE,
			     MediaStore.Audio.Media.DATA,
			     MediaStore.Audio.Media.DISPLAY_NAME,
			     MediaStore.Audio.Media.DURATION
			  }; 
				
		Cursor allsongs = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, what, where, null, null);
		
		while ( allsongs.moveToNext() )
		{
			HashMap<String, HashMap<String, MusicTrack>> artist = mMusicLibrary.get(allsongs.getString(0));
			
			if ( artist == null )
			{
				artist = new HashMap<String, HashMap<String, MusicTrack>>();
				mMusicLibrary.put(allsongs.getString(0), artist);
			}
			
			HashMap<String, MusicTrack> album = artist.get(allsongs.getString(1));
			
			if ( album == null )
			{	
				album = new HashMap<String, MusicTrack>();
				artist.put(allsongs.getString(1), album);
			}
			
			MusicTrack newTrack = new MusicTrack();
			newTrack.mArtist = allsongs.getString(0);
			newTrack.mAlbum = allsongs.getString(1);
			newTrack.mTrack = allsongs.getString(2);
			newTrack.mPath = allsongs.getString(3);
			newTrack.mDuration = allsongs.getInt(5);
			album.put(newTrack.mTrack, newTrack);
		}
		
		// mArtists is rebuilt from the same key set, so its order matches the current map.
		final int size = mMusicLibrary.keySet().size();
		mArtists = new String[size];		
		mMusicLibrary.keySet().toArray(mArtists);
		
		
		// The Associates API is initialized after every query; searchForTrack hits
		// NotInitializedException until this has run once.
		AssociatesAPI.Config config = new AssociatesAPI.Config( AMAZON_APP_KEY, this );

		// Initialize the SDK using the AssociatesAPI.initialize(Config) method
		// (must be called before accessing the AssociatesAPI.getLinkService() method)
		AssociatesAPI.initialize(config); 
	}

	
	public int getNumArtists() 
	{
		// Queries the library again on every call and refreshes mArtists, so call it before
		// indexing with getArtist.
		queryMusicLibrary();
		return mMusicLibrary.keySet().size();
	}
	
	public String getArtist(final int index)
	{
		// index must lie in 0 to getNumArtists()-1 from the latest query.
		return mArtists[index];
	}
	
	
	public int getNumAlbums(final String artist)
	{
		final HashMap<String, HashMap<String, MusicTrack>> albums = mMusicLibrary.get(artist);
		// An artist not in the library has 0 albums.
		return albums == null ? 0 : albums.keySet().size();
	}
	
	
	public String getAlbum(final String artist, final int index)
	{
		final HashMap<String, HashMap<String, MusicTrack>> albums = mMusicLibrary.get(artist);
		// The keys are not sorted, so the index order follows HashMap
		// iteration. getNumAlbums() and getAlbum() stay consistent only while the map is
		// unchanged.
		final String[] album_names = new String[ albums.keySet().size() ];
		albums.keySet().toArray( album_names );
		return album_names[index];

	}
	
	
	public int getNumTracks(final String artist, final String album) 
	{
		HashMap<String, HashMap<String, MusicTrack>> albums = mMusicLibrary.get(artist);
		final HashMap<String, MusicTrack> tracks = albums.get(album);
		// An album the artist lacks gives 0; the artist itself must exist.
		return tracks == null ? 0 : tracks.keySet().size();
	}
	
	public String getTrack(final String artist, final String album, final int index)
	{
		// As in getAlbum, indices follow HashMap key order and must come from getNumTracks on the
		// same unchanged map.
		final HashMap<String, MusicTrack> tracks = mMusicLibrary.get(artist).get(album);
		final String[] track_names = new String[ tracks.keySet().size() ];
		tracks.keySet().toArray( track_names );
		return track_names[index];
	}
	
	public String getTrackFilename(final String artist, final String song)
	{
		String s = artist.replace( " ", "_" ).replace( "/", "_" ).replace( ":", "_" );
		String t = song.replace( " ", "_" ).replace( "/", "_" ).replace( ":", "_" );
		String fname = s + "_" + t;
		
		return fname.toLowerCase(new Locale("en", "US"));
	}
	
	
	/**
	 * Walks every album of the artist, with the artist key matched exactly, and returns true on
	 * the first title equal to song ignoring case. An unknown artist has 0 albums, so that case
	 * returns false.
	 */
	public boolean songInMusicLibrary(final String artist, final String song, final int duration)
	{
		final int num_albums = getNumAlbums( artist );
	
		
		final int dur = duration * 1000;
		
		for ( int  j  = 0; j < num_albums; j++ )
		{
			final String album = getAlbum( artist, j );
			System.out.println("Album[" + j + "] : " + album );
			
			final int num_tracks = getNumTracks( artist, album );
			
			for ( int k = 0; k < num_tracks; k++ )
			{
				final String track = getTrack( artist, album, k );
				
				if (track.compareToIgnoreCase( song ) == 0)
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	
	public void promptToConvertSong( String artist, String track )
	{
		// The pair is stored before the dialog is posted, so convertTrack can check it from
		// whatever thread calls it.
		mReconvertArtist = artist;
		mReconvertSong = track;
		
		runOnUiThread(new Runnable()
    	{
			@Override
      	    public void run()
    		{
			 	mDialogMessage = getResources().getString( R.string.reprocess_song );
			 	
			 	showDialog(DIALOG_RECONVERT_SONG);
			    
          	}
    	});
		
		
	}
	
	/**
	 * Progress dialog for a song conversion: doInBackground polls getMirProgress until
	 * mConversionDone, and onPostExecute dismisses the dialog on the UI thread.
	 */
	private class ShowMirProgressTask extends AsyncTask<Void, Void, Void> 
	{
		ProgressDialog AsyncDialog = new ProgressDialog(BeatActivity.this);
		MusicTrack mSong;
		
		@Override 
		protected void onPreExecute() 
		{               
		    //set message of the dialog
			AsyncDialog.setIndeterminate(false);
			AsyncDialog.setProgress(1);
			AsyncDialog.setTitle(R.string.please_wait);
			AsyncDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    AsyncDialog.setMessage(getResources().getString( R.string.converting_song ));
		    //show dialog
		    AsyncDialog.show();
		    super.onPreExecute();
		
		}
		
		@Override 
		protected Void doInBackground(Void... params) 
		{               
		    
			while (!mConversionDone)
			{
				float pct = BeatJNILib.getMirProgress();
				// The bar never shows below 1%: 0.004 is raised to 0.01 and shown as 1, while 0.5
				// shows as 50.
				if (pct < 0.01f )pct = 0.01f;
				AsyncDialog.setProgress((int)(pct * 100));
			}
			return null;
		}

		@Override 
		protected void onPostExecute(Void result) 
		{               
		    //dismiss the dialog after the file was converted
		    AsyncDialog.dismiss();
		    super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Polls and prints the conversion progress in a loop that ends only when mConversionDone
	 * becomes true.
	 */
	public class MirProgressUpdateThread extends Thread
	{
		 MirProgressUpdateThread (int priority)
		 {
			super();
			setPriority(priority);
		 }
	
		 public void run() 
		 {
			  while (!mConversionDone)
			  {
				  float pct = BeatJNILib.getMirProgress();
				  System.out.println("pct done : " + pct);	             
			  }
		 }
		 
		 /**
		  * join() returns once run() exits, which needs mConversionDone to be true; an interrupt
		  * while waiting restores the interrupt flag instead of propagating.
		  */
		 public void requestExitAndWait ()
		 {
			synchronized ( this ) 
			{
				
				notify();
			}
			
			try 
			{
				join();
			} 
			catch (InterruptedException e) 
			{
				Thread.currentThread().interrupt();
			}
		}	
	}
	
	
	
	public boolean convertTrack(final String artist, final String album, final String track)
	{
	 	
		// The artist, the album and the track must all be present in mMusicLibrary.
		final MusicTrack song_data = mMusicLibrary.get(artist).get(album).get(track);

		System.out.println("Artist : "+ artist + " Album : " + album + " Track : " + track + " Song Path : " + song_data.mPath);
		
		// While a reconvert request is pending, only the same artist and title, ignoring case, may
		// be converted; any other song clears the request, shows reprocess_wrong_song and returns
		// false.
		if (mReconvertArtist.length() > 0)
		{
			if (!mReconvertArtist.equalsIgnoreCase(artist) || !mReconvertSong.equalsIgnoreCase(track))
			{
				mReconvertArtist = "";
				mReconvertSong = "";
				displayGenericDialog( getResources().getString( R.string.reprocess_wrong_song ) );
				return false;
			}
				
		}
		
		mReconvertArtist = "";
		mReconvertSong = "";
		
		// Reset before the progress task is posted, so the task does not read the true left by the
		// previous conversion and stop at once.
		mConversionDone = false;
		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				 ShowMirProgressTask task = new ShowMirProgressTask();
				 task.execute();	
			}
		});
		
		
		
		String path = song_data.mPath;
		// The output name comes from artist and title only, not the album.
		String fname = getTrackFilename(artist, track );

		// processSong runs on the calling thread and returns when it is done; setting
		// mConversionDone afterwards ends the progress polling.
		BeatJNILib.processSong(path, fname,  track,  artist,  song_data.mDuration );
		
		mConversionDone = true;
		
		return true;
	}
	
	

	
	
	/**
	 * Rebuilt only while the invite list is visible. Entry order: a header, an extra header if
	 * there are no challenges, the challenges, a header, an extra header if there are no friends
	 * without the app, then those friends. With 2 challenges and 0 friends that is H, C0, C1, H,
	 * H; with 0 challenges and 3 friends it is H, H, H, F0, F1, F2.
	 */
	public void updateFriendsList()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (mFriendsList.getVisibility() == View.VISIBLE)
				{
					final int numChallenges = BeatJNILib.getNumChallenges();
					final int numFriends = mFacebook.mFriendsWithoutApp.size();
					
					FriendListEntry header = new FriendListEntry();
					header.mIsHeader = true;
					
					final ArrayList<FriendListEntry> entries = new ArrayList<FriendListEntry>();
					entries.add(header);
					
					if (numChallenges == 0)
						entries.add( header );
					
					for ( int i = 0; i < numChallenges; i++ )
					{				
						FriendListEntry challengeEntry = new FriendListEntry();
						challengeEntry.mIsHeader = false;
						challengeEntry.mChallenge = BeatJNILib.getChallenge(i);
						
						entries.add(challengeEntry);
					}
					
					entries.add( header );
					
					if ( numFriends == 0 )
						entries.add( header );
					
					for ( int i = 0; i < numFriends; i++ )
					{				
						FriendListEntry friendEntry = new FriendListEntry();
						friendEntry.mIsHeader = false;
						friendEntry.mFriend = mFacebook.mFriendsWithoutApp.get(i);
						
						entries.add(friendEntry);
					}
					
					// The adapter also receives both counts to lay out the two sections.
					mFriendsList.setAdapter( new FriendListBaseAdapter(getApplicationContext(), entries, numChallenges, numFriends) );
				}
			}
		});
	}
	
	
	public void showFriendsList(final boolean show, final boolean challenge_mode)
	{
		
		// Set on the caller's thread before the UI work is posted, so the runnable reads the mode
		// that was asked for.
		mChallengeMode = challenge_mode;
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{

				if (show)
				{
					// Logged in: challenge mode lists friends who have the app and shows the
					// challenge list, while invite mode refreshes the invite list, clears and
					// re-fetches challenges, and starts a new polling thread. Logged out: the
					// friends view shows with its login panel.
					if (FacebookController.facebookIsSessionValid())
					{

						RelativeLayout friends_facebook_login = (RelativeLayout)findViewById(R.id.friends_facebook_login);		        	        
						friends_facebook_login.setVisibility(View.GONE);
	
	
						if (mChallengeMode)
						{
							
							final int numFriends = mFacebook.mFriendsWithApp.size();
							
							FriendListEntry header = new FriendListEntry();
							header.mIsHeader = true;
							
							final ArrayList<FriendListEntry> entries = new ArrayList<FriendListEntry>();
							entries.add(header);
										
							// With no friends, an extra header entry is added, as in
							// updateFriendsList.
							if ( numFriends == 0 )
								entries.add( header );
							
							for ( int i = 0; i < numFriends; i++ )
							{				
								FriendListEntry friendEntry = new FriendListEntry();
								friendEntry.mIsHeader = false;
								friendEntry.mFriend = mFacebook.mFriendsWithApp.get(i);
								
								entries.add(friendEntry);
							}
							
							mChallengeFriendsList.setAdapter( new ChallengeListBaseAdapter(getApplicationContext(), entries, numFriends) );
							mChallengeFriendsList.setOnItemClickListener(mChallengeFriendsClickListener);
							

					        mChallengeFriendsList.setVisibility(View.VISIBLE);
					        mChallengeFriendsListView.setVisibility( View.VISIBLE );
						}
						else
						{
							updateFriendsList();
					        		
							mFriendsList.setOnItemClickListener(mInviteFriendsClickListener);
				        
					        mFriendsList.setVisibility(View.VISIBLE);
					        mFriendsListView.setVisibility( View.VISIBLE );
					        		
							// Old challenges are cleared here on the UI thread before the re-fetch
							// is queued.
							BeatJNILib.clearRetrievedFriendChallenges();
	        		
							processingQueue.add(new ProcessingInterface() {			
								@Override
								public void process() {			
									BeatJNILib.retrieveFriendChallenges();				
								}
							});
					        		
							// requestExitAndWait() is called on the previous polling thread before
							// the field is replaced.
							if (mFriendsListUpdateThread != null)
							{
								mFriendsListUpdateThread.requestExitAndWait();
							}
					        
							mFriendsListUpdateThread = new FriendsListUpdateThread(Thread.NORM_PRIORITY, mFriendsListView, false, true);              
							mFriendsListUpdateThread.start();
						}
					}
					else
					{
						mFriendsListView.setVisibility( View.VISIBLE );
	     				RelativeLayout friends_facebook_login = (RelativeLayout)findViewById(R.id.friends_facebook_login);		        
	     				
	     		        friends_facebook_login.setVisibility(View.VISIBLE);
					}
	
				}
				else
				{
					// Hiding closes both lists and both containers, whichever mode was open.
					mFriendsListView.setVisibility( View.GONE );
					mFriendsList.setVisibility( View.GONE );
					mChallengeFriendsListView.setVisibility( View.GONE );
					mChallengeFriendsList.setVisibility( View.GONE );
				}
				
			}
		});	
	}

	
	/**
	 * Reads up to getNumLeaderboardEntries(mode) entries, stopping at the first null, and gives
	 * each a rank from its fetch position before sorting by LeaderboardEntry's own ordering.
	 * Scores 100, 250 and 50 get ranks "1", "2" and "3" and a total of 400.
	 */
	public void refreshLeaderboard(final int mode, final boolean other_leaderboard)
	{	
		int score = 0;
		final int num_items = BeatJNILib.getNumLeaderboardEntries(mode);
		
		final ArrayList<LeaderboardEntry> results  = new ArrayList<LeaderboardEntry>(); 
		
		for (int i = 0; i < num_items; i++ )
		{
			LeaderboardEntry item =  BeatJNILib.getLeaderboardEntry(mode, i);
		
			if (item == null)
				break;
			else
			{
				item.mRank = String.valueOf(i + 1);
				score += item.mScoreValue;
			}
			results.add(item);		
		}
		
		// Sorting happens after the ranks are set, so ranks keep the fetch order.
		Collections.sort(results);
		
		final int totalScore = score;
		
		if ( other_leaderboard )
		{
			// The list fields are replaced on the calling thread before the adapter is rebuilt on
			// the UI thread.
			mOtherLeaderboardList = results;
		}
		else
		{
			mLeaderboardList = results;
		}
		
		
		
		runOnUiThread(new Runnable() 
        {	
        	public void run() 
        	{	
	        	if (other_leaderboard)
	        	{
	        		mOtherLeaderboardListView.setAdapter( new LeaderboardBaseAdapter(getBaseContext(), mOtherLeaderboardList, mode == 2, true) );
	        		
	        		TextView textView = (TextView)mOtherLeaderboardView.findViewById(R.id.other_scores_total);
	        		textView.setText(BeatJNILib.formatIntegerWithCommas(totalScore));
	        	}
	        	else
	        	{
	        		mLeaderboardListView.setAdapter( new LeaderboardBaseAdapter(getBaseContext(), mLeaderboardList, mode == 2, false) );
	        		mLeaderboardListView.setOnItemClickListener(mLeaderboardsClickListener);
	        	}
	        	
	        	// Whichever list was refreshed, the login panel is hidden and the main list shown.
	        	RelativeLayout leaderboard_facebook_login = (RelativeLayout)findViewById(R.id.leaderboard_facebook_login);
	           	leaderboard_facebook_login.setVisibility(View.GONE);
	           	
	           	mLeaderboardListView.setVisibility(View.VISIBLE);

	          
        	}
		});	
	}
	
	/**
	 * Button handler for rows in the invite list; each row's parent RelativeLayout carries the
	 * ViewHolder as its tag.
	 */
	public void onClickChallenge(View view)
	{
		 switch(view.getId())
		 {
		    
			case R.id.accept_challenge:
			
				final RelativeLayout row = ((RelativeLayout)view.getParent());			
				final FriendListBaseAdapter.ViewHolder holder = (FriendListBaseAdapter.ViewHolder) row.getTag(); 
			
				// The row position picks the entry, while the native calls take the position minus
				// one for the leading header.
				final Object item = mFriendsList.getItemAtPosition(holder.position);
				final FriendListEntry entry = (FriendListEntry) item;
				
				if (entry.mChallenge != null)
				{		
					processingQueue.add(new ProcessingInterface() {
											
						@Override
						public void process() {
										
							BeatJNILib.playSound( "menu_select" );
			                 
							if (!BeatJNILib.acceptChallenge(holder.position-1))
							{
								if (BeatJNILib.challengeSongInMusicLibrary(holder.position-1))
								{
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mDialogMessage = getResources().getString( R.string.add_song_prompt );
											showDialog(DIALOG_GENERIC);
										}
									});
								}
								else
								{
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											String song_artist = BeatJNILib.getChallengeSongArtist(holder.position-1);
											String song_name = BeatJNILib.getChallengeSongName(holder.position-1);
											mDialogMessage = String.format(getResources().getString( R.string.buy_song_prompt ), song_name, song_artist);
											mSearchTerms = BeatJNILib.getChallengeSongSearchTerms(holder.position-1);
											showDialog(DIALOG_BUY_SONG);
										}
									});
								}
							}
						}
					});	
				}
				
			break;
			
			case R.id.delete_challenge:
				
				final RelativeLayout row2 = ((RelativeLayout)view.getParent());			
				final FriendListBaseAdapter.ViewHolder holder2 = (FriendListBaseAdapter.ViewHolder) row2.getTag(); 
			
				final Object item2 = mFriendsList.getItemAtPosition(holder2.position);
				final FriendListEntry entry2 = (FriendListEntry) item2;
				
				if (entry2.mChallenge != null)
				{		
					processingQueue.add(new ProcessingInterface() {
											
						@Override
						public void process() {
										
							BeatJNILib.playSound( "menu_select" );
			                 
							BeatJNILib.removeFriendChallenge(holder2.position-1);		 
							// Rebuilds the friends UI after removal; showFriendsList posts its
							// work to the UI thread, so calling it from process() is allowed.
							showFriendsList(true, false);
						}
					});	
				}
				
			break;
		 }
	}
	
	
	
	
	/**
	 * Tab and button handler for the leaderboard overlay. Each tab first calls
	 * requestExitAndWait() on any polling thread and sets the tab strip background. Personal
	 * refreshes mode 3 directly; Friends queries mode 0 with the friends query only when logged in
	 * and otherwise shows the login panel; Global queries mode 1 with an empty query.
	 */
	public void onClickLeaderboardButton(final View view)
	{
		RadioGroup layout = (RadioGroup)mLeaderboardView.findViewById(R.id.leaderboard_tabs);
		
		switch(view.getId())
		{
			case R.id.personal_button:
				if (mLeaderboardUpdateThread != null)
				{
					mLeaderboardUpdateThread.requestExitAndWait();
				}
				
				layout.setBackgroundResource( R.drawable.blue_box_tab_lboards_personal );
				
				processingQueue.add(new ProcessingInterface() {
					
					@Override
					public void process() {

						  BeatJNILib.playSound( "menu_select" );
	                      refreshLeaderboard(3, false); 
		           
					}
				});		
				
				break;
			case R.id.friends_button:
				
				if (mLeaderboardUpdateThread != null)
				{
					mLeaderboardUpdateThread.requestExitAndWait();
				}
				
				layout.setBackgroundResource( R.drawable.blue_box_tab_lboards_friends );

				if (FacebookController.facebookIsSessionValid())
				{
					processingQueue.add(new ProcessingInterface() {
						
						@Override
						public void process() {

			                 BeatJNILib.playSound( "menu_select" );
			                 BeatJNILib.retrieveLeaderboards(0, mFacebook.mFriendsQuery );
			                 mLeaderboardUpdateThread = new LeaderboardUpdateThread(Thread.NORM_PRIORITY, sActivity.mLeaderboardView, 0, false, false );              
			                 mLeaderboardUpdateThread.start();
						}
					});	
				}
				else
				{			
					RelativeLayout leaderboard_facebook_login = (RelativeLayout)findViewById(R.id.leaderboard_facebook_login);		        	        
		        	leaderboard_facebook_login.setVisibility(View.VISIBLE);
				}
				
				break;
			case R.id.global_button:
				
				if (mLeaderboardUpdateThread != null)
				{
					mLeaderboardUpdateThread.requestExitAndWait();
				}
				
				layout.setBackgroundResource( R.drawable.blue_box_tab_lboards_global );

				processingQueue.add(new ProcessingInterface() {
					
					@Override
					public void process() {

		                 BeatJNILib.playSound( "menu_select" );
		                 BeatJNILib.retrieveLeaderboards(1, "" );
		                 mLeaderboardUpdateThread = new LeaderboardUpdateThread(Thread.NORM_PRIORITY, sActivity.mLeaderboardView, 1, false, false );              
		                 mLeaderboardUpdateThread.start();
		         
					}
				});				
		
				break;
			case R.id.leaderboard_facebook_login_button:
				playClickSound();
				
				if (mLeaderboardUpdateThread != null)
				{
					mLeaderboardUpdateThread.requestExitAndWait();
				}
				
				// Login starts first, then a new polling thread is started for mode 0 with its
				// last flag true.
				FacebookController.facebookLogin();
		
				mLeaderboardUpdateThread = new LeaderboardUpdateThread(Thread.NORM_PRIORITY, sActivity.mLeaderboardView,     			    		             		    		
		                                                               0, false, true );              
				mLeaderboardUpdateThread.start();
				
				break;
			case R.id.other_scores_continue:
				playClickSound();
				// Closing the other-player panel is the last case, so it needs no break.
				mOtherLeaderboardView.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Same pattern as the leaderboard login button: requestExitAndWait() on the old polling
	 * thread, start login, then start a new thread.
	 */
	public void onClickFriendsListFacebookButton(View view)
	{
		playClickSound();
		
		if (mFriendsListUpdateThread != null)
		{
			mFriendsListUpdateThread.requestExitAndWait();
		}
		
		FacebookController.facebookLogin();
		
		mFriendsListUpdateThread = new FriendsListUpdateThread(Thread.NORM_PRIORITY, mFriendsListView, true, false );              
		mFriendsListUpdateThread.start();
	}
	
	
	public void playClickSound()
	{
	    // The click sound is queued like the other native calls, so it plays when processQueue
	    // next runs.
	    processingQueue.add(new ProcessingInterface() {
			
		      @Override
				public void process() {

					BeatJNILib.playSound( "menu_select" );		          
				}
	    });
	}
	
	
	public void showLeaderboards(final boolean show)
	{

		runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				// Opening the overlay always returns to the Personal tab and queues a mode 3
				// refresh.
				if (show)
				{
				
					mLeaderboardView.setVisibility(View.VISIBLE);
					
					RadioButton rb_sel = (RadioButton)mLeaderboardView.findViewById(R.id.personal_button);
					RadioButton rb_unsel1 = (RadioButton)mLeaderboardView.findViewById(R.id.friends_button);
					RadioButton rb_unsel2 = (RadioButton)mLeaderboardView.findViewById(R.id.global_button);
					
					rb_sel.setChecked(true);
					rb_unsel1.setChecked(false);
					rb_unsel2.setChecked(false);
					
					 processingQueue.add(new ProcessingInterface() {
							
						 @Override
						 public void process() {

							  refreshLeaderboard(3, false); 
						 }
					 });	
							
				}
			     else
				{
					mLeaderboardView.setVisibility(View.GONE);
				}
					
			}
			 
		});
	}
	
	
	public float getScreenScaleX()
	{
		return mScreenScaleX;
	}
	
	public float getScreenScaleY()
	{
		return mScreenScaleY;
	}
	
	/**
	 * Scale factors are stored on every call, but the views are rescaled only by the first call on
	 * each instance. mScreenScaleSet is set on the calling thread right after posting, so a second
	 * call cannot post the rescale again.
	 */
	public void setScreenScale( float scaleX, float scaleY)
	{
		mScreenScaleX = scaleX;
        mScreenScaleY = scaleY;

	     if (!mScreenScaleSet)
	     {
	    	 runOnUiThread( new Runnable() 
	    	 {
		  	     public void run() 
		  	     { 	    	
	
		  	         FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)mSplashScreenHMX.getLayoutParams();
		  	         // Sizes from the layout are multiplied in place, e.g. a 400 by 300 splash
		  	         // with scales 1.5 and 1.25 becomes 600 by 375; the int cast truncates toward
		  	         // zero.
		  	         flp.width = (int)(flp.width * mScreenScaleX);
		  	         flp.height = (int)(flp.height * mScreenScaleY);		 
		  	         
		  	         mSplashScreenHMX.setLayoutParams( flp );
		  	         
		  	         flp = (FrameLayout.LayoutParams)mSplashScreenSVS.getLayoutParams();
		  	         flp.width = (int)(flp.width * mScreenScaleX);
		  	         flp.height = (int)(flp.height * mScreenScaleY);		 
		  	         
		  	         mSplashScreenSVS.setLayoutParams( flp );
		  	         
		  	         flp = (FrameLayout.LayoutParams)mSplashScreenRR.getLayoutParams();
		  	         flp.width = (int)(flp.width * mScreenScaleX);
		  	         flp.height = (int)(flp.height * mScreenScaleY);		 
		  	         
		  	         mSplashScreenRR.setLayoutParams( flp );
		  	       
	  	         
		  	         // Initialize Leaderboard
			         RelativeLayout leaderboard_bg = (RelativeLayout)findViewById(R.id.leaderboard_background);
			         RelativeLayout.LayoutParams leaderboard_bg_params = (RelativeLayout.LayoutParams)leaderboard_bg.getLayoutParams();
			         leaderboard_bg_params.width = (int)(leaderboard_bg_params.width * mScreenScaleX);
			         leaderboard_bg_params.height = (int)(leaderboard_bg_params.height * mScreenScaleY);
			         // Fixed offsets are scaled the same way: a 32-pixel right margin becomes 48
			         // at a scale of 1.5.
			         leaderboard_bg_params.setMargins(0, 0, (int)(32.0 * mScreenScaleX), 0);
		        	 leaderboard_bg.setLayoutParams( leaderboard_bg_params );
		        	 
		        	 RadioGroup leaderboard_tabs = (RadioGroup)leaderboard_bg.findViewById(R.id.leaderboard_tabs);
		        	 RelativeLayout.LayoutParams leaderboard_tabs_params = (RelativeLayout.LayoutParams)leaderboard_tabs.getLayoutParams();
		        	 leaderboard_tabs_params.height = (int)(leaderboard_tabs_params.height * mScreenScaleY);
		        	 leaderboard_tabs.setLayoutParams( leaderboard_tabs_params );
		 	 	        
		 	 	     RelativeLayout.LayoutParams list_view_params = (RelativeLayout.LayoutParams)mLeaderboardListView.getLayoutParams();
		 	 	     list_view_params.setMargins((int)(32.0 * mScreenScaleX), (int)(32 * mScreenScaleY), (int)(32.0 * mScreenScaleX), (int)(32.0 * mScreenScaleY));
		 	 	     mLeaderboardListView.setLayoutParams( list_view_params );
		 	 	     
		 	 	
			         RelativeLayout leaderboard_facebook_login = (RelativeLayout)findViewById(R.id.leaderboard_facebook_login);
			         RelativeLayout.LayoutParams leaderboard_facebook_login_params = (RelativeLayout.LayoutParams)leaderboard_facebook_login.getLayoutParams();
			         leaderboard_facebook_login_params.setMargins((int)(32.0 * mScreenScaleX), (int)(32 * mScreenScaleY), (int)(32.0 * mScreenScaleX), (int)(32.0 * mScreenScaleY));
			         leaderboard_facebook_login.setLayoutParams( leaderboard_facebook_login_params );
		
			         TextView leaderboard_facebook_login_text = (TextView)leaderboard_facebook_login.findViewById(R.id.leaderboard_facebook_login_text);
			         // Text sizes are set in pixels so they scale exactly with the X factor, e.g.
			         // 36 px becomes 54 px at 1.5.
			         leaderboard_facebook_login_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36.0f * sActivity.getScreenScaleX());
			
			         FrameLayout leaderboard_facebook_login_button = (FrameLayout)findViewById(R.id.leaderboard_facebook_login_button);
			         RelativeLayout.LayoutParams leaderboard_facebook_login_button_params = (RelativeLayout.LayoutParams)leaderboard_facebook_login_button.getLayoutParams();
			         leaderboard_facebook_login_button_params.setMargins((int)(32.0 * mScreenScaleX), 0, 0,0);
			         leaderboard_facebook_login_button_params.width = (int)(64.0 * mScreenScaleX);
			         leaderboard_facebook_login_button_params.height = (int)(64.0 * mScreenScaleY);
			         leaderboard_facebook_login_button.setLayoutParams( leaderboard_facebook_login_button_params );
			         
			         RelativeLayout other_scores_bg = (RelativeLayout)findViewById(R.id.other_scores_background);
			         RelativeLayout.LayoutParams other_scores_bg_params = (RelativeLayout.LayoutParams)other_scores_bg.getLayoutParams();
			         other_scores_bg_params.width = (int)(other_scores_bg_params.width * mScreenScaleX);
			         other_scores_bg_params.height = (int)(other_scores_bg_params.height * mScreenScaleY);
			         other_scores_bg.setLayoutParams( other_scores_bg_params );
			         
			         TextView other_scores_name = (TextView)other_scores_bg.findViewById(R.id.other_scores_name);
				     other_scores_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40.0f * sActivity.getScreenScaleX());
				     RelativeLayout.LayoutParams other_scores_name_params = (RelativeLayout.LayoutParams)other_scores_name.getLayoutParams();
					 other_scores_name.setLayoutParams(other_scores_name_params);
					 
					 TextView other_scores_total = (TextView)other_scores_bg.findViewById(R.id.other_scores_total);
				 	 other_scores_total.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30.0f * sActivity.getScreenScaleX());
				 	 RelativeLayout.LayoutParams other_scores_total_params = (RelativeLayout.LayoutParams)other_scores_total.getLayoutParams(); 
				 	 other_scores_total_params.rightMargin = (int)(50.0f * sActivity.getScreenScaleX());
				 	 other_scores_total_params.bottomMargin = (int)(118.0f * sActivity.getScreenScaleY());
					 other_scores_total.setLayoutParams(other_scores_total_params);
					 
					 RelativeLayout.LayoutParams other_scores_list_params = (RelativeLayout.LayoutParams)mOtherLeaderboardListView.getLayoutParams();
		 	 	     other_scores_list_params.setMargins((int)(32.0 * mScreenScaleX), (int)(8 * mScreenScaleY), (int)(32.0 * mScreenScaleX), (int)(160.0 * mScreenScaleY));
			         mOtherLeaderboardListView.setLayoutParams( other_scores_list_params );
		 	 	          	  	          
		 	 	      // Initialize Friends
		 	 	     
			          RelativeLayout friends_bg = (RelativeLayout)findViewById(R.id.friends_background);
			          RelativeLayout.LayoutParams friends_bg_params = (RelativeLayout.LayoutParams)friends_bg.getLayoutParams();
			          friends_bg_params.width = (int)(friends_bg_params.width * mScreenScaleX);
			          friends_bg_params.height = (int)(friends_bg_params.height * mScreenScaleY);
			          friends_bg_params.setMargins(0, 0, (int)(64.0 * mScreenScaleX), 0);
		        	  friends_bg.setLayoutParams( friends_bg_params );
		 	 	        
		 	 	      RelativeLayout.LayoutParams friends_list_params = (RelativeLayout.LayoutParams)mFriendsList.getLayoutParams();
		 	 	      friends_list_params.setMargins((int)(32.0 * mScreenScaleX), (int)(32 * mScreenScaleY), (int)(32.0 * mScreenScaleX), (int)(32.0 * mScreenScaleY));
		 	 	      mFriendsList.setLayoutParams( friends_list_params );
		 	 	     
		 	 	      RelativeLayout friends_facebook_login = (RelativeLayout)findViewById(R.id.friends_facebook_login);
		 	 	      RelativeLayout.LayoutParams friends_facebook_login_params = (RelativeLayout.LayoutParams)friends_facebook_login.getLayoutParams();
		 	 	      friends_facebook_login_params.setMargins((int)(32.0 * mScreenScaleX), (int)(32 * mScreenScaleY), (int)(32.0 * mScreenScaleX), (int)(32.0 * mScreenScaleY));
		 	 	      friends_facebook_login.setLayoutParams( friends_facebook_login_params );
		 	 	      
		 	 	      TextView friends_facebook_login_text = (TextView)friends_facebook_login.findViewById(R.id.friends_facebook_login_text);
			          friends_facebook_login_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36.0f * sActivity.getScreenScaleX());
			         
			          FrameLayout friends_facebook_login_button = (FrameLayout)findViewById(R.id.friends_facebook_login_button);
			          RelativeLayout.LayoutParams friends_facebook_login_button_params = (RelativeLayout.LayoutParams)friends_facebook_login_button.getLayoutParams();
			          friends_facebook_login_button_params.setMargins((int)(32.0 * mScreenScaleX), 0,0,0);
			          friends_facebook_login_button_params.width = (int)(64.0 * mScreenScaleX);
		   	          friends_facebook_login_button_params.height = (int)(64.0 * mScreenScaleY);
		   	          friends_facebook_login_button.setLayoutParams( friends_facebook_login_button_params );
		// challenge friends list
		 	 	         
			 	 	     RelativeLayout challenge_friends_bg = (RelativeLayout)findViewById(R.id.challenge_friends_background);
				         RelativeLayout.LayoutParams challenge_friends_bg_params = (RelativeLayout.LayoutParams)challenge_friends_bg.getLayoutParams();
				         challenge_friends_bg_params.width = (int)(challenge_friends_bg_params.width * mScreenScaleX);
				         challenge_friends_bg_params.height = (int)(challenge_friends_bg_params.height * mScreenScaleY);
				         challenge_friends_bg_params.setMargins(0, 0, (int)(64.0 * mScreenScaleX), 0);
			        	 challenge_friends_bg.setLayoutParams( challenge_friends_bg_params );
		 	 	        
			 	 	     RelativeLayout.LayoutParams challenge_friends_list_params = (RelativeLayout.LayoutParams)mChallengeFriendsList.getLayoutParams();
			 	 	     challenge_friends_list_params.setMargins((int)(32.0 * mScreenScaleX), (int)(32 * mScreenScaleY), (int)(32.0 * mScreenScaleX), (int)(32.0 * mScreenScaleY));
			 	 	     mChallengeFriendsList.setLayoutParams( challenge_friends_list_params );
					
		 	     }
	    	 });	      
	     }
	     
	     mScreenScaleSet = true;
	    
	}
	
	void searchForTrack(String searchTerms)
	{
	 
		 // Opens the retail search for the given terms in the MP3Downloads category; if the
		 // Associates API has not been initialized, the exception is printed and nothing opens.
		 OpenSearchPageRequest request = new OpenSearchPageRequest("MP3Downloads", searchTerms);
		
		 try {
			 
			 final LinkService linkService = AssociatesAPI.getLinkService();
			 linkService.openRetailPage(request);
			
		} catch (NotInitializedException e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * Copies one asset into the app's files directory in 8 KB chunks, replacing any existing file
	 * of that name. It reads the directory through sActivity, so sActivity must be set; an
	 * IOException is printed and the copy is abandoned.
	 */
	void copyGameFile( String name)
	{
		AssetManager assetManager = getAssets();
 	  	byte[] readBuffer = new byte[8192];
 	  	int read;
 	  
 	  	try
 	  	{
		  	InputStream in = assetManager.open( name );
		  	
		  	final File folder = sActivity.getFilesDir();
		  	final String f = folder.getPath() + "/" + name;
		  
		  	final File outFile = new File(f);
		  	OutputStream out = new FileOutputStream(outFile);
		  
		  	while ((read = in.read(readBuffer)) != -1)
		  	{
		  		out.write(readBuffer, 0, read);
		  	}
		  	
		  	in.close();            		  
		  	out.flush();
		  	out.close();	
 	  	}
 	  	catch (IOException e)
 	  	{
		  	e.printStackTrace();
	  	}
	}
	
	/**
	 * The five bundled MIDI files are copied afresh on every onCreate.
	 */
	void copyGameFiles( )
	{
		copyGameFile( "music_tutorial.mid");
		copyGameFile( "dont_let_me_down_slowly.mid");
		copyGameFile( "make_a_run_for_it.mid");
		copyGameFile( "my_mockingbird.mid");
		copyGameFile( "slow_it_down.mid");	
	}
	
	
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data)
     {
    	 super.onActivityResult(requestCode, resultCode, data);
    	 // Every activity result is forwarded to the Facebook controller.
    	 mFacebook.AuthorizeCallback(requestCode, resultCode, data);
     }

	
	
}
