/*
 * Encodes a request's fields as a UTF-8 form body and posts it over HttpURLConnection with the
 * request's timeouts and headers. It then buffers the status, reason and whole body into an Apache
 * BasicHttpResponse. Error statuses come back as responses rather than exceptions, while network
 * failures surface as IOException. The connection is disconnected on every path.
 */
package com.youdao.logstats.internet;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Sends a request as a URL-encoded form POST and reads the whole answer. */
public class Network {
    public HttpResponse performRequest(BaseRequest request) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : request.getParams().entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Example: a = "x y" and b = null encode to a=x+y&b=null. Fields go in map iteration
            // order.
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getURL()).openConnection();
        try {
            connection.setConnectTimeout(request.getTimeoutMs());
            connection.setReadTimeout(request.getTimeoutMs());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    // Set after Content-Type, so a custom Content-Type header replaces the default
                    // one.
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, connection.getResponseMessage());
            // For a status of 400 or above the body comes from the error stream, which can be
            // null; the body is then empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            // The body is held fully in memory, so the response stays readable after disconnect.
            response.setEntity(new ByteArrayEntity(body.toByteArray()));
            return response;
        } finally {
            connection.disconnect();
        }
    }
}
