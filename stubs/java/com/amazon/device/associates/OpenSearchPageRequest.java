// Stand-in for Amazon Mobile Associates' search page request.
package com.amazon.device.associates;

public class OpenSearchPageRequest {
	final String mCategory;
	final String mSearchTerms;

	public OpenSearchPageRequest(String category, String searchTerms) {
		mCategory = category;
		mSearchTerms = searchTerms;
	}
}
