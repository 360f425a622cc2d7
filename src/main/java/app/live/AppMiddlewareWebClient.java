package app.live;

import com.just.agentweb.MiddlewareWebClientBase;

/**
 * The web screen's page-client middleware: what a subclass passes to super goes on to the next
 * client.
 */
public class AppMiddlewareWebClient extends MiddlewareWebClientBase {
    public AppMiddlewareWebClient() {
    }
}
