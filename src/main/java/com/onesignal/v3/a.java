package com.onesignal.v3;

import com.onesignal.v1;

public class a {
   private static a a;
   private b_2 b;

   public a(v1 preferences) {
      // Each construction replaces the static instance returned by a().
      a = this;
      // Use the stored language if one was saved, otherwise fall back to the default provider
      if (preferences.e(preferences.f(), "PREFS_OS_LANGUAGE", null) != null) {
         this.b = new c_2(preferences);
      } else {
         this.b = new d_2();
      }

   }

   public static a a() {
      return a;
   }

   public String b() {
      return this.b.a();
   }
}
