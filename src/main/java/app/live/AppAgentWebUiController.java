package app.live;

import android.app.Activity;

import com.just.agentweb.AgentWebUIControllerImplBase;

/**
 * The web screen's controller of AgentWeb's own dialogs and loading/error UI, kept with the
 * activity it serves.
 */
public class AppAgentWebUiController extends AgentWebUIControllerImplBase {
    public final Activity activity;

    public AppAgentWebUiController(Activity activity) {
        this.activity = activity;
    }
}
