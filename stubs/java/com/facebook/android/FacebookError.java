// Stand-in for the Facebook SDK's FacebookError: an error answer from the Graph.
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
