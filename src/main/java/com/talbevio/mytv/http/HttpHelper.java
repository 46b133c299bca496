/*
 * Sends HTTP requests with HttpURLConnection and returns the status code, response headers and
 * body in an EpisodeInfo. The public methods only choose the method (GET, POST or HEAD) and the
 * headers, then delegate to execute. Every call uses the shared ten-second timeout, does not
 * follow redirects and decodes the body as UTF-8. Failures are not thrown: an IOException comes
 * back as an EpisodeInfo with a null body.
 */
package com.talbevio.mytv.http;

import android.util.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpHelper {

    /**
     * Milliseconds: 10 * 1000 = 10000, applied to both connecting and reading.
     */
    private static int timeout = 10 * 1000; // 10 segundos

    /**
     * Realiza la petición HTTP (GET, o POST si hay datos) enviando las cookies indicadas
     */
    public static EpisodeInfo fetchWithCookie(String url, String cookies, String postData) {

        String requestMethod;

        if (postData == null) {
            requestMethod = "GET";
        } else {
            requestMethod = "POST";
        }

        List<Pair<String, String>> headers = null;
        // The whole cookie string is sent as one Cookie header; with null cookies no request
        // headers are set.
        if (cookies != null) {
            headers = new ArrayList<>();
            headers.add(new Pair<>("Cookie", cookies));
        }

        return execute(url, requestMethod, postData, headers, timeout, false, null);
    }

    private static EpisodeInfo execute(String url, String requestMethod, String body, List<Pair<String, String>> headers, int timeout, boolean followRedirect, String contentCharset) {

        HttpURLConnection urlConnection = null;
        int responseCode = -1;
        Map<String, List<String>> headersFields = null;
        BufferedReader reader = null;
        InputStream urlInputStream = null;

        try {
            URL urlObj = new URL(url);

            urlConnection = (HttpURLConnection) urlObj.openConnection();
            urlConnection.setReadTimeout(timeout);
            urlConnection.setConnectTimeout(timeout);
            // Redirect responses such as 301 come back as they are, with their Location in the
            // headers map, instead of being followed.
            urlConnection.setInstanceFollowRedirects(followRedirect);
            urlConnection.setRequestMethod(requestMethod);

            if(headers != null) {
                for (int i = 0; i < headers.size(); i++) {
                    urlConnection.setRequestProperty(headers.get(i).first, headers.get(i).second);
                }
            }

            // The body is written before connect; getOutputStream already opens the connection, so
            // the later connect call adds nothing.
            if (body != null) {
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                OutputStream outputStream = urlConnection.getOutputStream();

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(body);
                writer.flush();
                writer.close();
                outputStream.close();
            }

            urlConnection.connect();

            responseCode = urlConnection.getResponseCode();
            // Headers are captured before getInputStream, so they are still returned when that
            // call fails.
            headersFields = urlConnection.getHeaderFields();

            // For status codes of 400 and above getInputStream throws, so a 404, for example, ends
            // in the catch and returns code 404 with its headers and a null body.
            urlInputStream = urlConnection.getInputStream();

            if (urlInputStream == null) {
                return new EpisodeInfo(responseCode, headersFields, null); //Return response code
            } else {
                if (contentCharset == null) {
                    contentCharset = "UTF-8";
                }
                reader = new BufferedReader(new InputStreamReader(urlInputStream, contentCharset));

                String line;
                StringBuilder buffer = new StringBuilder();
                // readLine strips line terminators and none are added back, so a body "a\nb" is
                // returned as "ab".
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                // An empty body gives "" rather than null, which lets callers tell an empty
                // response from a failed one.
                if (buffer.length() == 0) {
                    return new EpisodeInfo(responseCode, headersFields, ""); //Response code and empty body
                } else {
                    return new EpisodeInfo(responseCode, headersFields, buffer.toString()); //Response code and response Body
                }
            }

        } catch (IOException e) {
            // responseCode stays -1 and headersFields null when the failure happens before any
            // response, such as a malformed URL or a connect timeout.
            return new EpisodeInfo(responseCode, headersFields, null);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // Errors while closing are ignored, so cleanup never replaces the result already
            // chosen.
            try {
                if (urlInputStream != null) {
                    urlInputStream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * HEAD responses carry no body, so callers should rely only on the returned code and headers.
     */
    public static EpisodeInfo head(String url, List<Pair<String, String>> headers) {
        return execute(url, "HEAD", null, headers, timeout, false, null);
    }

    public static EpisodeInfo requestWithHeaders(String url, List<Pair<String, String>> headers, String postData) {

        String requestMethod;

        if (postData == null) {
            requestMethod = "GET";
        } else {
            requestMethod = "POST";
        }

        return execute(url, requestMethod, postData, headers, timeout, false, null);
    }

}
