package com.garrovik.export;

import android.location.Location;

import com.garrovik.data.UnsyncedActivity;
import com.garrovik.util.DateFormatter;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an activity out as GPX.
 *
 * The methods in this class are non-reentrant and have to be called in sequence. {@link #close()}
 * closes the stream passed in to {@link #open(UnsyncedActivity, OutputStream)}.
 */
public class GpxWriter {

    private PrintWriter writer = null;
    private UnsyncedActivity activity;

    // Format for Elevation output (1 digit)
    private final NumberFormat elevationFormat = NumberFormat.getInstance(Locale.US);

    // Number format for lat, lon
    private final NumberFormat coordinateFormat;

    {
        // Locale.US and no grouping keep a dot separator and no thousands marks, e.g. 1234.56
        // becomes "1234.6".
        elevationFormat.setMaximumFractionDigits(1);
        elevationFormat.setGroupingUsed(false);

        coordinateFormat = NumberFormat.getInstance(Locale.US);
        // Five fraction digits, e.g. 12.3456789 becomes "12.34568". Three integer digits cover
        // coordinates up to 180.
        coordinateFormat.setMaximumFractionDigits(5);
        coordinateFormat.setMaximumIntegerDigits(3);
        coordinateFormat.setGroupingUsed(false);
    }

    private String formatCoordinates(Location loc) {
        StringBuilder builder = new StringBuilder();
        builder.append("lat=\"");
        builder.append(coordinateFormat.format(loc.getLatitude()));
        builder.append("\" lon=\"");
        builder.append(coordinateFormat.format(loc.getLongitude()));
        builder.append('\"');
        return builder.toString();
    }

    /**
     * Plug in the target for the GPX:
     *
     * @param act Activity to export
     * @param os  the target for the output.
     */
    public void open(UnsyncedActivity act, OutputStream os) {
        this.activity = act;

        // PrintWriter uses the platform default charset, which is why the header declares
        // Charset.defaultCharset().
        writer = new PrintWriter(os);
    }

    public String getExtension() {
        return "gpx";
    }

    /**
     * Writes the XML declaration and opens the <gpx> element.
     */
    public void writeHeader() {
        // This entry must be first
        if (writer != null) {
            // The declared encoding matches the charset the PrintWriter writes in.
            writer.format("<?xml version=\"1.0\" encoding=\"%s\" standalone=\"yes\"?>\n", Charset.defaultCharset().name());
            writer.println("<?xml-stylesheet type=\"text/xsl\" href=\"details.xsl\"?>");
            writer.println("<gpx");
            writer.println(" version=\"1.1\"");
            writer.println(" creator=\"Strava Android Application\"");
            writer.println(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
            writer.println(" xmlns=\"http://www.topografix.com/GPX/1/1\"");
            writer.print(" xmlns:topografix=\"http://www.topografix.com/GPX/Private/TopoGrafix/0/1\"");
            writer.print(" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 ");
            writer.print("http://www.topografix.com/GPX/1/1/gpx.xsd ");
            writer.print("http://www.topografix.com/GPX/Private/TopoGrafix/0/1 ");
            writer.println("http://www.topografix.com/GPX/Private/TopoGrafix/0/1/topografix.xsd\">");
        }
    }

    /**
     * Writes the footer tags for the output (i.e. close the <gpx> element)
     */
    public void writeFooter() {
        // Like every write method, this does nothing before open or after close.
        if (writer != null) {
            writer.println("</gpx>");
        }
    }

    /**
     * Opens the <trk> element and writes the activity's name and number.
     */
    public void writeTrackStart() {
        if (writer != null) {
            writer.println("<trk>");
            // The name is user text and is escaped. The guid is written as is.
            writer.println("<name>" + DateFormatter.escapeXml(activity.getName()) + "</name>");
            writer.println("<number>" + activity.getGuid() + "</number>");
        }
    }

    public void writeTrackEnd() {
        if (writer != null) {
            writer.println("</trk>");
        }
    }

    public void writePoint(Location loc) {
        if (writer != null) {
            writer.println("<trkpt " + formatCoordinates(loc) + ">");

            // Location time is in milliseconds since the epoch, as Date expects.
            Date time = new Date(loc.getTime());

            writer.println("<ele>" + elevationFormat.format(loc.getAltitude()) + "</ele>");
            writer.println("<time>" + DateFormatter.formatDate(time) + "</time>");

            writer.println("</trkpt>");
        }
    }

    /**
     * Helper that makes sure that the output is flushed and closed.
     */
    public void close() {
        if (writer != null) {
            writer.close();
            // Nulling turns later writes into no-ops and makes a second close harmless.
            writer = null;
        }
    }
}
