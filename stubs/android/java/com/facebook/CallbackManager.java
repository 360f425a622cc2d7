// Stand-in for the Facebook SDK (com.facebook.CallbackManager): the stand-in login and share
// dialogs answer their registered callbacks directly (no Facebook activity is started here), so
// no activity result is ever theirs to route.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
