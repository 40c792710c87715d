// Stand-in for the Fuse SDK's ad browser, which would show an ad; there are none here.
package com.fusepowered.fuseactivities;

public class FuseApiAdBrowser {
}
