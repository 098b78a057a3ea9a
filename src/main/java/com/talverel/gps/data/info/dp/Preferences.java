/*
 * Stores the user's chosen units for speed, accuracy and altitude, and a date format, as strings
 * in the private "GpsData" SharedPreferences file. Each getter returns a fixed default until its
 * setter has saved a value.
 */
package com.talverel.gps.data.info.dp;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    private String PREFMANAGER_NAME = "GpsData";
    int APP_STA = Context.MODE_PRIVATE;
    private String speed_unit = "speed_unit";
    private String accuracy_unit = "accuracy_unit";
    private String altitude_unit = "altitude_unit";
    private String date_unit = "date_unit";

    public Preferences(Context context) {
        pref = context.getSharedPreferences(PREFMANAGER_NAME, APP_STA);
        // One editor is reused by every setter; each setter writes one key and commits
        // synchronously, so the value is saved before the call returns.
        editor = pref.edit();
    }

    public String getspeed() {
        // Returns "mile/h" until setspeed stores a value.
        return pref.getString(speed_unit, "mile/h");
    }

    public void setspeed(String value) {
        editor.putString(speed_unit, value);
        editor.commit();
    }

    public String getaccuracy() {
        return pref.getString(accuracy_unit, "meter");
    }

    public void setaccuracy(String value) {
        editor.putString(accuracy_unit, value);
        editor.commit();
    }

    public String getaltitude() {
        return pref.getString(altitude_unit, "meter");
    }

    public void setaltitude(String value) {
        editor.putString(altitude_unit, value);
        editor.commit();
    }

    public String getdateformate() {
        return pref.getString(date_unit, "1-1-2020");
    }

    /**
     * Stored exactly as given with no format check; getdateformate returns "1-1-2020" until this
     * is called.
     */
    public void setdateformate(String value) {
        editor.putString(date_unit, value);
        editor.commit();
    }
}
