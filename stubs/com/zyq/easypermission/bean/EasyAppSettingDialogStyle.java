// Stand-in for the EasyPermission library's dialog style (not served): chainable setters only.
package com.zyq.easypermission.bean;

public class EasyAppSettingDialogStyle {
    public enum DialogStyle { STYLE_CUSTOM }

    public EasyAppSettingDialogStyle(DialogStyle style) {
    }

    /**
     * Every setter in this stub drops its argument and returns this; the library's style keeps
     * these values for its dialog.
     */
    public EasyAppSettingDialogStyle setTitleGravity(int gravity) { return this; }

    public EasyAppSettingDialogStyle setTitleSize(int sp) { return this; }

    public EasyAppSettingDialogStyle setTitleColor(String color) { return this; }

    public EasyAppSettingDialogStyle setMessageSize(int sp) { return this; }

    public EasyAppSettingDialogStyle setMessageColor(String color) { return this; }

    public EasyAppSettingDialogStyle setButtonTextSize(int sp) { return this; }

    public EasyAppSettingDialogStyle setButtonThemeColor(String color) { return this; }

    public EasyAppSettingDialogStyle setCancelText(String text) { return this; }

    public EasyAppSettingDialogStyle setConfirmText(String text) { return this; }
}
