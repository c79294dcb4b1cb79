package com.garrovik.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.garrovik.AppTestRunner;

@RunWith(AppTestRunner.class)
public class JsonWriterTest {

    @Test
    public void writesEscapedFieldsWithCommas() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JsonWriter writer = new JsonWriter(out);
        writer.beginObject();
        writer.stringField("name", "Morning \"run\"", true);
        writer.field("distance", 5000.5, false);
        writer.field("private", Boolean.TRUE, false);
        writer.endObject();
        writer.flush();
        assertEquals("{\"name\":\"Morning \\\"run\\\"\",\"distance\":5000.5,\"private\":true}", out.toString("UTF-8"));
    }
}
