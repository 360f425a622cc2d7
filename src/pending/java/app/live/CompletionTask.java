/*
 * Delivers a finished PendingTask to the completion listener of a CompletionListenerHolder when
 * run. Both the null check and the call happen while holding the holder's lock, so a listener that
 * other code clears under that same lock is not called once it has been cleared.
 */
package app.live;

public final class CompletionTask implements Runnable {

    public final CompletionListenerHolder                owner;
    public final PendingTask result;

    public CompletionTask(CompletionListenerHolder controller, PendingTask executed) {
        owner = controller;
        result = executed;
    }

    @Override
    public final void run() {
        synchronized (CompletionListenerHolder.getLock(owner)) {
            // 完成监听器仍存在时，回调任务结果
            if (CompletionListenerHolder.getListener(owner) != null) {
                CompletionListenerHolder.getListener(owner).onComplete(result);
            }
        }
    }
}
