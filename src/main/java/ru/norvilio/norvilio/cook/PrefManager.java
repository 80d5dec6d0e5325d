/*
 * Keeps one boolean in a private SharedPreferences file that tells whether the app is launched for
 * the first time. isFirstTimeLaunch returns true until setFirstTimeLaunch stores another value,
 * and commit writes that value synchronously before returning.
 */
package ru.norvilio.norvilio.cook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper class for launch screen
 * checking if this is first launch
 */
public class PrefManager {
    private static final String PREF_NAME = "norvilio_povar-welcome";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
