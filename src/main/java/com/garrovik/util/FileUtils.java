/*
 * Static helpers for files. They build paths under a Strava folder on external storage, check that
 * the storage is mounted, clean and de-duplicate file names, and create directories. They also
 * read HTML templates from the app's assets into strings. getUniqueFileName drives
 * findAvailableFileName, which retries with a numbered suffix until sanitizeFileName yields a name
 * not yet in the target directory. loadHtmlAsset builds an asset path from string resources and
 * reads it through readStream.
 */
package com.garrovik.util;

import android.content.res.Resources;
import android.os.Environment;

import com.garrovik.run.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class FileUtils {

    private static final String TAG = "FileUtils";

	/**
	 * Every character other than a space, an ASCII letter, a digit, an underscore, a dot, a
	 * parenthesis or a hyphen is removed. Keeping spaces and parentheses lets the " (n)" suffix
	 * survive.
	 */
	private static final Pattern ILLEGAL_CHARS_PATTERN = Pattern.compile("[^ A-Za-z0-9_.()-]+");

	public static String getExternalStravaPath(String... pathParts) {
		// The storage root is joined directly to the built path, which starts with a separator.
		// For the parts "exports" and "a.gpx" the result is root + /Strava/exports/a.gpx.
		return Environment.getExternalStorageDirectory() + buildStravaPath(pathParts);
	}

	public static String buildStravaPath(String... pathParts) {
		StringBuilder sb = new StringBuilder();
		sb.append(File.separatorChar);
		sb.append("Strava");
		for (String part : pathParts) {
			sb.append(File.separatorChar);
			sb.append(part);
		}
		return sb.toString();
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String sanitizeFileName(String desiredFileName) {
		// For example, "Run: 5k/Evening!" becomes "Run 5kEvening".
		String sanitizedFileName = ILLEGAL_CHARS_PATTERN.matcher(desiredFileName).replaceAll("");
		// The 260-character limit applies after illegal characters are removed, and the first 260
		// characters are kept.
		if (sanitizedFileName.length() > 260) {
			sanitizedFileName = sanitizedFileName.substring(0, 260);
		}
		return sanitizedFileName.toString();
	}

	public static boolean ensureDirectory(File directory) {
		// Returns true when the path is already a directory or when mkdirs succeeds. If a plain
		// file sits at the path, mkdirs fails and false is returned.
		return (directory.exists() && directory.isDirectory()) || directory.mkdirs();
	}

	/**
	 * The method is synchronized on the class, so callers in this process compute names one at a
	 * time. The chosen name is only checked here, and no file is created.
	 */
	public static synchronized String getUniqueFileName(File targetDirectory, String desiredFileName,
			String extension) {
		return findAvailableFileName(targetDirectory, desiredFileName, extension, 0);
	}

	public static String getHtmlAssetUrl(Resources res, String file) {
		return res.getString(R.string.html_asset_url, res.getString(R.string.html_asset_dir), file);
	}

	public static String getHtmlContentTemplate(Resources res) {
		return loadHtmlAsset(res, "html_content_template.html");
	}

	public static String getInviteEmailBodyTemplate(Resources res) {
		return loadHtmlAsset(res, "invite_email_body_template.html");
	}

	private static String loadHtmlAsset(Resources res, String assetFile) {
		String errorGeneratingBody = null;
		// On an IOException the error is logged and null is returned, so callers must handle a
		// null template.
		try {
			String assetPath = res.getString(R.string.html_asset_path, res.getString(R.string.html_asset_dir),
					assetFile);
			InputStream is = res.getAssets().open(assetPath);
			errorGeneratingBody = readStream(is);
		} catch (IOException e) {
			AppLog.error(TAG, "Error loading html content", e);
		}
		return errorGeneratingBody;
	}

	public static String readStream(InputStream is) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			String line;
			// Lines are appended without separators, so line breaks in the source are not kept in
			// the result.
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			AppLog.error(TAG, "Error loading challenge template", e);
		}
		return sb.toString();
	}

	private static String findAvailableFileName(File targetDirectory, String desiredFileName, String extension,
			int attempt) {
		String fileName = desiredFileName;
		// Attempt 0 uses the plain name. Attempt 2 for "ride" with extension "gpx" gives "ride
		// (2).gpx".
		if (attempt > 0) {
			fileName += " (" + Integer.toString(attempt) + ")";
		}
		fileName = sanitizeFileName(fileName + "." + extension);
		// Each retry starts again from the original desiredFileName, so suffixes replace one
		// another rather than stack: "ride (1)", then "ride (2)".
		if (fileExists(targetDirectory, fileName)) {
			return findAvailableFileName(targetDirectory, desiredFileName, extension, attempt + 1);
		}
		return fileName;
	}

	protected static boolean fileExists(File directory, String fileName) {
		// The name is resolved relative to the directory and only its existence is checked, so a
		// directory with that name also counts as taken.
		File file = new File(directory, fileName);
		return file.exists();
	}

}
