/*
 * Builder writes each put straight into one ApiRequest, and build returns that same object, so
 * puts made after build still change it.
 */
package app.live;

/**
 * Builds an ApiRequest key by key.
 */
public final class RequestParams {
    private RequestParams() {
    }

    public static class Builder {
        private final ApiRequest request = new ApiRequest();

        public Builder put(String key, String value) {
            request.put(key, value);
            return this;
        }

        public ApiRequest build() {
            return request;
        }
    }
}
