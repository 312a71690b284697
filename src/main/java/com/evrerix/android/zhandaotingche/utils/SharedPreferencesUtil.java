package com.evrerix.android.zhandaotingche.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in one named preferences file of the app.
 */
public class SharedPreferencesUtil {

    private final String mName;
    private final SharedPreferences mPreferences;

    public SharedPreferencesUtil(Context context, String name) {
        mName = name;
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getStringValue(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putStringValue(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).commit();
    }

    /**
     * Clears every value of this preferences file (the signed-in member's data among them).
     */
    public void cleanAllUserInfo(Context context) {
        context.getSharedPreferences(mName, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
