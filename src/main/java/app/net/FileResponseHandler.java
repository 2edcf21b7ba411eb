package app.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

import com.gamesec.StringDecoder;

public final class FileResponseHandler extends ResponseCallback {
    public final File file;

    public FileResponseHandler(File file) {
        this.file = file;
    }

    public final void reportFile() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(StringDecoder.decode(""), file.getPath());
            jsonObject.put(StringDecoder.decode(""), -1);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public final void onSuccess(int code, Map headers, byte[] body) {
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put(StringDecoder.decode(""), code);
            resultJson.put(StringDecoder.decode(""), UploadHelper.mapToJson(headers));
            reportFile();
        } catch (JSONException ignored) {
        }
    }

    @Override
    public final void onFailure(int code, Map headers, byte[] body) {
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put(StringDecoder.decode(""), code);
            resultJson.put(StringDecoder.decode(""), UploadHelper.mapToJson(headers));
            reportFile();
            file.delete();
        } catch (JSONException ignored) {
        }
    }

    @Override
    public final void onError(Throwable e) {
        try {
            JSONObject resultJson = new JSONObject();
            int errCode = -1100;
            if (e instanceof SSLException) errCode = -1001;
            else if (e instanceof SocketTimeoutException) errCode = -1002;
            else if (e instanceof InterruptedIOException) errCode = -1003;
            else if (e instanceof UnknownHostException) errCode = -1004;
            else if (e instanceof SocketException) errCode = -1005;
            else if (e instanceof IOException) errCode = -1006;
            resultJson.put(StringDecoder.decode(""), errCode);
            reportFile();
            file.delete();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public final void onProgress(long offset, long all) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(StringDecoder.decode(""), file.getPath());
            jsonObject.put(StringDecoder.decode(""), offset);
            jsonObject.put(StringDecoder.decode(""), all);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public final byte[] readBody(InputStream inputStream, long contentLength) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        byte[] buf = new byte[8192];
        if (inputStream == null) {
            fos.close();
            return null;
        }
        long offset = 0;

        int l;
        while ((l = inputStream.read(buf, 0, buf.length)) != -1) {
            fos.write(buf, 0, l);
            offset += l;
            onProgress(offset, contentLength);
        }
        fos.flush();
        fos.close();
        return null;
    }
}
