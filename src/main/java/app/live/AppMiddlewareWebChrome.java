package app.live;

import com.just.agentweb.MiddlewareWebChromeBase;

/**
 * The web screen's chrome-client middleware: what a subclass passes to super goes on to the next
 * client.
 */
public class AppMiddlewareWebChrome extends MiddlewareWebChromeBase {
    public AppMiddlewareWebChrome() {
    }
}
