package app.net;

public enum HttpMethod {
    GET("GET"), POST("POST"), PUT("PUT"), DELETE("DELETE"), HEAD("HEAD");

    public final String name;

    HttpMethod(String name) {
        this.name = name;
    }
}
