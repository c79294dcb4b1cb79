/*
 * Streams JSON text onto an OutputStream without tracking nesting. Callers open and close objects
 * and arrays themselves, and pass first=true for a container's first member so that no leading
 * comma is written. As a PrintWriter it never throws IOException and reports errors only through
 * checkError, and output reaches the stream only after flush or close.
 */
package com.garrovik.util;

import java.io.OutputStream;
import java.io.PrintWriter;

import org.json.JSONObject;

public class JsonWriter extends PrintWriter {

    public JsonWriter(OutputStream out) {
        super(out);
    }

    public void beginObject() {
        write("{");
    }

    public void endObject() {
        write("}");
    }

    public void writeRaw(String s) {
        write(s);
    }

    public void stringField(String name, String value) {
        stringField(name, value, false);
    }

    public void stringField(String name, String value, boolean first) {

        // The comma comes before the member, so stringField("a", "x", false) writes ,"a":"x".
        separator(first);

        if (name != null) {
            // Names are written between quotes exactly as given; only values go through
            // JSONObject.quote.
            write("\"");
            write(name);
            write("\"");
            write(":");
        }

        if (value == null) {
            write("null");
        } else {
            write(JSONObject.quote(value));
        }
    }

    private void separator(boolean first) {
        if (!first) {
            write(",");
        }
    }

    @SuppressWarnings("unchecked")
    public void field(String name, Object value, boolean first) {
        // Numbers are written bare, so field("n", 5, false) gives ,"n":5. Booleans are also
        // written bare. Any other non-null object is written as its quoted toString, and strings
        // or null go to stringField, where null becomes the literal null.
        if (value != null && value instanceof Number) {
            rawField(name, value, first);
        } else if (value != null && !(value instanceof String)) {
            if (value instanceof Boolean) {
                booleanField(name, (Boolean) value, first);
            } else {
                stringField(name, value.toString(), first);
            }
        } else {
            stringField(name, (String) value, first);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> void rawField(String name, T value, boolean first) {
        separator(first);

        writeName(name);

        if (value != null) {
            write(value.toString());
        } else {
            write("null");
        }
    }

    public void booleanField(String name, Boolean value, boolean first) {
        separator(first);

        writeName(name);

        if (value != null) {
            write(value.toString());
        } else {
            // A null Boolean is written as false, not as null.
            write(Boolean.FALSE.toString());
        }
    }

    @SuppressWarnings("unchecked")
    /** Adds a primitive to an array. */
    public void arrayItem(Object value, boolean first) {
        separator(first);

        if (value instanceof String) {
            // The separator was already written above, so passing first=true here prevents a
            // second comma. The null name means only the quoted value is written.
            stringField(null, (String) value, true);
        } else if (value instanceof Double
                || value instanceof Float
                || value instanceof Integer
                || value instanceof Long) {
            rawField(null, value, true);
        } else if (value != null) {
            // Only String, Double, Float, Integer, Long and null are accepted. Any other type,
            // including Boolean, throws here.
            throw new RuntimeException("Writing fields of class: " + value.getClass() + " is not implemented yet");
        } else {
            write("null");
        }
    }

    public void writeName(String name) {
        if (name != null) {
            write("\"");
            write(name);
            write("\"");
            write(":");
        }
    }

    public void beginArray(String name) {
        // No separator is written here, so any comma before a named array must come from the
        // caller.
        writeName(name);
        write("[");
    }

    public void beginArray() {
        write("[");
    }

    public void endArray() {
        write("]");
    }
}
