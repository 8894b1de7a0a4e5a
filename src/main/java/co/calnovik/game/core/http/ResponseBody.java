/*
 * Keeps a response's bytes, content length and content type in memory, taken either from an OkHttp
 * body or from raw values. string() turns the bytes into text.
 */
package co.calnovik.game.core.http;

import co.calnovik.game.core.NoProguard;
import co.calnovik.game.core.helper.LogHelper;

import java.io.UnsupportedEncodingException;

public class ResponseBody implements NoProguard {
    private String contentType;
    private long contentLength;
    private byte[] bytes;

    ResponseBody(String contentType, long contentLength, byte[] bytes) {
        this.contentType = contentType;
        this.bytes = bytes;
        // -1 marks an unknown length, so the byte count is used instead; e.g. 512 bytes with
        // length -1 stores 512.
        if (contentLength == -1) {
            this.contentLength = bytes.length;
        } else {
            this.contentLength = contentLength;
        }
    }

    /**
     * A response with no content type leaves contentType null.
     */
    ResponseBody(okhttp3.ResponseBody responseBody) {
        try {
            // The bytes are read first so the length fallback can use them. If any step throws,
            // the error is logged and the fields stay unset (null bytes, length 0), so string()
            // then returns null.
            this.setBytes(responseBody.bytes());
            this.setContentLength(responseBody.contentLength() == -1 ? this.bytes.length : responseBody.contentLength());
            this.setContentType(responseBody.contentType() == null ? null : responseBody.contentType().toString());
        } catch (Exception e) {
            LogHelper.e("AbrHttp", "Failed to make ResponseBody", e);
        }
    }

    public byte[] getBytes() {
        return bytes;
    }

    public long getContentLength() {
        return contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * The bytes are always decoded as UTF-8, whatever the content type says; null when they could
     * not be read.
     */
    public String string() {
        if (this.getBytes() == null) {
            return null;
        }
        try {
            // UTF-8 is a charset every Java platform must support, so the catch branch is not
            // reached in practice.
            return new String(this.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
