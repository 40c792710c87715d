package com.briderex.sys;

import android.os.Environment;

import com.google.android.vending.expansion.downloader.Constants;

import java.io.File;

public class Utility {

    /**
     * Get the location where the APK expansion files (main or patch) should be
     * stored on the shared storage.
     */
    static public String getExpansionPath(String packageName)
    {
	File root = Environment.getExternalStorageDirectory();

	// Builds external storage root + EXP_PATH + package name, with a trailing slash so a file name
	// can be appended directly.
	String path = root.toString() + Constants.EXP_PATH + packageName
		+ "/";

	return path;
    }

    /**
     * Get the filename of the APK expansion. Uses the mainFile flag to
     * determine whether the main file or the patch file should be retrieved.
     * This does no checks to determine if the version exists, it simply
     * constructs the name.
     */
    static public String getExpansionAPKFileName(String packageName,
	    boolean mainFile, int versionCode)
    {
	// For example, mainFile true, version 12 and package a.b give "main.12.a.b.obb".
	String prefix = mainFile ? "main." : "patch.";
	return prefix + versionCode + "." + packageName + ".obb";
    }

}
