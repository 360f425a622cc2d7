// Stand-in for RongCloud IMKit 2.x RongMessageItemLongClickActionManager, in-process, for running under Robolectric.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.widget.provider.MessageItemLongClickAction;

/** Keeps the actions added to the message long-click menu (no menu is shown here). */
public class RongMessageItemLongClickActionManager {
    private static final RongMessageItemLongClickActionManager INSTANCE = new RongMessageItemLongClickActionManager();

    private final List<MessageItemLongClickAction> actions = new ArrayList<>();

    private RongMessageItemLongClickActionManager() {
    }

    public static RongMessageItemLongClickActionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addMessageItemLongClickAction(MessageItemLongClickAction action) {
        if (action != null) {
            actions.add(action);
        }
    }

    public synchronized void removeMessageItemLongClickAction(MessageItemLongClickAction action) {
        actions.remove(action);
    }
}
