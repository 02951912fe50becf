/*
 * Stand-in for the Facebook SDK's CallbackManager (com.facebook): the host forwards its
 * onActivityResult here, and the callback registered for the request code turns the result into
 * the login's outcome. Returns true when it handled the request code.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
