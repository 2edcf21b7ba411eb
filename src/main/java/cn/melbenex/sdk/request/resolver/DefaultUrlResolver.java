package cn.melbenex.sdk.request.resolver;

/** Every request goes to the configured apiServer. */
public class DefaultUrlResolver implements UrlResolver {
    @Override
    public String resolve(String apiName) {
        return "";
    }
}
