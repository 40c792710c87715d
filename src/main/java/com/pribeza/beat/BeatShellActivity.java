/*
 * Gates the game launch on the expansion file being present. onCreate reads a raw properties
 * resource. When its googlePlay flag is true and the main expansion file is missing, it starts the
 * expansion downloader service and shows a progress screen instead of the game. The stub created
 * there is connected in onResume and disconnected in onStop. Once connected, onServiceConnected
 * registers this client so the service reports state and progress through the callbacks below. A
 * finished download, or no download being needed, ends in startGame, which opens BeatActivity and
 * finishes this activity.
 */
package com.pribeza.beat;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class BeatShellActivity extends Activity implements IDownloaderClient {

	/**
	 * Version code that goes into the expansion file name; a different value gives a different
	 * name, so a file saved under the old name would not be found.
	 */
	public static final int EXPANSION_FILE_VERSION = 7;
	/**
	 * Expected byte size of the main expansion file, checked against the file on disk in
	 * expansionFilesDelivered.
	 */
	private static final int MAIN_FILE_SIZE = 323852832;
	
	private IStub mDownloaderClientStub;
	private IDownloaderService mRemoteService;
	private static final boolean forceNoExpansionCheck = false;
	
	/**
	 * Builds the main (true means main, not patch) expansion file name for EXPANSION_FILE_VERSION.
	 * It then asks the library whether a file of MAIN_FILE_SIZE exists at the save path; the final
	 * true lets the library delete a file whose size differs.
	 */
	private boolean expansionFilesDelivered() {
		String fileName = Helpers.getExpansionAPKFileName(this, true, EXPANSION_FILE_VERSION);
		System.out.println("Expansion main file name: " + Helpers.getSaveFilePath(this) + "/" + fileName);
		return Helpers.doesFileExist(this, fileName, MAIN_FILE_SIZE, true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Sensor landscape only exists from API 9 (Gingerbread), so older devices keep their
		// default orientation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		
		// Stays false if the properties resource cannot be read, which sends the flow straight to
		// startGame without any expansion check.
		boolean googlePlay = false;
		
		Properties prop = new Properties();
		try (InputStream raw = getResources().openRawResource(R.raw.beat)) {
			prop.load(raw);
			googlePlay = prop.getProperty("googlePlay").equals("true");
			System.out.println("BeatShellActivity, GooglePlay: " + googlePlay);
		} catch (IOException e) {
			System.out.println("Properties exception " + e);
			e.printStackTrace();
		}
		
		if (googlePlay) {
			boolean expansionFilesDelivered = expansionFilesDelivered();
			
			System.out.println("Expansion files delivered: " + expansionFilesDelivered);
			
			if (!expansionFilesDelivered) {
				Intent launchIntent = new Intent(this, BeatShellActivity.class);
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
				// Request code 0 with FLAG_UPDATE_CURRENT keeps a single pending intent, handed to
				// the downloader so its notification can reopen this activity; CLEAR_TOP returns
				// to an existing instance instead of stacking a new one.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				// Holds the library's answer; if the package lookup throws, it keeps this initial
				// value for the comparison below.
				int startResult = 0;
				try {
					startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
					    pendingIntent, BeatDownloaderService.class);
				} catch (PackageManager.NameNotFoundException e) {
					System.out.println(e);
					e.printStackTrace();
				}
				// Any result other than NO_DOWNLOAD_REQUIRED means the service has work to do. The
				// stub is created for onResume to connect, and the method returns before
				// startGame. The bar's maximum of 100 matches the percent values set in
				// onDownloadProgress.
				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
					mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, BeatDownloaderService.class);
					setContentView(R.layout.download_status);
					((ProgressBar)findViewById(R.id.beat_progress_bar)).setMax(100);
					((Button)findViewById(R.id.beat_download_continue)).setVisibility(View.INVISIBLE);
					return;
				}
			}
		}
		
		startGame();
	}
	
	/**
	 * Connect the stub to our service on resume.
	 */
	@Override
	protected void onResume() {
	    // The stub is null whenever onCreate started the game directly, so this hook and the one
	    // in onStop then do nothing.
	    if (null != mDownloaderClientStub) {
	        mDownloaderClientStub.connect(this);
	    }
	    super.onResume();
	}
	
	@Override
	protected void onStop() {
	    // Disconnecting here stops service callbacks while the activity is not visible; onResume
	    // connects again.
	    if (null != mDownloaderClientStub) {
	        mDownloaderClientStub.disconnect(this);
	    }
	    super.onStop();
	}
	
	/**
	 * Critical implementation detail. In onServiceConnected we create the
	 * remote service and marshaler. This is how we pass the client information
	 * back to the service so the client can be properly notified of changes. We
	 * must do this every time we reconnect to the service.
	 * 
	 */
	public void onServiceConnected(Messenger m) {
		// Passing the stub's messenger to the proxy is what makes the service start calling
		// onDownloadStateChanged and onDownloadProgress.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}
	
	/**
	 * The download state triggers changes in the UI.
	 */	
	public void onDownloadStateChanged(int newState) {
		// On completion the bar and texts are set to their final values before startGame finishes
		// this activity.
		if (newState == IDownloaderClient.STATE_COMPLETED) {
			ProgressBar pb = (ProgressBar)findViewById(R.id.beat_progress_bar);
			TextView progress = (TextView)findViewById(R.id.beat_progress_text);
			TextView timeRemaining = (TextView)findViewById(R.id.beat_time_remaining);
			ProgressBar indspinner = (ProgressBar)findViewById(R.id.beat_download_spinner);
			pb.setProgress(100);
			progress.setText("100%");
			timeRemaining.setText("Download finished");
			indspinner.setVisibility(View.INVISIBLE);
			
			startGame();
		} else if (newState == IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION ||
				newState == IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION) {
			// Paused until mobile data is allowed: the continue button appears, and its
			// onClickContinue grants the permission.
			Button b = (Button)findViewById(R.id.beat_download_continue);
			TextView timeRemaining = (TextView)findViewById(R.id.beat_time_remaining);
			ProgressBar indspinner = (ProgressBar)findViewById(R.id.beat_download_spinner);
			timeRemaining.setText(R.string.ask_cellular_download);
			b.setVisibility(View.VISIBLE);
			indspinner.setVisibility(View.INVISIBLE);
		} else {
			// Every other state hides the continue button and shows the indeterminate spinner.
			Button b = (Button)findViewById(R.id.beat_download_continue);
			ProgressBar indspinner = (ProgressBar)findViewById(R.id.beat_download_spinner);
			b.setVisibility(View.INVISIBLE);
			indspinner.setVisibility(View.VISIBLE);
		}
		// Runs for every state, including completion, so the label always shows the library's
		// string for newState.
		TextView stateDisplay = (TextView)findViewById(R.id.beat_state_text);
		stateDisplay.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
	}
	
	/**
	 * Sets the state of the various controls based on the progressinfo object
	 * sent from the downloader service.
	 */
	public void onDownloadProgress(DownloadProgressInfo progress) {
		ProgressBar pb = (ProgressBar) findViewById(R.id.beat_progress_bar);
		// The cast to float comes before the division, since long division would give 0 until the
		// download ends. For example, 50 of 200 gives 0.25, which becomes 25 percent.
		float frac = (float)progress.mOverallProgress / progress.mOverallTotal;
		int percent = (int)(frac * 100);
		pb.setProgress(percent);
		TextView progText = (TextView) findViewById(R.id.beat_progress_text);
		progText.setText(new StringBuilder(Integer.valueOf(percent).toString()).append("%").toString());
		// mTimeRemaining is in milliseconds: 125000 gives 2 minutes and 125 - 120 = 5 seconds.
		long mins = progress.mTimeRemaining/60000;
		long secs = (progress.mTimeRemaining/1000) - (mins*60);
		String timeStr = String.format("%d minutes, %d seconds remaining", mins, secs);
		TextView time = (TextView) findViewById(R.id.beat_time_remaining);
		time.setText(timeStr);
	}
	
	public void onClickContinue(View v) {	
	    // Relies on mRemoteService having been set by onServiceConnected. The flag allows mobile
	    // data before the service is asked to resume, and then the controls return to the busy
	    // state.
	    mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
	    mRemoteService.requestContinueDownload();
	    Button b = (Button)findViewById(R.id.beat_download_continue);
		ProgressBar indspinner = (ProgressBar)findViewById(R.id.beat_download_spinner);
		b.setVisibility(View.INVISIBLE);
		indspinner.setVisibility(View.VISIBLE);
	}
	
	/**
	 * finish removes this shell from the back stack, so leaving the game does not lead back to the
	 * download screen.
	 */
	public void startGame() {
		Intent i = new Intent();
		i.setClass(this, BeatActivity.class);
		startActivity(i);
		finish();
	}
}
