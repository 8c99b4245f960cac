/*
 * Lists the root paths of removable or secondary storage volumes that hold app-specific external
 * directories.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageVolumes {
	public static String[] getExternalStorageDirs(Context context) {
		String secondaryStoragePath = System.getenv("SECONDARY_STORAGE");
		List<String> validDirs = new ArrayList<>();

		File[] files = context.getExternalFilesDirs(null);
		for (File file : files) {
			// Entries are null for volumes that aren't currently available.
			if (file != null) {
				String fullPath = file.getPath();
				// Keeps the part before /Android as the volume root; the volume counts if it is
				// removable or SECONDARY_STORAGE contains that root.
				String partPath = fullPath.split("/Android")[0];
				try {
					if (Environment.isExternalStorageRemovable(file) ||
							(secondaryStoragePath != null && secondaryStoragePath.contains(partPath))) {
						validDirs.add(partPath);
					}
				} catch (Exception ignored) {
				}
			}
		}

		return validDirs.toArray(new String[0]);
	}
}
