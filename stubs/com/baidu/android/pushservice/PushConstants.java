// Stand-in for the Baidu Push SDK's constants (com.baidu.android.pushservice.PushConstants): the ones the app uses.
package com.baidu.android.pushservice;

public class PushConstants {
    public static final int LOGIN_TYPE_API_KEY = 0;
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
}
