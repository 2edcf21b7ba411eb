package cn.melbenex.sdk.request.resolver;

public interface UrlResolver {
    /** Server for the named request, or "" to use the configured apiServer. */
    String resolve(String apiName);
}
