// Stand-in for Google Play services tasks (com.google.android.gms.tasks.Tasks): forResult gives a
// task that has succeeded; as in the library, its listeners are called on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new SucceededTask<>(result);
    }

    private static final class SucceededTask<TResult> extends Task<TResult> {
        private final TResult result;
        private final Handler main = new Handler(Looper.getMainLooper());

        SucceededTask(TResult result) {
            this.result = result;
        }

        @Override
        public boolean isSuccessful() {
            return true;
        }

        @Override
        public TResult getResult() {
            return result;
        }

        @Override
        public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(SucceededTask.this);
                }
            });
            return this;
        }

        @Override
        public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
            return this;
        }

        // A task that succeeded neither fails nor is canceled, so these listeners are never called.
        @Override
        public Task<TResult> addOnFailureListener(OnFailureListener listener) {
            return this;
        }

        @Override
        public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
            return this;
        }
    }
}
