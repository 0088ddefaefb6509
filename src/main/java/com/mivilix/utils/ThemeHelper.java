/*
 * Maps a stored theme name to AppCompat's default night mode: "Dark" forces night, "Light" forces
 * day, and any other string hands the choice to the platform.
 */
package com.mivilix.utils;

import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

public class ThemeHelper {
    public static void applyTheme(String themePref) {
        int choice;
        // Switches on the hash and then confirms the text with equals. A null themePref throws
        // NullPointerException here.
        switch (themePref.hashCode()) {
            case 2122646:
                if (themePref.equals("Dark")) {
                    choice = 1;
                    break;
                }
                // A different string with the same hash gets -1, which the second switch treats
                // like any unknown name.
                choice = -1;
                break;
            case 73417974:
                if (themePref.equals("Light")) {
                    choice = 0;
                    break;
                }
                choice = -1;
                break;
            default:
                // Every other hash also ends in the second switch's default branch, so, for
                // example, "System" or "" follows the platform setting.
                choice = 2;
                break;
        }
        switch (choice) {
            case 0:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                return;
            case 1:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                return;
            default:
                // Any other value follows the system setting (API 29+) or battery saver
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    return;
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
                    return;
                }
        }
    }
}
