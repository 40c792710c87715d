// Stand-in for Amazon Mobile Associates' link service.
package com.amazon.device.associates;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LinkService {
	private final Context mContext;

	LinkService(Context context) {
		mContext = context;
	}

	/** Opens https://www.amazon.com/s?i=CATEGORY&k=SEARCH_TERMS ("i" the category, "k" the terms). */
	public void openRetailPage(OpenSearchPageRequest request) {
		Uri uri = Uri.parse("https://www.amazon.com/s").buildUpon()
				.appendQueryParameter("i", request.mCategory)
				.appendQueryParameter("k", request.mSearchTerms).build();
		mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
