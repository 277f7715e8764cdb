// Stand-in for xUtils 2 (com.lidroid.xutils.http.RequestParams), written from this app's callers.
// The body is form-encoded UTF-8, or multipart/form-data once a file or stream is added.
package com.lidroid.xutils.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {
    private static final String CHARSET = "UTF-8";
    private static final String OCTET_STREAM = "application/octet-stream";

    private final List<Part> parts = new ArrayList<Part>();
    private final List<Header> headers = new ArrayList<Header>();

    /** {@code value} may be null; it is sent as an empty value. */
    public void addBodyParameter(String name, String value) {
        parts.add(new Part(name, value == null ? "" : value, null, null, -1, null, null));
    }

    public void addBodyParameter(String key, File file) {
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        parts.add(new Part(key, null, file, null, file.length(), file.getName(), mimeType));
    }

    public void addBodyParameter(String key, InputStream stream, long length, String fileName, String mimeType) {
        parts.add(new Part(key, null, null, stream, length, fileName, mimeType));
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
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        for (Part part : parts) {
            if (part.text == null) {
                return new MultipartEntity(parts);
            }
            form.add(new BasicNameValuePair(part.name, part.text));
        }
        return new UrlEncodedFormEntity(form, CHARSET);
    }

    /** One form field: text, or the content of a file or stream. */
    private static final class Part {
        final String name;
        final String text;
        final File file;
        final InputStream stream;
        final long length;
        final String fileName;
        final String mimeType;

        Part(String name, String text, File file, InputStream stream, long length, String fileName, String mimeType) {
            this.name = name;
            this.text = text;
            this.file = file;
            this.stream = stream;
            this.length = length;
            this.fileName = fileName;
            this.mimeType = mimeType;
        }
    }

    /** multipart/form-data with UTF-8 headers, as browsers send it. */
    private static final class MultipartEntity extends AbstractHttpEntity {
        private static final byte[] CRLF = { '\r', '\n' };

        private final List<Part> parts;
        private final String boundary;

        MultipartEntity(List<Part> parts) {
            this.parts = new ArrayList<Part>(parts);
            this.boundary = "----RequestParams" + Long.toHexString(new Random().nextLong());
            setContentType("multipart/form-data; boundary=" + boundary);
        }

        private byte[] partHead(Part part) throws UnsupportedEncodingException {
            StringBuilder sb = new StringBuilder();
            sb.append("--").append(boundary).append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"").append(quote(part.name)).append('"');
            if (part.text == null) {
                sb.append("; filename=\"").append(quote(part.fileName == null ? part.name : part.fileName)).append('"');
                sb.append("\r\nContent-Type: ").append(part.mimeType == null ? OCTET_STREAM : part.mimeType);
            }
            sb.append("\r\n\r\n");
            return sb.toString().getBytes(CHARSET);
        }

        private static String quote(String s) {
            return s.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
        }

        private byte[] tail() throws UnsupportedEncodingException {
            return ("--" + boundary + "--\r\n").getBytes(CHARSET);
        }

        @Override
        public long getContentLength() {
            try {
                long total = tail().length;
                for (Part part : parts) {
                    long data = part.text != null ? part.text.getBytes(CHARSET).length : part.length;
                    if (data < 0) {
                        return -1;
                    }
                    total += partHead(part).length + data + CRLF.length;
                }
                return total;
            } catch (UnsupportedEncodingException e) {
                return -1;
            }
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            for (Part part : parts) {
                out.write(partHead(part));
                if (part.text != null) {
                    out.write(part.text.getBytes(CHARSET));
                } else {
                    InputStream in = part.file != null ? new FileInputStream(part.file) : part.stream;
                    try {
                        copy(in, out, part.length);
                    } finally {
                        in.close();
                    }
                }
                out.write(CRLF);
            }
            out.write(tail());
            out.flush();
        }

        /** Copies exactly {@code length} bytes, or everything when the length is unknown. */
        private static void copy(InputStream in, OutputStream out, long length) throws IOException {
            byte[] buf = new byte[8192];
            long left = length < 0 ? Long.MAX_VALUE : length;
            while (left > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) {
                    if (length < 0) {
                        return;
                    }
                    throw new EOFException("upload shorter than its declared length " + length);
                }
                out.write(buf, 0, n);
                left -= n;
            }
        }

        @Override
        public InputStream getContent() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeTo(out);
            return new ByteArrayInputStream(out.toByteArray());
        }

        @Override
        public boolean isRepeatable() {
            for (Part part : parts) {
                if (part.stream != null) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean isStreaming() {
            return false;
        }
    }
}
