/*
 * Static helpers shared across the app: a paid flag, day keys, pixel sizes, and a blocking HTTP
 * call that posts text to the translation service and reads its JSON reply through readText.
 */
package com.raltevo.yellow;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {

    /**
     * Process-wide record that the user has paid, read and set from several screens; the tests
     * reset it to false before each case.
     */
    public static boolean sBuyAlready;

    // The owner's Azure key and region; the translator takes the same pair.
    public static final String speechSubscriptionKey = "YourSubscriptionKey";
    public static final String speechServiceRegion = "YourServiceRegion";

    /**
     * Formats in the device's default time zone, so a day key such as 19990101 follows local
     * midnight.
     */
    public static String getDay(long ms) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(ms));
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 3dp at density 1.5 gives 4.5 +
     * 0.5 = 5px.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Reads the stream to its end as UTF-8, its lines joined without line breaks, and closes it. */
    public static String readText(InputStream inStream) throws IOException {
        BufferedReader bf = new BufferedReader(new InputStreamReader(inStream, StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        String line = bf.readLine();
        while (line != null) {
            sb.append(line);
            line = bf.readLine();
        }
        bf.close();
        return sb.toString();
    }

    /**
     * Asks the Translator text API v3 to translate text; returns its JSON answer, or null when it
     * fails. The endpoint is the system property translator.endpoint, else the public one.
     */
    public static String translate(String text, String from, String to) {
        HttpURLConnection conn = null;
        try {
            String endpoint = System.getProperty("translator.endpoint", "https://api.cognitive.microsofttranslator.com");
            URL url = new URL(endpoint + "/translate?api-version=3.0&from=" + from + "&to=" + to);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Ocp-Apim-Subscription-Key", speechSubscriptionKey);
            conn.setRequestProperty("Ocp-Apim-Subscription-Region", speechServiceRegion);
            conn.setRequestProperty("Content-Type", "application/json");
            // The body is a one-element JSON array, [{"Text": text}], the shape the v3 API takes.
            String body = new JSONArray().put(new JSONObject().put("Text", text)).toString();
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status but 200, such as a 400, is logged and turns into null, as does any
            // exception thrown on the way.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.i("translator", "translate fail: " + conn.getResponseCode() + " " + conn.getResponseMessage());
                return null;
            }
            return readText(conn.getInputStream());
        } catch (Exception e) {
            Log.i("translator", "translate fail: " + e);
            return null;
        } finally {
            // Disconnecting in finally frees the connection on every path, including the early
            // null returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
