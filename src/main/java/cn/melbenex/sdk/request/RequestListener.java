package cn.melbenex.sdk.request;

/** Listener handed to a request provider. */
public interface RequestListener {
}
