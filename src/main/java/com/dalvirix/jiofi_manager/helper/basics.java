package com.dalvirix.jiofi_manager.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.widget.EditText;

import com.dalvirix.jiofi_manager.MainActivity;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens, services and router classes: preferences, page fetching
 * and parsing, and dialogs.
 */
public class basics {
    public static final Boolean Default_Setting_SN = true;
    public static final Boolean Default_Setting_EAL = false;
    public static final Boolean Default_Setting_AL_ForceRing = false;

    public static Boolean GETSP(Context c, String key, Boolean def) {
        return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(key, def);
    }

    public static String GETSP(Context c, String key, String def) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString(key, def);
    }

    public static void SETSP(Context c, String key, Boolean value) {
        PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean(key, value).apply();
    }

    public static void SETSP(Context c, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString(key, value).apply();
    }

    public static boolean isMyServiceRunning(Context c, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static String GET(String url) throws IOException {
        return MainActivity.GET(url);
    }

    /**
     * Value of the page's script variable "var name = value;", without its quotes, or null when
     * the page has none.
     */
    public static String PraseVar(String page, String name) {
        return PraseVar(page, name, 1);
    }

    /**
     * Like PraseVar(page, name), for the n-th variable of that name (1 is the first).
     */
    public static String PraseVar(String page, String name, int n) {
        Matcher m = Pattern.compile("var\\s+" + Pattern.quote(name) + "\\s*=\\s*(.*?)\\s*;").matcher(page);
        for (int i = 0; i < n; i++) {
            if (!m.find()) return null;
        }
        return m.group(1).replaceAll("^\"|\"$", "");
    }

    public static void ShowAlert(Activity activity, String title, String message, boolean cancelable, String button, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(button, listener)
                .show();
    }

    /**
     * Enables or disables the field, showing its text in the first colour when editable and in
     * the second when not.
     */
    public static void EditText_Editable(EditText ET, boolean editable, String editableColor, String lockedColor) {
        ET.setEnabled(editable);
        ET.setFocusable(editable);
        ET.setFocusableInTouchMode(editable);
        ET.setTextColor(Color.parseColor(editable ? editableColor : lockedColor));
    }

    public static Spanned ConvertHtml(String html) {
        return Html.fromHtml(html);
    }
}
