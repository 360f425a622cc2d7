package app.live;

public final class UrlFactory {
    /**
     * The one setting that points every server address the app builds at another host: the system
     * property "velmenia.server.url" (for example the stand-in server on this machine). Without it
     * a service's own host is used.
     */
    public static final String SERVER_URL_PROPERTY = "velmenia.server.url";

    public static String buildServiceUrl(String service) {
        String server = System.getProperty(SERVER_URL_PROPERTY);
        return server != null && !server.isEmpty() ? server : buildHostUrl(service);
    }

    public static String buildHostUrl(String service) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://");
        sb.append(service);
        sb.append(".streamhub.example");
        return sb.toString();
    }
}
