/*
 * Feeds a list of friends to challenge. Position 0 is a header row, position 1 is a no-friends
 * notice when the friend count is zero, and every other position is a friend row. getView inflates
 * a layout per row type, scales text and image sizes by BeatActivity.sActivity's screen scale
 * factors, and keeps views in a ViewHolder tag for reuse. Each friend row first shows the app
 * icon, then starts a GetImageTask to fetch the photo in the background. The task applies the
 * bitmap only if the holder still points at the same URL.
 */
package com.pribeza.beat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ChallengeListBaseAdapter extends BaseAdapter {
	/**
	 * Static, so every adapter instance reads the list passed to the latest constructor; positions
	 * index it directly, header slots included.
	 */
	private static ArrayList<FriendListEntry> itemDetailsArrayList;

	private LayoutInflater l_Inflater;
	Context mContext;
	/**
	 * Only compared with zero, to decide whether position 1 is the no-friends notice.
	 */
	private int mNumFriends;

	private final int vVIEW_TYPE_FriendsHeader = 0;
	private final int vVIEW_TYPE_NoFriendsHeader = 1;
	private final int vVIEW_TYPE_FriendItem = 2;
	private final int vVIEW_TYPE_Count = 3;	
	
	public ChallengeListBaseAdapter(Context context, ArrayList<FriendListEntry> friendlist, int numFriends) {
		itemDetailsArrayList = friendlist;
		l_Inflater = LayoutInflater.from(context);
		mContext = context;
		mNumFriends = numFriends;
	}

	public int getCount() {
		return itemDetailsArrayList.size();
	}

	public Object getItem(int position) {
		return itemDetailsArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * With mNumFriends 0, rows 0 and 1 are headers; with 3 friends, only row 0 is a header and
	 * rows 1 onward are friend rows.
	 */
	public int getItemViewType(int position) {
		if (position == 0) return vVIEW_TYPE_FriendsHeader;
		if (mNumFriends == 0 && position == 1) return vVIEW_TYPE_NoFriendsHeader;
		return vVIEW_TYPE_FriendItem;
	}
	
	public int getViewTypeCount() {
		return vVIEW_TYPE_Count;
	}

	/**
	 * Header rows cannot be clicked; only friend rows are selectable.
	 */
	public boolean isEnabled(int position) {
		return getItemViewType(position) == vVIEW_TYPE_FriendItem;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		
		ViewHolder holder;
		// The list recycles views per type, since getViewTypeCount reports all three. A
		// convertView here therefore came from the same branch, and its tag holds a matching
		// ViewHolder.
		if (convertView == null) {

			holder = new ViewHolder();
			
			if (viewType == vVIEW_TYPE_FriendsHeader) {
				convertView = l_Inflater.inflate(R.layout.challenge_listing_header, null);
				TextView header_text = (TextView) convertView.findViewById(R.id.challenges_header);
				header_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * BeatActivity.sActivity.getScreenScaleX());
			} else if(viewType == vVIEW_TYPE_NoFriendsHeader) {
				convertView = l_Inflater.inflate(R.layout.friend_listing_no_friends_header, null);
				TextView header_text = (TextView) convertView.findViewById(R.id.no_friends_header);
				header_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * BeatActivity.sActivity.getScreenScaleX());
			} else {
			
				convertView = l_Inflater.inflate(R.layout.challenge_friends_listing, null);
	
				holder.txt_friendName = (TextView) convertView.findViewById(R.id.friend_name);
	
				holder.img_friend = (ImageView) convertView.findViewById(R.id.friend_photo);
	
				holder.task = new GetImageTask();
				TextView invite_text = (TextView) convertView.findViewById(R.id.challenge_text);
				invite_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * BeatActivity.sActivity.getScreenScaleX());
			}
			// Header holders leave img_friend and txt_friendName null, so these guards only apply
			// to friend rows.
			if (holder.img_friend != null) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.img_friend.getLayoutParams();
				// Sizes from the inflated layout are scaled once, at creation; recycled views skip
				// this block, so they are not scaled twice.
				lp.width = (int)(lp.width * BeatActivity.sActivity.getScreenScaleX());
				lp.height = (int)(lp.height * BeatActivity.sActivity.getScreenScaleY());
				lp.leftMargin = (int)(8 * BeatActivity.sActivity.getScreenScaleX());
				lp.topMargin = (int)(8 * BeatActivity.sActivity.getScreenScaleY());
				lp.bottomMargin = (int)(8 * BeatActivity.sActivity.getScreenScaleY());
				holder.img_friend.setLayoutParams(lp);
			}
			if (holder.txt_friendName != null) {
				holder.txt_friendName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * BeatActivity.sActivity.getScreenScaleX());
			}
			RelativeLayout layout = (RelativeLayout)convertView;
			// Every row gets a fixed height of 64 times the vertical factor, for example 96 px at
			// a factor of 1.5.
			AbsListView.LayoutParams alv_params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, (int)(64.0 * BeatActivity.sActivity.getScreenScaleY()));
			layout.setLayoutParams(alv_params);
			
			holder.task = new GetImageTask();			

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.position = position;
		
		if (viewType == vVIEW_TYPE_FriendItem) {
		
			FriendListEntry entry = itemDetailsArrayList.get(position);
	
			Friend friend = entry.mFriend;
	
			holder.txt_friendName.setText(friend.mUserRealName);
	
			String imgstr = friend.mUserImage;
			holder.img_friend_url = imgstr;
			// Cancels any fetch still pending for this recycled row before a new one starts; the
			// icon is a placeholder until the photo arrives.
			holder.task.cancel(true);

			holder.img_friend.setImageResource(R.drawable.icon);

			TaskData data = new TaskData();
			data.mHolder = holder;
			data.mURL = imgstr;

			holder.task = new GetImageTask();
			holder.task.execute(data);
		}

		return convertView;
	}

	class GetImageTask extends AsyncTask<TaskData, int[], Bitmap> {
		ViewHolder mHolder;
		String mURL;

		@Override
		protected Bitmap doInBackground(TaskData... params) {
			mHolder = params[0].mHolder;
			mURL = params[0].mURL;

			return fetchImage(mURL);
		}

		@Override
		protected void onPostExecute(Bitmap bitmapResult) {
			// img_friend_url is overwritten on each rebind, so a late result for an older URL is
			// dropped instead of showing up in a reused row.
			super.onPostExecute(bitmapResult);
			// Only apply the image if the row still shows the same URL
			if (mHolder.img_friend_url.compareTo(mURL) == 0)
				mHolder.img_friend.setImageBitmap(bitmapResult);
		}
	}

        /**
         * Returns null for an invalid URL, a failed connection, or data the decoder cannot read;
         * onPostExecute then sets a null bitmap.
         */
        private Bitmap fetchImage(String urlstr) {
	  try {
	    URL url = new URL(urlstr);
	    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	    connection.setDoInput(true);
	    connection.connect();
	    InputStream input = connection.getInputStream();
	    return BitmapFactory.decodeStream(input);
	      
	  } catch (MalformedURLException mueex) {
	    Log.d("RemoteImageHandler", "fetchImage passed invalid URL: " + urlstr);
	    return null;
	  } catch (IOException ioex) {
	    Log.d("RemoteImageHandler", "fetchImage IO exception: " + ioex);
	    return null;
	  }
	}

	/**
	 * Carries the holder and URL into GetImageTask, which copies them into its own fields in
	 * doInBackground for use in onPostExecute.
	 */
	public class TaskData {
		ViewHolder mHolder;
		String mURL;
	}

	/**
	 * Stored on each friend-row view with setTag; position and img_friend_url are rewritten on
	 * every bind.
	 */
	static class ViewHolder {

		TextView txt_friendName;
		ImageView img_friend;
		int position;
		GetImageTask task;
		String img_friend_url;
	}

}
