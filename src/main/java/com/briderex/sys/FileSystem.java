/*
 * Static helpers over java.io.File that check, create and delete folders, copy and delete files,
 * and hold a cache folder path. Each method builds a new File from its path argument, so the only
 * shared state is sCacheDir.
 */
package com.briderex.sys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSystem {
	static boolean folderExists(String path)
    {
		File file=new File(path);
		return file.isDirectory();
    }

	public static boolean createFolder(String path)
	{
		File file=new File(path);
		// mkdirs also creates any missing parent folders, and returns false if the folder already
		// exists or cannot be made.
		return file.mkdirs();
	}
	
	public static boolean deleteFolder(String path)
	{
		File file=new File(path);
		return file.delete();
	}
	
	public static boolean copyFile(String src, String dst)
	{
		boolean copied=false;
		File inputFile=new File(src);
		if(!inputFile.exists()) return copied;
		File outputFile=new File(dst);
		// A missing source returns false before the destination is touched; otherwise any existing
		// destination is removed before copying.
		if(outputFile.exists()) outputFile.delete();
		try (InputStream in=new FileInputStream(inputFile);
		        OutputStream out=new FileOutputStream(outputFile)) {
	
	        byte[] buf=new byte[8192];
	        int len;
	        while((len=in.read(buf))>0)
	    	{
	    	    	out.write(buf, 0, len);
	    	}
	        // True only if the whole copy finished without an IOException; on an exception the
	        // stack trace is printed and false is returned.
	        copied=outputFile.isFile();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return copied;
	}
	
	public static boolean deleteFile(String path)
	{
		File file=new File(path);
		if(file.exists())
		{
			file.delete();
			// Returns true whenever the file existed, even if the delete itself fails.
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Assigned from outside; getCacheFolder returns null until then.
	 */
	public static String sCacheDir;
	static String getCacheFolder()
	{
		return sCacheDir;
	}
}
