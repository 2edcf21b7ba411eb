package app.net;

import com.gamesec.StringDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public final class RetryingCallback extends ResponseCallback {
    public boolean pendingRetry = false;
    public final ResponseCallback delegate;
    public final int retriesLeft;

    public RetryingCallback(ResponseCallback callback, int retriesLeft) {
        this.delegate = callback;
        this.retriesLeft = retriesLeft;
    }

    @Override
    public final void onFailure(int statusCode, Map headers, byte[] response) {
        StringDecoder.decode("");
        StringDecoder.decode("");
        if (retriesLeft > 0) {
            pendingRetry = true;
            return;
        }
        delegate.onFailure(statusCode, headers, response);
    }

    @Override
    public final void onSuccess(int statusCode, Map headers, byte[] response) {
        if (statusCode == 200) {
            StringDecoder.decode("");
            StringDecoder.decode("");
            delegate.onSuccess(statusCode, headers, response);
        }
    }

    @Override
    public byte[] readBody(InputStream inputStream, long contentLength) throws IOException {
        return delegate.readBody(inputStream, contentLength);
    }

    @Override
    public final void onError(Throwable t) {
        StringDecoder.decode("");
        StringDecoder.decode("");
        if (retriesLeft > 0) {
            pendingRetry = true;
        } else {
            delegate.onError(t);
        }
    }
}
