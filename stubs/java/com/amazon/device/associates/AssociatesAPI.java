// Stand-in for Amazon Mobile Associates: its link service opens the store's search page.
package com.amazon.device.associates;

import android.content.Context;

public class AssociatesAPI {
	private static LinkService sLinkService;

	public static class Config {
		final Context mContext;

		public Config(String appKey, Context context) {
			mContext = context;
		}
	}

	public static void initialize(Config config) {
		sLinkService = new LinkService(config.mContext);
	}

	public static LinkService getLinkService() throws NotInitializedException {
		if (sLinkService == null) {
			throw new NotInitializedException();
		}
		return sLinkService;
	}
}
