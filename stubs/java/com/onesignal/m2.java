// Stand-in for OneSignal 4.x: com.onesignal.OneSignal under the shrunk name `m2` that part of the
// app uses; the members live in OneSignal (the app uses both names).
package com.onesignal;

public class m2 extends OneSignal {
    private m2() {
    }
}
