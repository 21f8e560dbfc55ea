/*
 * Makes one blocking HTTP POST per SendPost call on the calling thread, so Android's main thread
 * must not call it; HttpAsyncHelper runs it on its own thread. Both the request body and the
 * parsed answer go through JsonHelper.
 */
package ru.jalnezo.simedpatientcommon.core.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ru.jalnezo.simedpatientcommon.core.helpers.JsonHelper;

/**
 * Sends the model as JSON in a POST and parses the answer into the given class; a String class
 * takes the answer as it is.
 */
public class HttpHelper<T, V> {
    public ResponseModel<V> SendPost(String url, T model, Class<V> cls) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Connecting may take up to 10 s and each read up to 30 s before a SocketTimeoutException,
        // which is an IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // The body is written and the stream closed before the status is read, because
        // getResponseCode completes the request.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JsonHelper<T>().ExportToJSON(model).getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200, including other 2xx codes such as 201 or 204, is thrown as an
        // IOException that carries the code and the URL.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
        }
        String body;
        try (InputStream in = connection.getInputStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        ResponseModel<V> response = new ResponseModel<>();
        // For String.class the raw body is returned as it is. Any other class is parsed by Gson,
        // so a body of {"id":3} becomes an object whose id field is 3.
        response.data = cls == String.class ? cls.cast(body) : new JsonHelper<V>().ImportFromJSON(body, cls);
        return response;
    }
}
