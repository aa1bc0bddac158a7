/*
 * Android Application that sets up the permission helper's dialog and alert styles, keeps its own
 * instance and a shared message handler in static fields, and tracks the resumed activity through
 * lifecycle callbacks. Static helpers look up the FuctionActivity stored in demoActivity via
 * getApp().getMain() and forward JavaScript calls, location strings and toasts to it, doing
 * nothing while it is null. DemoHandler collects the string payloads of messages whose what is 0
 * into payloadData.
 */
package com.getui.push;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.baidu.location.service.LocationService;
import com.cylelor.hao.yasm.FuctionActivity;
import com.cylelor.hao.yasm.bluetoothprint.base.AppInfo;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.bean.EasyAppSettingDialogStyle;
import com.zyq.easypermission.bean.EasyTopAlertStyle;

import java.util.LinkedList;
import java.util.List;

public class DemoApplication  extends Application {

  private static final String TAG = "GetuiSdkDemo";
  /**
   * Static, so setMainViewActivity on any instance replaces the one value that getMain and
   * DemoHandler read.
   */
  public static FuctionActivity demoActivity = null;
  public static StringBuilder payloadData = new StringBuilder();

  /**
   * Created in onCreate; sendMessage relies on that having happened.
   */
  private static DemoHandler handler;
  private static DemoApplication mAppApplication;
  public LocationService locationService;
  @Override
  public void onCreate() {
    super.onCreate();
    EasyPermissionHelper.getInstance().init(this);
    AppInfo.init(getApplicationContext());
    EasyPermissionHelper.getInstance()
            .setDialogStyle(new EasyAppSettingDialogStyle(EasyAppSettingDialogStyle.DialogStyle.STYLE_CUSTOM)
                    .setTitleGravity(Gravity.CENTER)                  // 标题居中
                    .setTitleSize(17)                                 // 标题字号 17sp
                    .setTitleColor("#333333")                         // 深灰色
                    .setMessageSize(14)                               // 消息字号 14sp
                    .setMessageColor("#666666")                       // 浅灰色
                    .setButtonTextSize(14)                            // 按钮字号 14sp
                    .setButtonThemeColor("#FF0000")                   // 红色按钮
                    .setCancelText("取消")                           // 取消按钮文字
                    .setConfirmText("去打开"));                       // 确认按钮文字

    EasyPermissionHelper.getInstance()
            .setTopAlertStyle(new EasyTopAlertStyle(EasyTopAlertStyle.AlertStyle.STYLE_DEFAULT));

    Log.d(TAG, "DemoApplication onCreate");
    // Keeps an existing handler if onCreate runs again in the same process.
    if (handler == null) {
      handler = new DemoHandler();
    }
    mAppApplication = this;

    // 在 Application 中注册
    registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      }

      @Override
      public void onActivityStarted(Activity activity) {
      }

      @Override
      public void onActivityResumed(Activity activity) {
        // 更新 MyActivityManager 中的 Activity 引用
        MyActivityManager.getInstance().setCurrentActivity(activity);
      }

      @Override
      public void onActivityPaused(Activity activity) {
      }

      @Override
      public void onActivityStopped(Activity activity) {
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
      }
    });

  }

  public static void sendMessage(Message msg) {
    handler.sendMessage(msg);
  }


  public static void runJS(String funtionName,String requestCode) {
    String javascriptSttr="javascript:window."+funtionName+"('"+escapeJsString(requestCode)+"')";
    if (getApp().getMain() != null) {
      getApp().getMain().EvalJS(javascriptSttr);
    }
  }

  private static String escapeJsString(String value) {
    // String.valueOf turns a null argument into the text null.
    String text = String.valueOf(value);
    StringBuilder sb = new StringBuilder(text.length() + 16);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
              || c == '%' || c == '\u2028' || c == '\u2029') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public static void setParam(String location){
    if (getApp().getMain() != null) {
      getApp().getMain().setLocation(location);
    }
  }

  // 弹出提示
  public static void alert(String result) {
    FuctionActivity demoActivity = getApp().getMain();
    if (demoActivity != null) {
      Toast.makeText(demoActivity,result, Toast.LENGTH_SHORT).show();
    }
  }

  // 更新 DemoActivity对象
  public void setMainViewActivity(FuctionActivity demoActivity) {
    this.demoActivity = demoActivity;
  }

  public static DemoApplication getApp(){
    // Before onCreate has stored the real instance, a plain new object is created and kept; since
    // demoActivity is static, getMain still returns the shared value.
    if(mAppApplication == null){
      mAppApplication = new DemoApplication();
    }
    return mAppApplication;
  }

  public static Activity getCurrentActivity(){
    return MyActivityManager.getInstance().getCurrentActivity();
  }
  public FuctionActivity getMain() {
    return demoActivity;
  }
  private List activitys = new LinkedList();
  public void addActivity(Activity activity) {
    // Adds the activity only if it is not already listed; an empty list takes it directly.
    if (activitys != null && activitys.size() > 0) {
      if (!activitys.contains(activity)) {
        activitys.add(activity);// 把当前Activity添加到列表
      }
    } else {
      activitys.add(activity);
    }
  }

  /**
   * 接收推送消息
   */
  public static class DemoHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
      // A what of 0 appends the String in obj and a newline while an activity is set, so obj must
      // be a String; other codes are ignored.
      switch (msg.what) {
        case 0:
          if (demoActivity != null) {
            payloadData.append((String) msg.obj);
            payloadData.append("\n");
          }
          break;

        case 1:
          break;

        default:
          break;
      }
    }
  }

}
