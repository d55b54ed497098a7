/*
 * Picks and remembers the writable directories with the most free space for game files.
 * initOptimalFileDirs first looks in the NewGame shared preferences. If no first directory is
 * stored there, it probes the app's internal files directory plus external sdcard-like volumes and
 * keeps the external ones that pass a write, read and delete test. It then sorts them by free
 * megabytes and saves the largest as dir1, the runner-up as dir2, and dir1 again as the current
 * directory. init must be called before anything that reads preferences. clean wipes both the
 * static copies and the stored keys, so the next lookup probes again.
 */
package com.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

public class StorageUtil {

	/**
	 * Matched case-insensitively as a substring of the sibling folder names of the primary
	 * external storage.
	 */
	private static final String SDCARD = "sdcard";
	private static final int ERROR = -1;
	private static final String FILES_DIR1 = "filesDir1";
	private static final String FILES_DIR2 = "filesDir2";
	private static final String FILES_CURR = "filesDirCurr";
	private static Cocos2dxActivity context;
	private static String filesDir1 = null;
	private static String filesDir2 = null;
	private static String filesDirCurr = null;

	private static void addExternalStorage(List<StorageInfo> results, Context appContext) {
		if (!externalMemoryAvailable()) {
			Log.i(StorageUtil.class.getName(), "the external storage is not available!");
			return;
		}

		// Scans the parent of the primary external directory for entries whose names contain
		// sdcard. An empty result falls back to the primary directory itself, and a null result
		// from listFiles adds no volume at all.
		File emulatedStorageDir = Environment.getExternalStorageDirectory().getParentFile();
		File[] files = emulatedStorageDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.getName().toLowerCase(Locale.getDefault()).indexOf(SDCARD) != -1;
			}
		});
		if (files != null && files.length == 0) {
			File file = Environment.getExternalStorageDirectory();
			if (file == null) {
				Log.i(StorageUtil.class.getName(), "no sdcard");
				return;
			}
			files = new File[] { file };
		}

		// postfix is the app's external files path with the volume prefix cut off, so it can be
		// appended to each candidate root. The separator search starts two characters past the
		// parent path. For /storage/emulated/0/Android/data/pkg/files with parent
		// /storage/emulated (17 chars), it starts at 19 and yields /Android/data/pkg/files.
		String postfix = null;
		if (appContext.getExternalFilesDir(null) != null) {
			String filesPath = appContext.getExternalFilesDir(null).getAbsolutePath();
			postfix = filesPath.substring(filesPath.toLowerCase(Locale.getDefault()).indexOf(File.separatorChar,
					emulatedStorageDir.getAbsolutePath().length() + 2));
		} else {
			// Without an external files directory, the suffix is built from the package part of
			// AppActivity's class name.
			String activityName = AppActivity.class.getName();
			postfix = "/Android/data/" + activityName.substring(0, activityName.lastIndexOf(".")) + "/files";
		}

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				StorageInfo info = new StorageInfo();
				info.path = fixPath(files[i].getAbsolutePath() + postfix);
				info.size = calculateAvailableMemorySize(files[i].getAbsolutePath());
				// A volume is kept only if the write test passes and it reports more than 0 MB
				// free.
				if (validateSDCard(info.path) && info.size > 0) {
					results.add(info);
				}
			}
		}
	}

	/**
	 * Added without the write test or the size check that external volumes must pass.
	 */
	private static void addInternalStorage(List<StorageInfo> results, Context appContext) {
		StorageInfo info = new StorageInfo();
		info.path = fixPath(appContext.getFilesDir().getAbsolutePath());
		info.size = StorageUtil.getAvailableInternalMemorySize();
		results.add(info);
	}

	public static int calculateAvailableMemorySize(String path) {
		File file = new File(path);
		if (!(file.exists() && file.isDirectory())) {
			Log.i(StorageUtil.class.getName(), "can't not analyse the path: " + path);
			return 0;
		}

		// Returns free space in whole megabytes: 1,000,000 free blocks of 4096 bytes give
		// 4,096,000,000 bytes, divided by 1024 twice to give 3906. A missing path or a
		// non-directory gives 0.
		StatFs statFs = new StatFs(file.getPath());
		long blocks = statFs.getAvailableBlocks();
		long blockSize = statFs.getBlockSize();
		int mb = (int) blocks;
		int result = (int) (mb * blockSize / 1024 / 1024);
		return result;
	}

	public static void clean() {
		filesDir1 = null;
		filesDir2 = null;
		filesDirCurr = null;
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.remove(FILES_DIR1);
		editor.remove(FILES_DIR2);
		editor.remove(FILES_CURR);
		editor.commit();
	}

	protected static boolean externalMemoryAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private static String fixPath(String original) {
		if (!original.endsWith(File.separator)) {
			return original + File.separatorChar;
		}

		return original;
	}

	protected static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			return ERROR;
		}
	}

	protected static int getAvailableInternalMemorySize() {
		File file = Environment.getDataDirectory();
		return calculateAvailableMemorySize(file.getPath());
	}

	public static int getAvailableMemorySize() {
		// filesDir1 is null before initOptimalFileDirs runs and empty when no directory was found;
		// both cases give 0.
		if (filesDir1 == null || filesDir1 == "") {
			return 0;
		}

		return calculateAvailableMemorySize(filesDir1);
	}

	public static String getOptimalFilesDir1() {
		initOptimalFileDirs();

		return filesDir1;
	}

	public static String getOptimalFilesDir2() {
		initOptimalFileDirs();

		return filesDir2;
	}

	public static String getOptimalFilesDirCurr() {
		initOptimalFileDirs();

		return filesDirCurr;
	}

	public static SharedPreferences getPreferences() {
		return context.getSharedPreferences("NewGame", Context.MODE_PRIVATE);
	}

	/**
	 * Returns the free megabytes, not the total, of the primary external directory, widened to
	 * float.
	 */
	protected static float getTotalExternalMemorySize() {
		File file = Environment.getExternalStorageDirectory();
		return calculateAvailableMemorySize(file.getPath());
	}

	protected static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();

		return totalBlocks * blockSize;
	}

	public static void init(Cocos2dxActivity context) {
		StorageUtil.context = context;
	}

	public static void initOptimalFileDirs() {
		SharedPreferences preferences = getPreferences();
		String dir1 = preferences.getString(FILES_DIR1, null);
		// Once a first directory has been stored, the saved choice is reused and no probing
		// happens until clean removes it.
		if (dir1 != null) {
			StorageUtil.filesDir1 = dir1;
			String dir2 = preferences.getString(FILES_DIR2, null);
			if (dir2 != null) {
				StorageUtil.filesDir2 = dir2;
			}
			String dirCurr = preferences.getString(FILES_CURR, null);
			if (dirCurr != null) {
				StorageUtil.filesDirCurr = dirCurr;
			}
		} else {
			List<StorageInfo> storageInfos = new ArrayList<StorageUtil.StorageInfo>();
			addInternalStorage(storageInfos, context);
			addExternalStorage(storageInfos, context);

			StorageInfo[] infos = new StorageInfo[storageInfos.size()];
			storageInfos.toArray(infos);
			// Sorts ascending by free megabytes, so the largest directory ends up last.
			Arrays.sort(infos, new Comparator<StorageInfo>() {
				public int compare(StorageInfo lhs, StorageInfo rhs) {
					float delta = lhs.size - rhs.size;
					if (delta > 0) {
						return 1;
					} else if (delta < 0) {
						return -1;
					} else {
						return 0;
					}
				}
			});

			// Each chosen directory is created with mkdirs before it is saved. With only one
			// candidate, dir2 is neither set nor stored.
			if (infos.length > 0) {
				filesDir1 = infos[infos.length - 1].path;
				new File(filesDir1).mkdirs();
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(FILES_DIR1, filesDir1);

				if (infos.length > 1) {
					filesDir2 = infos[infos.length - 2].path;
					new File(filesDir2).mkdirs();
					editor.putString(FILES_DIR2, filesDir2);
				}

				filesDirCurr = filesDir1;
				editor.putString(FILES_CURR, filesDirCurr);
				editor.commit();
			} else {
				// The empty marker is not saved to preferences, so the next call probes again.
				filesDir1 = "";
			}
		}
	}

	/**
	 * Only the stored value changes. The static filesDirCurr picks it up on the next
	 * getOptimalFilesDirCurr call, which reloads from preferences.
	 */
	public static void setOptimalFilesDirCurr(String path) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString(FILES_CURR, path);
		editor.commit();
	}

	/**
	 * Writes a fixed text to test.txt under the path, reads it back and deletes it. Returns true
	 * only if the text matches and the file is gone afterwards; an IOException gives false.
	 */
	private static boolean validateSDCard(String path) {
		boolean result = false;
		String content = "This a test!" + "这是一个测试！";
		File file = new File(path + "test.txt");
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			FileUtil.writeFile(content, file);
			String fileContent = FileUtil.readFile(file);
			if (content.equals(fileContent)) {
				file.delete();
				if (!file.exists()) {
					result = true;
				}
			}
		} catch (IOException e) {
		}

		return result;
	}

	/**
	 * size holds free megabytes as returned by calculateAvailableMemorySize; it is the sort key
	 * when choosing directories.
	 */
	private static class StorageInfo {
		public String path;
		public float size;
	}
}
