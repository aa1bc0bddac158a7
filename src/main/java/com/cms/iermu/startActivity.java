package com.cms.iermu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cms.iermu.baidu.push.AlarmActivity;

/**
 * The camera part's launcher: opens the screen the stored settings name and finishes.
 */
public class startActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startNextActivity(this, Settings.createFromSharedPreferences(getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE)));
		finish();
	}

	/**
	 * MAIN_VIEW the camera list, EVENT_VIEW the alarm screen with the caller's extras,
	 * LOGACCOUNT_VIEW (no account token yet) the setup wizard, which gets the token from the cloud.
	 */
	public static void startNextActivity(Context ctx, Settings settings) {
		Intent intent;
		switch (settings.getStartActivity()) {
		case MAIN_VIEW:
			intent = new Intent(ctx, myCamActivity.class);
			break;
		case EVENT_VIEW:
			intent = new Intent(ctx, AlarmActivity.class);
			if (ctx instanceof Activity && ((Activity) ctx).getIntent().getExtras() != null) {
				intent.putExtras(((Activity) ctx).getIntent().getExtras());
			}
			break;
		default:
			intent = new Intent(ctx, SetupDevActivity.class);
			intent.putExtra("code", "pcs");
			break;
		}
		ctx.startActivity(intent);
	}
}
