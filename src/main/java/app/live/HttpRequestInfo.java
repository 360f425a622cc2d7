/*
 * Holds the HTTP method, URL and key of one request, set at construction and read back through
 * getters; applyConfig returns the same object.
 */
package app.live;

import cn.ucloud.ufile.util.HttpMethod;

public class HttpRequestInfo {

    public HttpMethod method;

    public String url;

    public String key;



    public HttpRequestInfo(HttpMethod method, String url,String key) {
        this.method = method;
        this.url = url;
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public  String getKey(){
        return key;
    }


    public HttpRequestInfo applyConfig(Object config){
        return this;
    }


}
