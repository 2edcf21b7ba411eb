package cn.melbenex.sdk.log.upload;

public interface UploadCallback {
    void onComplete(boolean success);

    void onError(int code);

    void onError(String message);
}
