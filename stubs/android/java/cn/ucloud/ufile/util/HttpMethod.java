// Stand-in for the UFile SDK's HttpMethod (cn.ucloud.ufile 2.6.x).
package cn.ucloud.ufile.util;

public enum HttpMethod {
    GET("GET"), POST("POST"), HEAD("HEAD"), OPTIONS("OPTIONS"), PUT("PUT"), DELETE("DELETE"), TRACE("TRACE");

    private final String name;

    HttpMethod(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
