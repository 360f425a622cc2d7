package app.live;

public final class UrlFactory {
    public static String buildHostUrl(String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://");
        sb.append(str);
        sb.append(".streamhub.example");
        return sb.toString();
    }
}
