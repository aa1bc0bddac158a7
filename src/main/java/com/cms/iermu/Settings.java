/*
 * Holds app preferences in static fields shared by every Settings instance, loaded from and
 * written back to a SharedPreferences store under fixed keys. Loading applies defaults for missing
 * keys and, when the stored access token is missing or short, starts a background thread that
 * fetches one from the PCS service and saves all settings once it has a token longer than 20
 * characters. The start screen is the only per-instance value, and setters change memory only
 * until saveToSharedPreferences is called.
 */
package com.cms.iermu;

import android.content.SharedPreferences;

import com.cms.iermu.baidu.pcs.pcs;
import com.cms.iermu.baidu.pcsErr;

public class Settings {
    public static final String TAG = Settings.class.getSimpleName();

    private static final String KEY_LOGINED = "logAccount";
    private static final String KEY_ACCESS = "access_token"; //iErmu AccessToken
    private static final String KEY_SHOW_MENU_HELP = "show_menu_help";
    private static final String KEY_SHOW_PLAYER_HELP = "show_player_help";
    private static final String KEY_TITLE_H = "title_h";
    private static final String KEY_LAST_UPDATE = "last_update";
    private static final String KEY_LAST_PUSH = "last_push";
    private static final String KEY_START_ACTIVITY = "startActivity";

    /**
     * Static, so every instance and the background token thread read and write the same values.
     */
    static boolean m_bFirstRunApp;
    static String m_strAccessToken;
    static boolean m_bShowMenuHelp;
    static boolean m_bShowPlayerHelp;
    static int m_iH;
    static long m_lUpdateT;
    static long m_lPushT;

    public enum START_ACTIVITY {
        MAIN_VIEW,
        EVENT_VIEW,
        LOGACCOUNT_VIEW,
    }

    public static Settings createFromSharedPreferences(SharedPreferences sp) {
        Settings ret = new Settings();
        ret.loadFromSharedPreferences(sp);
        return ret;
    }

    public void loadFromSharedPreferences(final SharedPreferences sp) {
        // Stored under the logAccount key and defaults to true when nothing has been saved.
        m_bFirstRunApp = sp.getBoolean(KEY_LOGINED, true);

        // The token passes through cmsUtils.getMyKey on load, while the save side writes it
        // through cmsUtils.newStr.
        m_strAccessToken = cmsUtils.getMyKey(sp.getString(KEY_ACCESS, ""));

        // No usable stored token: fetch one in the background and persist it
        if (m_strAccessToken == null || m_strAccessToken.length() < 20) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {

                    pcsErr err = new pcsErr(-1, "");

                    // Only the first element is used, but at least two are required; it replaces
                    // the static token even when too short to be saved.
                    String[] tokens = pcs.getTokenFromPCS(err);
                    if (null != tokens && tokens.length >= 2) {
                        m_strAccessToken = tokens[0];
                        if (null != m_strAccessToken && m_strAccessToken.length() > 20)
                            saveToSharedPreferences(sp);
                    }
                }
            });
            // The thread is not joined, so this method returns at once and callers may see the old
            // token until the fetch finishes.
            t.start();
        }
        m_bShowMenuHelp = sp.getBoolean(KEY_SHOW_MENU_HELP, true);
        m_bShowPlayerHelp = sp.getBoolean(KEY_SHOW_PLAYER_HELP, true);
        // -1 marks a title height that was never stored; both timestamps default to 0.
        m_iH = sp.getInt(KEY_TITLE_H, -1);
        m_lUpdateT = sp.getLong(KEY_LAST_UPDATE, 0);
        m_lPushT = sp.getLong(KEY_LAST_PUSH,0);
        // valueOf throws IllegalArgumentException if the stored string is not an enum constant
        // name; a missing key gives LOGACCOUNT_VIEW.
        m_startActivity = START_ACTIVITY.valueOf(sp.getString(KEY_START_ACTIVITY, START_ACTIVITY.LOGACCOUNT_VIEW.toString()));
    }

    /**
     * commit writes synchronously and returns whether it succeeded; m_startActivity must be
     * non-null here or toString throws.
     */
    public boolean saveToSharedPreferences(final SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_START_ACTIVITY, m_startActivity.toString());
        editor.putBoolean(KEY_LOGINED, m_bFirstRunApp);
        editor.putString(KEY_ACCESS, cmsUtils.newStr(m_strAccessToken));
        editor.putBoolean(KEY_SHOW_MENU_HELP, m_bShowMenuHelp);
        editor.putBoolean(KEY_SHOW_PLAYER_HELP, m_bShowPlayerHelp);
        editor.putLong(KEY_LAST_UPDATE, m_lUpdateT);
        editor.putLong(KEY_LAST_PUSH, m_lPushT);
        editor.putInt(KEY_TITLE_H, m_iH);
        return editor.commit();
    }

    /**
     * Unlike the static fields, each Settings object carries its own start screen.
     */
    START_ACTIVITY m_startActivity;

    public void setStartActivity(final START_ACTIVITY a) {
        m_startActivity = a;
    }

    public START_ACTIVITY getStartActivity() {
        return m_startActivity;
    }

    public void setShowMenuTip(boolean b) {
        m_bShowMenuHelp = b;
    }

    public boolean getShowMenuTip() {
        return m_bShowMenuHelp;
    }

    public void setShowPlayerTip(boolean b) {
        m_bShowPlayerHelp = b;
    }

    public boolean getShowPlayerTip() {
        return m_bShowPlayerHelp;
    }

    public void setLogAccount(boolean b) {
        m_bFirstRunApp = b;
    }

    public boolean getLogAccount() {
        return m_bFirstRunApp;
    }

    public void setAccessToken(final String accessToken) {
        m_strAccessToken = accessToken;
    }

    public String getAccessToken() {
        return m_strAccessToken;
    }

    public void setTitleH(final int h) {
        m_iH = h;
    }

    public int getTitleH() {
        return m_iH;
    }

    public void setUpdateT(final long t) {
        m_lUpdateT = t;
    }

    public long getUpdateT() {
        return m_lUpdateT;
    }


    public void setPushT(final long t) {
        m_lPushT = t;
    }


    public long getPushT() {
        return m_lPushT;
    }
}
