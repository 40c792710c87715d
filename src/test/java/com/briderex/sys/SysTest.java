/*
 * Checks the FileSystem helpers' true/false results on a temporary folder, and the expansion file
 * folder and name that Utility builds.
 */
package com.briderex.sys;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SysTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void fileHelpersCreateCopyAndDelete() throws Exception {
		String folder = temp.getRoot() + "/saves/slot1";
		// The saves folder doesn't exist yet, so success means both levels are created in one
		// call.
		assertTrue(FileSystem.createFolder(folder));
		assertTrue(FileSystem.folderExists(folder));
		File src = new File(folder, "a.dat");
		try (FileOutputStream out = new FileOutputStream(src)) {
			// 20000 zero bytes; the length check on the copy shows that all of it arrived.
			out.write(new byte[20000]);
		}
		String dst = folder + "/b.dat";
		assertTrue(FileSystem.copyFile(src.getPath(), dst));
		assertEquals(20000, new File(dst).length());
		// A missing source gives false rather than an exception.
		assertFalse(FileSystem.copyFile(folder + "/missing", dst));
		assertTrue(FileSystem.deleteFile(dst));
		// A second delete of the same file returns false, and a folder still holding a.dat can't
		// be deleted.
		assertFalse(FileSystem.deleteFile(dst));
		assertFalse(FileSystem.deleteFolder(folder));
		assertTrue(FileSystem.deleteFile(src.getPath()));
		assertTrue(FileSystem.deleteFolder(folder));
		assertFalse(FileSystem.folderExists(folder));
	}

	@Test
	public void expansionPathAndName() {
		assertEquals(Environment.getExternalStorageDirectory() + "/Android/obb/com.pribeza.beat/", Utility.getExpansionPath("com.pribeza.beat"));
		// The name is "main" or "patch", then the version, the package and ".obb".
		assertEquals("main.7.com.pribeza.beat.obb", Utility.getExpansionAPKFileName("com.pribeza.beat", true, 7));
		assertEquals("patch.3.a.b.obb", Utility.getExpansionAPKFileName("a.b", false, 3));
	}
}
