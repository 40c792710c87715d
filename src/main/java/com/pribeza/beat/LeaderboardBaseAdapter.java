/*
 * Shows leaderboard entries in a list, one inflated row layout per entry, with the row's child
 * views cached in a ViewHolder kept as the view's tag. Sizes, margins and text sizes are scaled by
 * the activity's screen scale factors only when a row is first inflated. Recycled rows skip that
 * step. Two mode flags decide which texts are shown and whether a friend picture is loaded. Each
 * picture load runs in a GetImageTask that downloads on a background thread, then sets the bitmap
 * only if the holder still wants that URL.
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

public class LeaderboardBaseAdapter extends BaseAdapter
{
    /**
     * The caller's list is kept by reference, not copied, and getCount reads its size on every
     * call.
     */
    private ArrayList<LeaderboardEntry> itemDetailsArrayList;
    private int mListLength;
     
    private LayoutInflater l_Inflater;
    /**
     * Personal mode hides the friend photo and makes every row unclickable through isEnabled.
     */
    boolean mPersonalMode;
    /**
     * Other mode shows only the big song text and the score, and hides the photo.
     */
    boolean mOtherMode;
    
    Context mContext;
 
    public LeaderboardBaseAdapter(Context context, ArrayList<LeaderboardEntry> results, boolean personalMode, boolean otherMode) {
        itemDetailsArrayList = results;
        mListLength = itemDetailsArrayList.size();
        l_Inflater = LayoutInflater.from(context);
        mContext = context;
        mPersonalMode = personalMode;
        mOtherMode = otherMode;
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
    
    public int getItemViewType(int position) {
    	return 0;
    }
    
    /**
     * With one view type, any recycled row fits any position, which keeps the unconditional reuse
     * in getView valid.
     */
    public int getViewTypeCount() 
    {
        return 1;
    }
    
    public int getLayoutId(int position) {
    	
    		return R.layout.leaderboard_entry;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
         
        
        ViewHolder holder;
        
        if (convertView == null) {
        	
        	holder = new ViewHolder();
            convertView = l_Inflater.inflate(getLayoutId(position), null);
            
            holder.txt_entryName = (TextView) convertView.findViewById(R.id.entry_name);
            holder.txt_entryScore = (TextView) convertView.findViewById(R.id.entry_score);
            holder.txt_entryArtist = (TextView) convertView.findViewById(R.id.entry_artist);
            holder.txt_entrySong = (TextView) convertView.findViewById(R.id.entry_song);
            holder.txt_entrySongOther = (TextView) convertView.findViewById(R.id.entry_song_big);
            
            holder.img_friend = (ImageView) convertView.findViewById(R.id.friend_photo);
            holder.img_bg = (RelativeLayout) convertView.findViewById(R.id.slot_bg);
            
			// Scaling runs only on inflation, so a recycled row is never scaled twice. For
			// example, an XML width of 100 px at scale 1.5 becomes 150 px. The margins come from
			// fixed bases, not from the XML values.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.img_friend.getLayoutParams();
			lp.width = (int)(lp.width * BeatActivity.sActivity.getScreenScaleX());
			lp.height = (int)(lp.height * BeatActivity.sActivity.getScreenScaleY());
			lp.leftMargin = (int)(8.0f*BeatActivity.sActivity.getScreenScaleX());
			lp.topMargin = (int)(8.0f*BeatActivity.sActivity.getScreenScaleY());
			lp.bottomMargin = (int)(8.0f*BeatActivity.sActivity.getScreenScaleY());
			holder.img_friend.setLayoutParams(lp);
			
            // Text sizes are set in raw pixels from a base times the horizontal scale, so 34 at
            // scale 0.5 gives 17 px.
            TextView temp = (TextView) convertView.findViewById(R.id.entry_name);
            temp.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34.0f*BeatActivity.sActivity.getScreenScaleX());
            lp = (RelativeLayout.LayoutParams)temp.getLayoutParams();
			lp.leftMargin = (int)(16.0f*BeatActivity.sActivity.getScreenScaleX());
            temp.setLayoutParams(lp);
            
            temp = (TextView) convertView.findViewById(R.id.entry_song);
            temp.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28.0f*BeatActivity.sActivity.getScreenScaleX());
            lp = (RelativeLayout.LayoutParams)temp.getLayoutParams();
			lp.leftMargin = (int)(16.0f*BeatActivity.sActivity.getScreenScaleX());
            temp.setLayoutParams(lp);
            
            temp = (TextView) convertView.findViewById(R.id.entry_song_big);
            temp.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32.0f*BeatActivity.sActivity.getScreenScaleX());
            lp = (RelativeLayout.LayoutParams)temp.getLayoutParams();
			// Only this text view also scales its XML width.
			lp.width = (int)(lp.width*BeatActivity.sActivity.getScreenScaleX());
			lp.leftMargin = (int)(4.0f*BeatActivity.sActivity.getScreenScaleX());
            temp.setLayoutParams(lp);
            
            
            temp = (TextView) convertView.findViewById(R.id.entry_artist);
            temp.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28.0f*BeatActivity.sActivity.getScreenScaleX());
            lp = (RelativeLayout.LayoutParams)temp.getLayoutParams();
			lp.leftMargin = (int)(32.0f*BeatActivity.sActivity.getScreenScaleX());
            temp.setLayoutParams(lp);
            
            
            temp = (TextView) convertView.findViewById(R.id.entry_score);
            temp.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34.0f*BeatActivity.sActivity.getScreenScaleX());
            lp = (RelativeLayout.LayoutParams)temp.getLayoutParams();
			lp.rightMargin = (int)(16.0f*BeatActivity.sActivity.getScreenScaleX());
            temp.setLayoutParams(lp);
            
            // A fresh row gets an idle task so the cancel in the bind path always has a task to
            // call.
            holder.task = new GetImageTask();
            
            convertView.setTag(holder);
        } 
        else holder = (ViewHolder)convertView.getTag();
         
        // Every text is rebound on each call, because a recycled row still holds the previous
        // entry's values.
        LeaderboardEntry entry = (LeaderboardEntry) getItem(position);
        holder.txt_entryName.setText(entry.mUserName);
        holder.txt_entryArtist.setText(entry.mArtist);
        holder.txt_entrySong.setText(entry.mSong);
        holder.txt_entrySongOther.setText(entry.mSong);
        holder.txt_entryScore.setText(entry.mScore);
        
        // Both branches set every visibility, since a recycled row keeps whatever state its last
        // bind left.
        if(mOtherMode) {
        	holder.txt_entryName.setVisibility(View.GONE);
            holder.txt_entryArtist.setVisibility(View.GONE);
            holder.txt_entrySong.setVisibility(View.GONE);
            holder.txt_entrySongOther.setVisibility(View.VISIBLE);
        } else {
        	holder.txt_entryName.setVisibility(View.VISIBLE);
            holder.txt_entryArtist.setVisibility(View.VISIBLE);
            holder.txt_entrySong.setVisibility(View.VISIBLE);
            holder.txt_entrySongOther.setVisibility(View.GONE);
        }
        
        if(mPersonalMode || mOtherMode) {
        	holder.img_friend.setVisibility(View.GONE);
        }
        else {
        	holder.img_friend.setVisibility(View.VISIBLE);
	        // Storing the wanted URL on the holder lets a finishing task tell whether the row has
	        // since been rebound to another user.
	        holder.img_friend_url = "http://graph.facebook.com/" + entry.mUserId + "/picture";
	        Bitmap cachedImage = null;
	        // cachedImage is always null here, so every bind starts a fresh download.
	        if(cachedImage == null) {
	        		// cancel any pending load for this recycled row before starting a new one
	        		holder.task.cancel(true);
	        		
	        		// Showing the placeholder at once stops a recycled row from showing the
	        		// previous user's picture while the new one downloads.
	        		holder.img_friend.setImageBitmap(null);
	        		holder.img_friend.setImageResource(R.drawable.icon);
	        		
	        		TaskData data = new TaskData();
	        		
	        		data.mHolder = holder;
	        		data.mURL = holder.img_friend_url;
	        		
	        		// A new task is needed on every bind, because an AsyncTask instance can be
	        		// executed only once.
	        		holder.task = new GetImageTask();
	        		
	        		holder.task.execute(data);
	        } 
	        else holder.img_friend.setImageBitmap(cachedImage);
        }
        
        return convertView;
    }
    
    
    /**
     * Carries the holder together with the URL that was current when the load was requested.
     */
    public class TaskData {
    	ViewHolder mHolder;
    	String mURL;
    }
    
    /**
     * Opens an HTTP connection and decodes the response body as a bitmap. It returns null after
     * logging a malformed URL or an IO error, and BitmapFactory also returns null for data it
     * can't decode. It is called only from doInBackground, off the UI thread.
     */
    private Bitmap fetchImage(String url) {
        try {
            URL aURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)aURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            return BitmapFactory.decodeStream(is);
        } catch(MalformedURLException e) {
            Log.d("RemoteImageHandler", "fetchImage passed invalid URL: " + url);
        } catch(IOException e) {
            Log.d("RemoteImageHandler", "fetchImage IO exception: " + e);
        }
        return null;
    }
    class GetImageTask extends AsyncTask<TaskData, int[], Bitmap> {
     
    	ViewHolder mHolder;
    	String mURL;
    	
        @Override
        protected Bitmap doInBackground(TaskData... params) {
            // something very time consuming
        	mHolder = params[0].mHolder;
        	// The requested URL is kept so onPostExecute can compare it with the holder's current
        	// one.
        	mURL = params[0].mURL;
        	
            return fetchImage(mURL);
        }
         
        @Override
        protected void onPostExecute(Bitmap result) {
            // update the UI
            super.onPostExecute(result);
            
            // The bitmap is applied only when the holder still wants this task's URL and the
            // download gave a bitmap. Any other outcome sets the placeholder icon. A task
            // cancelled before it finishes doesn't get here, because AsyncTask calls onCancelled
            // instead.
            if(mHolder.img_friend_url.compareTo(mURL) == 0 && result != null) {
            	mHolder.img_friend.setImageBitmap(result);
            } else {
            	mHolder.img_friend.setImageResource(R.drawable.icon);
            }
        }
         
    }

    
    @Override
    public boolean isEnabled(int position) {
        // The same answer holds for every position, so rows are either all clickable or none are.
        return !mPersonalMode;
    }

	
    static class ViewHolder {
        TextView txt_entryName;
        TextView txt_entryScore;
        TextView txt_entryArtist;
        TextView txt_entrySong;
        TextView txt_entrySongOther;
        ImageView img_friend;
        RelativeLayout img_bg;
        
        /**
         * This is the task last started for this row. It is replaced on each bind that loads a
         * picture.
         */
        GetImageTask task;
        
        /**
         * This is the picture URL the row currently wants.
         */
        public String img_friend_url;
    }
}
