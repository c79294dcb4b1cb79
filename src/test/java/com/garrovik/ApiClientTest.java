/*
 * Calls ApiClient directly, without screens, against either the test ApiServer or an
 * ApiScriptedServer for answers the ApiServer does not give. The checks read the raw requests the
 * server received, so they see what the client actually sent: the client_id or token, the
 * Accept-Encoding header and the multipart upload. AccessTokenHolder is global, so setting a token
 * in one step changes every later call in that test.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;

import org.junit.Test;

import com.garrovik.api.ApiClient;
import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.data.Athlete;
import com.garrovik.data.Segment;
import com.garrovik.persistence.GsonUtil;

/** The app's API client: how it authorizes calls, reads gzip answers and sends a profile picture. */
public class ApiClientTest extends AppTestBase {

    /**
     * Returns the most recent request the ApiServer recorded, as text; callers search it with
     * contains.
     */
    private String lastRequest() {
        List<String> received = server.received();
        return received.get(received.size() - 1);
    }

    /**
     * Appends each argument as a path segment to ApiUrls.baseUri, so api("segments", "1") gives
     * the base path followed by /segments/1.
     */
    private static Uri api(String... path) {
        Uri.Builder builder = ApiUrls.baseUri();
        for (String p : path) {
            builder.appendPath(p);
        }
        return builder.build();
    }

    @Test
    public void tokenOrClientCredentialsAuthorizeTheCall() {
        ApiClient client = app.getNetworkManager();
        // With no token the client identifies itself by a client_id equal to the app's target API
        // level: as a query parameter on GET and as a JSON field on POST.
        String clientId = "client_id=" + app.getTargetApiLevel();
        ApiResponse<Segment> segment = client.get(api("segments", "1"), Segment.class);
        assertEquals("Lakeside Sprint", segment.getData().getName());
        assertTrue(lastRequest().contains(clientId));
        // An athlete's own record needs a token, so without one the server answers 401.
        assertEquals(401, client.get(api("athlete"), Athlete.class).getStatusCode());
        assertTrue(client.post(api("reset_password"), "{\"email\":\"tom@example.com\"}").isSuccessful());
        assertTrue(lastRequest().contains("\"client_id\":" + app.getTargetApiLevel()));

        // From here on the calls carry the token for athlete 2, and the same segment GET no longer
        // carries client_id.
        AccessTokenHolder.getInstance().setValue(server.tokenFor(2));
        assertEquals(2, (int) client.get(api("athlete"), Athlete.class).getData().getId());
        client.get(api("segments", "1"), Segment.class);
        assertFalse(lastRequest().contains(clientId));
    }

    @Test
    public void gzipAnswersAreUnzipped() throws Exception {
        ApiClient client = app.getNetworkManager();
        // true gzips the body and sets Content-Encoding, so the client must decompress before
        // parsing.
        try (ApiScriptedServer zipped = new ApiScriptedServer(200, "{\"id\":7,\"firstname\":\"Zoe\"}", true)) {
            ApiResponse<Athlete> answer = client.get(Uri.parse("http://" + zipped.authority() + "/api/v3/athlete"), Athlete.class);
            // The client asked for gzip by itself; the scripted server keeps the Accept-Encoding
            // header of the latest request.
            assertEquals("gzip", zipped.acceptEncoding);
            assertEquals("Zoe", answer.getData().getFirstname());
        }
        // A gzipped 422 must still yield its status and the parsed errors array, whose first entry
        // names the email field.
        try (ApiScriptedServer zipped = new ApiScriptedServer(422,
                "{\"message\":\"Validation Failed\",\"errors\":[{\"resource\":\"Athlete\",\"field\":\"email\",\"code\":\"invalid\"}]}", true)) {
            ApiResponse<Athlete> answer = client.post(Uri.parse("http://" + zipped.authority() + "/api/v3/athlete"), "{}");
            assertEquals(422, answer.getStatusCode());
            assertTrue(answer.hasErrors());
            assertEquals("email", answer.getErrors()[0].getField());
        }
    }

    /** An answer without a Content-Type header still delivers its body and counts as a success. */
    @Test
    public void answerWithoutContentTypeKeepsItsBody() throws Exception {
        ApiClient client = app.getNetworkManager();
        try (ApiScriptedServer bare = new ApiScriptedServer(200, "{\"id\":7,\"firstname\":\"Zoe\"}", false)) {
            // Clearing contentType before the first request makes the server send no Content-Type
            // header at all.
            bare.contentType = null;
            Uri athlete = Uri.parse("http://" + bare.authority() + "/api/v3/athlete");
            // The untyped get keeps the raw body, checked byte for byte; the typed get must parse
            // the same answer.
            ApiResponse<Athlete> text = client.get(athlete);
            assertTrue(text.toString(), text.isSuccessful());
            assertEquals("{\"id\":7,\"firstname\":\"Zoe\"}", text.getBody());
            ApiResponse<Athlete> data = client.get(athlete, Athlete.class);
            assertTrue(data.toString(), data.isSuccessful());
            assertEquals("Zoe", data.getData().getFirstname());
        }
    }

    @Test
    public void profilePictureGoesAsAPngPartBesideTheFields() {
        // The put is authorized as athlete 1, whose record and avatar the server then holds.
        AccessTokenHolder.getInstance().setValue(server.tokenFor(1));
        Athlete athlete = GsonUtil.fromJson("{\"id\":1,\"city\":\"Uphill\",\"bikes\":[]}", Athlete.class);
        // A blank 4 by 4 bitmap is enough to check how the picture is encoded.
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ApiResponse<Athlete> answer = app.getNetworkManager().put(api("athlete"), Pair.create(athlete, photo));
        assertTrue(answer.isSuccessful());
        byte[] png = server.avatar(1);
        // The stored avatar starts with the PNG signature: byte 0x89 followed by the letters PNG.
        assertEquals(0x89, png[0] & 0xff);
        assertEquals("PNG", new String(png, 1, 3));
        // The fields travel beside the picture, so the athlete's city reaches the server too.
        assertEquals("Uphill", server.athlete(1).get("city").getAsString());
    }
}
