/*
 * Builds the whole screen in code from the launching intent's extras, as a title and a single
 * padded text view with no layout resource.
 */
package com.cms.iermu.baidu.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cms.iermu.cmsUtils;

/**
 * Shows one alarm: the camera's name as title, then device id, channel, event, alarm time and
 * the recording.
 */
public class AlarmActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		setTitle(i.getStringExtra("dvrname"));
		TextView tvAlarm = new TextView(this);
		tvAlarm.setPadding(20, 20, 20, 20);
		tvAlarm.setTextSize(18);
		// Each label is a string resource looked up by name. An extra that is missing prints as
		// "null", because string concatenation renders a null reference that way. A label name
		// that is missing gives id 0, which getString rejects with Resources.NotFoundException.
		tvAlarm.setText(getString(cmsUtils.getRes(this, "alarm_dev_id", "string")) + i.getStringExtra("natid") + "\n"
				+ getString(cmsUtils.getRes(this, "alarm_ch", "string")) + i.getStringExtra("chname") + " (" + i.getStringExtra("recchan") + ")\n"
				+ getString(cmsUtils.getRes(this, "alarm_type", "string")) + i.getStringExtra("type") + " " + i.getStringExtra("value") + "\n"
				+ getString(cmsUtils.getRes(this, "alarm_time", "string")) + i.getStringExtra("alarmtime") + "\n"
				+ getString(cmsUtils.getRes(this, "alarm_rec", "string")) + i.getStringExtra("recdatetime") + " (" + i.getStringExtra("recflag") + ")");
		setContentView(tvAlarm);
	}
}
