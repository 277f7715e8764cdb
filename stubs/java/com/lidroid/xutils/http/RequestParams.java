// Stand-in for xUtils 2 (com.lidroid.xutils.http.RequestParams), written from this app's callers.
// The body is form-encoded UTF-8, or multipart/form-data (httpmime) once a file or stream is added.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {
    private static final String CHARSET = "UTF-8";
    private static final String OCTET_STREAM = "application/octet-stream";

    private final List<NameValuePair> fields = new ArrayList<NameValuePair>();
    private final List<String> fileKeys = new ArrayList<String>();
    private final List<ContentBody> files = new ArrayList<ContentBody>();
    private final List<Header> headers = new ArrayList<Header>();

    /** {@code value} may be null; it is sent as an empty value. */
    public void addBodyParameter(String name, String value) {
        fields.add(new BasicNameValuePair(name, value == null ? "" : value));
    }

    public void addBodyParameter(String key, File file) {
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        addFile(key, new FileBody(file, mimeType == null ? OCTET_STREAM : mimeType));
    }

    /**
     * length is ignored in this stub. xUtils 2 passes it to its own InputStreamBody as the part's
     * content length, while the httpmime InputStreamBody used here reports that length as unknown.
     */
    public void addBodyParameter(String key, InputStream stream, long length, String fileName, String mimeType) {
        addFile(key, new InputStreamBody(stream, mimeType == null ? OCTET_STREAM : mimeType, fileName));
    }

    private void addFile(String key, ContentBody body) {
        fileKeys.add(key);
        files.add(body);
    }

    /** Replaces any request header of the same name. */
    public void setHeader(String name, String value) {
        for (Iterator<Header> it = headers.iterator(); it.hasNext();) {
            if (it.next().getName().equalsIgnoreCase(name)) {
                it.remove();
            }
        }
        headers.add(new BasicHeader(name, value));
    }

    public List<Header> getHeaders() {
        return headers;
    }

    /** The POST body: form-encoded, or multipart when a file or stream was added. */
    public HttpEntity getEntity() throws UnsupportedEncodingException {
        if (files.isEmpty()) {
            return new UrlEncodedFormEntity(fields, CHARSET);
        }
        Charset charset = Charset.forName(CHARSET);
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.STRICT, null, charset);
        for (NameValuePair field : fields) {
            entity.addPart(field.getName(), new StringBody(field.getValue(), charset));
        }
        for (int i = 0; i < files.size(); i++) {
            entity.addPart(fileKeys.get(i), files.get(i));
        }
        return entity;
    }
}
