// Stand-in for Google Play services tasks (com.google.android.gms.tasks.Tasks): forResult gives a
// task that has succeeded, forException one that has failed; as in the library, their listeners
// are called on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new SucceededTask<>(result);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new FailedTask<>(e);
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
        public Exception getException() {
            return null;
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

    private static final class FailedTask<TResult> extends Task<TResult> {
        private final Exception exception;
        private final Handler main = new Handler(Looper.getMainLooper());

        FailedTask(Exception exception) {
            this.exception = exception;
        }

        @Override
        public boolean isSuccessful() {
            return false;
        }

        @Override
        public TResult getResult() {
            // The library throws RuntimeExecutionException wrapping the failure here; this stub
            // throws IllegalStateException instead, so a catch written for the library's type
            // misses it.
            throw new IllegalStateException(exception);
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @Override
        public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(FailedTask.this);
                }
            });
            return this;
        }

        // A task that failed never succeeds nor is canceled, so these listeners are never called.
        @Override
        public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
            return this;
        }

        @Override
        public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(exception);
                }
            });
            return this;
        }

        @Override
        public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
            return this;
        }
    }
}
