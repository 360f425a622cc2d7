/*
 * Callback that receives a GraphRequest through one method.
 */
package app.live;

import com.facebook.GraphRequest;

public interface GraphRequestHandler {
    void onRequest(GraphRequest graphRequest);
}
