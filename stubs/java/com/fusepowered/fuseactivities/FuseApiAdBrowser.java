// Stand-in for the Fuse SDK's ad browser, which would show an ad; FuseAPI.displayAd stands in for the showing.
package com.fusepowered.fuseactivities;

public class FuseApiAdBrowser {
}
