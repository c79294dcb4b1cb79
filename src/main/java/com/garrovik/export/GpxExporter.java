/*
 * Writes one activity's waypoints to a newly named GPX file on external storage through a
 * GpxWriter. export first runs openTrackFile. That call prepares the directory, picks a unique
 * file name from the activity name and the writer's extension, and hands the opened stream to the
 * writer. Only if that succeeds does writeRide emit the header, one track of points and the
 * footer, then close the writer. Storage and open failures are logged and leave a string resource
 * id in resultCode.
 */
package com.garrovik.export;

import android.content.Context;

import com.garrovik.StravaApplication;
import com.garrovik.data.UnsyncedActivity;
import com.garrovik.data.Waypoint;
import com.garrovik.run.R;
import com.garrovik.util.AppLog;
import com.garrovik.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * Utility class which allows you to dump a ride to disk.
 *
 * Existing exports are not overwritten: every export is written to a file with a unique name.
 */
public class GpxExporter {

    private final Context context;
    private final GpxWriter gpxWriter;
    private final UnsyncedActivity activity;
    /**
     * Null until openTrackFile obtains a unique name; getFilePath builds its path from it.
     */
    private String fileName;

    /**
     * Zero until a failure stores a string resource id; a missing unique name leaves it unchanged.
     */
    private int resultCode = 0;

    /**
     * Computed once by prepareDirectory and reused; openOutput places the file in it.
     */
    private File directory = null;
    private File outputFile = null;

    public GpxExporter(Context ctx, UnsyncedActivity act, GpxWriter gpxWriter) {
        this.context = ctx;
        this.activity = act;
        this.gpxWriter = gpxWriter;
    }

    /**
     * Nothing is written when opening fails; any recorded reason is available from getResultCode.
     */
    public void export() {
        if (openTrackFile()) {
            AppLog.verbose("RideGpxExporter", "Open file succeeded");
            writeRide();
        } else {
            AppLog.verbose("RideGpxExporter", "Open file failed");
        }
    }

    private void writeRide() {
        AppLog.verbose("RideGpxExporter", "Started writing ride: " + activity.getGuid());
        gpxWriter.writeHeader();

        writeWaypoints();

        gpxWriter.writeFooter();
        // Closes the PrintWriter and with it the file stream opened by openOutput.
        gpxWriter.close();

        AppLog.verbose("RideGpxExporter", "Done writing ride.");
    }

    private void writeWaypoints() {
        gpxWriter.writeTrackStart();
        // Write each point to the GpxWriter.
        Iterator<Waypoint> waypointIterator = ((StravaApplication) this.context.getApplicationContext())
                .getRepository().getWaypointsIterator(activity.getGuid());
        int nWaypoints = 0;

        // Only each waypoint's Location is written; the count is just for the log.
        while (waypointIterator.hasNext()) {
            Waypoint wp = waypointIterator.next();
            gpxWriter.writePoint(wp.getLocation());

            nWaypoints++;
        }

        AppLog.verbose("RideGpxExporter", "Wrote " + nWaypoints + " waypoints");

        gpxWriter.writeTrackEnd();
    }

    /**
     * Prepares the export directory on external storage.
     *
     * @return true when the directory was created, or already existed.
     */
    protected boolean prepareDirectory() {
        boolean result = false;

        // Resolved only on the first call, from the sanitized extension, so later calls reuse it.
        if (directory == null) {
            String dirname = FileUtils.sanitizeFileName(gpxWriter.getExtension());
            AppLog.verbose("RideGpxExporter", "dirname to create: " + dirname);
            directory = toDirectory(dirname);
        }

        // The checks run in order, and the first one that fails sets resultCode.
        if (!FileUtils.isExternalStorageMounted()) {
            AppLog.warn("RideGpxExporter", "Could not find SD card.");
            resultCode = R.string.io_no_external_storage_found;
        } else if (!FileUtils.ensureDirectory(directory)) {
            AppLog.warn("RideGpxExporter", "Could not create export mDirectory.");
            resultCode = R.string.io_create_dir_failed;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Builds the folder under the app's external path, the same place getFilePath reports.
     * Subclasses can override this to choose another root.
     */
    protected File toDirectory(String ext) {
        return new File(FileUtils.getExternalStravaPath(ext));
    }

    protected OutputStream openOutput(String name) throws FileNotFoundException {
        outputFile = new File(directory, name);
        return new FileOutputStream(outputFile);
    }

    protected boolean openTrackFile() {
        boolean result = false;

        if (prepareDirectory()) {
            // A null result stops the export here.
            fileName = FileUtils
                    .getUniqueFileName(directory, activity.getName(), gpxWriter.getExtension());

            if (fileName == null) {
                AppLog.error("RideGpxExporter", "Unable to get a unique filename for " + fileName);
            } else {
                AppLog.warn("RideGpxExporter", "Writing track to: " + fileName);

                try {
                    // The writer keeps this stream; writeRide later closes it through
                    // gpxWriter.close.
                    gpxWriter.open(activity, openOutput(fileName));
                    result = true;
                } catch (FileNotFoundException e) {
                    AppLog.logException("RideGpxExporter", "Failed to open output mFile.", e);
                    resultCode = R.string.io_write_failed;
                }
            }
        }
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * Before a successful openTrackFile, fileName is still null and is passed to buildStravaPath
     * as null.
     */
    public String getFilePath() {
        return FileUtils.buildStravaPath(gpxWriter.getExtension(), fileName);
    }
}
