/*
 * Volley request that builds a multipart/form-data body in memory and hands the raw
 * NetworkResponse to the listener. getBody writes one part per getParams() entry, then one per
 * getByteData() entry, then the closing delimiter; either map may be null. Subclasses supply the
 * data by overriding those two methods. getBodyContentType reports the same boundary the body uses
 * because both read one final field.
 */
package com.garvario.trivia.trivia_android.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends getParams() as text parts and getByteData() as file parts in one multipart/form-data
 * body, with the bearer token in the Authorization header.
 */
public class MultipartRequest extends Request<NetworkResponse> {

    private final String twoHyphens = "--";
    private final String lineEnd = "\r\n";
    /**
     * Fixed once, from the current milliseconds, when the request is built; it must not occur
     * inside any part's bytes, since the receiver splits the body on it.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    private final String token;
    private final Response.Listener<NetworkResponse> listener;

    public MultipartRequest(int method, String url, String token,
                            Response.Listener<NetworkResponse> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.token = token;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // Only this header is returned, so Content-Type comes from getBodyContentType; a null
        // token sends "Bearer null".
        headers.put("Authorization", "Bearer " + token);
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writeText(outputStream, entry.getKey(), entry.getValue());
                }
            }
            Map<String, FilePart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, FilePart> entry : data.entrySet()) {
                    writeFile(outputStream, entry.getKey(), entry.getValue());
                }
            }
            // The closing delimiter carries two hyphens after the boundary too. With boundary
            // apiclient-1000 and params {name: Ann}, the body is --apiclient-1000, the
            // Content-Disposition line, a blank line, Ann, then --apiclient-1000--, each line
            // ended by CRLF.
            outputStream.write((twoHyphens + boundary + twoHyphens + lineEnd).getBytes(getParamsEncoding()));
            return outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when writing throws, for example on an unsupported params encoding; the
        // caller then gets null instead of a partial body.
        return null;
    }

    /**
     * Files to send, by part name. Subclasses override it; none by default.
     */
    protected Map<String, FilePart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response is passed on unparsed; only its cache headers are read.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    private void writeText(ByteArrayOutputStream outputStream, String name, String value) throws IOException {
        String encoding = getParamsEncoding();
        outputStream.write((twoHyphens + boundary + lineEnd).getBytes(encoding));
        outputStream.write(("Content-Disposition: form-data; name=\"" + name + "\"" + lineEnd).getBytes(encoding));
        outputStream.write(lineEnd.getBytes(encoding));
        // A null value is written as the text "null", because string concatenation converts it.
        outputStream.write((value + lineEnd).getBytes(encoding));
    }

    private void writeFile(ByteArrayOutputStream outputStream, String name, FilePart file) throws IOException {
        String encoding = getParamsEncoding();
        outputStream.write((twoHyphens + boundary + lineEnd).getBytes(encoding));
        outputStream.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
                + file.getFileName() + "\"" + lineEnd).getBytes(encoding));
        outputStream.write(("Content-Type: application/octet-stream" + lineEnd).getBytes(encoding));
        outputStream.write(lineEnd.getBytes(encoding));
        // File bytes go in raw, not through the encoding, and the CRLF after them ends the part
        // before the next delimiter.
        outputStream.write(file.getContent());
        outputStream.write(lineEnd.getBytes(encoding));
    }

    /**
     * One file part: the name the server stores it under and its bytes.
     */
    public static class FilePart {
        private final String fileName;
        private final byte[] content;

        public FilePart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }
    }
}
