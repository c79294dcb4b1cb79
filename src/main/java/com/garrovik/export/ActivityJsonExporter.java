/*
 * Builds the JSON upload body for one unsynced activity and writes it to a caller's stream.
 * writeTo writes the metadata fields, then a data member that writeActivity fills with a waypoint
 * table and, when the repository has heart-rate samples, a heart-rate table; each table is a
 * fields header followed by rows in the same column order. With compressed set, that data is
 * gzipped, base64-encoded and written as one quoted string instead of inline JSON.
 */
package com.garrovik.export;

import android.database.Cursor;
import android.util.Base64OutputStream;

import com.google.common.collect.ImmutableMap;
import com.garrovik.data.IRepository;
import com.garrovik.data.UnsyncedActivity;
import com.garrovik.data.User;
import com.garrovik.data.Waypoint;
import com.garrovik.util.AppLimits;
import com.garrovik.util.JsonWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityJsonExporter {

    /**
     * Keyed by the names in fieldNames; writeWaypoint calls get for each name, so a name with no
     * entry here throws NullPointerException.
     */
    private static Map<String, WaypointExtractor> extractors = ImmutableMap.<String, WaypointExtractor>builder()
            .put("time", new TimestampExtractor())
            .put("latlng", new LatLngExtractor())
            .put("elevation", new AltitudeExtractor())
            .put("h_accuracy", new HorizontalAccuracyExtractor())
            .put("speed", new SpeedExtractor())
            .put("course", new BearingExtractor())
            .put("device_time", new DeviceTimeExtractor())
            .build();

    /**
     * This order sets both the fields header and the position of each value in every waypoint row.
     */
    private final String[] fieldNames = {"time", "latlng", "elevation", "h_accuracy", "speed", "course",
    "device_time"};

    private final UnsyncedActivity activity;
    private final boolean      compressed;
    private final IRepository    repository;
    private final User             user;

    public ActivityJsonExporter(
            UnsyncedActivity activity, User user, boolean compressed, IRepository repository) {

        this.activity = activity;
        this.compressed = compressed;
        this.repository = repository;
        this.user = user;
    }

    public void writeTo(OutputStream output) throws IOException {

        JsonWriter writer = new JsonWriter(output);

        writer.beginObject();
        writer.field("activity_name", activity.getName(), true);
        writer.field("activity_type", activity.getType(), false);
        // Divides by 1000 with integer division, so 90500 becomes 90.
        writer.field("start_date", Long.valueOf(activity.getStartTimestamp() / 1000L), false);
        writer.field("private", Boolean.valueOf(activity.isPrivate()), false);
        writer.field("sample_rate", Integer.valueOf(AppLimits.getMinWaypointInterval()), false);

        final String gear = activity.getGear();

        if (gear != null) {writer.field("gear_id", gear, false);}

        // Appended raw with its own leading comma; the token goes between the quotes unchanged.
        if (activity.shouldFacebookShare())
            {writer.writeRaw(",\"facebook\": { \"token\": \"" + user.getFbAccessToken() + "\" }");}

        if (compressed) {
            writer.stringField("data_type", "json.gz.base64");
            writer.writeRaw(",");
            writer.writeName("data");
            writer.writeRaw("\"");
            // Flushed so the text ending in the opening quote reaches output before the compressor
            // writes to output directly.
            writer.flush();

            // Gzip bytes are base64-encoded without line breaks so they fit inside a JSON string;
            // NoCloseOutputStream lets this chain be closed, finishing the gzip trailer and the
            // final base64 block, while output stays open for the closing quote.
            OutputStream compressor = new GZIPOutputStream(
                    new Base64OutputStream(
                            new NoCloseOutputStream(output),
                            android.util.Base64.NO_WRAP));

            JsonWriter activityWriter = new JsonWriter(compressor);

            writeActivity(activityWriter);

            activityWriter.flush();
            activityWriter.close();

            writer.writeRaw("\"");
        } else {
            writer.stringField("data_type", "json");
            writer.writeRaw(",");
            writer.writeName("data");
            writeActivity(writer);
        }

        writer.endObject();
        writer.flush();
        writer.close();
    }

    /**
     * The heart-rate object is added only when the repository counts at least one sample for this
     * activity.
     */
    private void writeActivity(JsonWriter writer) {

        writer.beginArray();

        writer.beginObject();
        writeFieldNames(writer);
        writer.writeRaw(",");
        writeWaypoints(writer);
        writer.endObject();

        if (repository.getHeartRateCount(activity.getGuid()) > 0) {
            writer.writeRaw(",");
            writer.beginObject();
            writeHeartRates(writer);
            writer.endObject();
        }

        writer.endArray();
    }

    /**
     * Each row is a [seconds, beat] pair; timestamp / 1000.0 turns 1500 into 1.5.
     */
    private void writeHeartRates(JsonWriter writer) {
        writer.beginArray("fields");
        writer.arrayItem("time", true);
        writer.arrayItem("heartrate", false);
        writer.endArray();
        writer.writeRaw(",");
        writer.beginArray("values");

        Cursor c = null;

        try {
            c = repository.getHeartRateCursor(activity.getGuid());

            int timestampColumn = c.getColumnIndex("timestamp");
            int beatColumn = c.getColumnIndex("beat");

            if (c.moveToFirst()) {
                boolean first = true;
                do {
                    // A comma precedes every row but the first, so none trails.
                    if (!first) {writer.writeRaw(",");}
                    else {first = false;}

                    JSONArray pointJson;

                    try {
                        pointJson = new JSONArray();
                        pointJson.put(c.getDouble(timestampColumn) / 1000.0);
                        pointJson.put(c.getInt(beatColumn));

                        writer.writeRaw(pointJson.toString());
                    } catch (JSONException e) {
                        // Rows that JSONArray rejects are dropped; continue in a do-while still
                        // runs moveToNext.
                        continue;
                    }
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {c.close();}
        }

        writer.endArray();
    }

    /**
     * An activity with no waypoints leaves an empty values array.
     */
    private void writeWaypoints(JsonWriter writer) {
        writer.beginArray("values");

        Iterator<Waypoint> waypoints = repository.getWaypointsIterator(activity.getGuid());
        boolean first = true;

        while (waypoints.hasNext()) {
            Waypoint waypoint = waypoints.next();
            if (!first) {writer.writeRaw(",");}
            else {first = false;}
            writeWaypoint(writer, waypoint);
        }

        writer.endArray();
    }

    private void writeFieldNames(JsonWriter writer) {
        writer.beginArray("fields");

        boolean first = true;
        for (String fieldName : fieldNames) {
            writer.arrayItem(fieldName, first);
            first = false;
        }

        writer.endArray();
    }

    /**
     * One value per field name, in fieldNames order.
     */
    private void writeWaypoint(JsonWriter writer, Waypoint waypoint) {
        JSONArray array = new JSONArray();

        for (String f : fieldNames) {
            array.put(extractors.get(f).extract(waypoint));
        }

        writer.writeRaw(array.toString());
    }
}
