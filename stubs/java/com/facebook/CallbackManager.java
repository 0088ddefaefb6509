// Stand-in for the Facebook SDK (com.facebook:facebook-login): CallbackManager, which hands an
// Activity result from the Facebook login screen to the callback registered for it.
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
