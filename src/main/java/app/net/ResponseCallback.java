package app.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public abstract class ResponseCallback {
    public byte[] readBody(InputStream inputStream, long contentLength) throws IOException {
        if (inputStream == null) return new byte[0];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int offset;

        while ((offset = inputStream.read(buf, 0, buf.length)) != -1) {
            baos.write(buf, 0, offset);
            onProgress(offset, contentLength);
        }
        baos.flush();
        baos.close();
        return baos.toByteArray();
    }

    public abstract void onSuccess(int code, Map headers, byte[] body);

    public abstract void onError(Throwable e);

    public abstract void onFailure(int code, Map headers, byte[] body);

    public void onProgress(long offset, long all) {

    }

    public final void handleResponse(HttpURLConnection httpURLConnection) {
        try {
            int code = httpURLConnection.getResponseCode();
            long contentLength = httpURLConnection.getContentLength();
            Map<String, List<String>> headers = httpURLConnection.getHeaderFields();
            byte[] body;
            if (code >= 200 && code < 300) {
                InputStream inputStream = httpURLConnection.getInputStream();
                body = readBody(inputStream, contentLength);
                onSuccess(code, headers, body);
            } else {
                InputStream errorStream = httpURLConnection.getErrorStream();
                body = readBody(errorStream, contentLength);
                onFailure(code, headers, body);
            }
        } catch (IOException e) {
            onError(e);
        }
    }
}
