package com.onesignal.v3;

import com.onesignal.v1;

public class c_2 implements b_2 {
   private final v1 a;

   public c_2(v1 preferences) {
      this.a = preferences;
   }

   @Override
   public String a() {
      v1 preferences = this.a;
      // Returns "en" when the stored language has gone missing since construction.
      return preferences.e(preferences.f(), "PREFS_OS_LANGUAGE", "en");
   }
}
