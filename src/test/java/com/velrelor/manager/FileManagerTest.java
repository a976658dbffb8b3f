/*
 * Checks FileManager's path and file helpers with shared storage mounted, then with it unmounted.
 * It also checks that ImageCache.loadImage stores an image at the file getFile returns for
 * ROOT_IMG and the decimal hashCode of the URL. writeReadRenameRemove relies on the save directory
 * starting empty, because it counts the files in it.
 */
package com.velrelor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.velrelor.stub.Host.waitFor;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.velrelor.cache.ImageCache;
import com.velrelor.http.API;
import com.velrelor.stub.server.ContentServer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * FileManager's paths and file operations; the image cache saves where getFile looks. Native
 * graphics, because the legacy BitmapFactory decodes the empty cache file into a bitmap and the
 * image would never be fetched.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileManagerTest {

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContentServer.ensureStarted();
	}

	@Test
	public void imageCacheSavesWhereGetFileLooks() throws Exception {
		String url = API.SERVER + "img/b1s.png";
		ImageView view = new ImageView(Robolectric.buildActivity(Activity.class).setup().get());
		new ImageCache().loadImage(url, view, API.ROOT_IMG);
		// The cache file's name is String.valueOf of the URL's hashCode, inside ROOT_IMG.
		File file = FileManager.getFile(API.ROOT_IMG, String.valueOf(url.hashCode()));
		// Waits until the file has content and the view has a drawable.
		waitFor(() -> file.length() > 0 && view.getDrawable() != null);
		// the cache file is read before the download; no descriptor stays open on it
		waitFor(() -> {
			// Looks through /proc/self/fd for a descriptor that resolves to the cache file, so
			// this check needs a Linux procfs; elsewhere listFiles returns null.
			for (File fd : new File("/proc/self/fd").listFiles())
				if (fd.getCanonicalPath().equals(file.getCanonicalPath()))
					return false;
			return true;
		});
		// The served image is 16 pixels wide.
		assertEquals(16, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		// Comparing canonical paths lets two spellings of the same path still match.
		assertEquals(file.getCanonicalPath(),
				new File(FileManager.getRootFilePath() + API.ROOT_IMG + "/" + url.hashCode()).getCanonicalPath());
	}

	@Test
	public void writeReadRenameRemove() {
		String dir = FileManager.getRootFilePath() + API.DIR_SAVEFILE + "/";
		File file = FileManager.getFile(API.DIR_SAVEFILE, "a.ibo");
		FileManager.writeFile("first text", 0, file);
		// readFile returns only the second string, so a write with 0 as its second argument
		// replaced the earlier contents.
		FileManager.writeFile("{\"list\":[]}", 0, file);
		assertEquals("{\"list\":[]}", FileManager.readFile(file));
		// rename takes full paths, while getFile takes a directory and a name; afterwards the
		// directory holds exactly one file.
		FileManager.rename(dir + "a.ibo", dir + "a.mp3");
		assertFalse(file.exists());
		assertEquals(1, FileManager.getDirFile(API.DIR_SAVEFILE).listFiles().length);
		FileManager.removeFile(dir + "a.mp3");
		FileManager.writeFile("x", 0, FileManager.getFile(API.DIR_SAVEFILE, "b"));
		// removeFile works with a full path as well as with a directory and name; after both calls
		// the directory is empty.
		FileManager.removeFile(API.DIR_SAVEFILE, "b");
		assertEquals(0, FileManager.getDirFile(API.DIR_SAVEFILE).listFiles().length);
	}

	@Test
	public void withoutSharedStorageFilesGoToTheAppsOwnFolder() {
		// With storage unmounted, the root moves under the app's files directory, and writing and
		// reading still work there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertTrue(FileManager.getRootFilePath().startsWith(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath()));
		File file = FileManager.getFile(API.DIR_SAVEFILE, "a.ibo");
		FileManager.writeFile("text", 0, file);
		assertEquals("text", FileManager.readFile(file));
	}
}
