package com.baidu.lightapp.plugin.videoplayer.demoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayActivityTest {
    @Before
    public void setUp() throws Exception {
        CloudServer.start();
    }

    /** Starts the screen as the app would and waits until the liveplay reply is handled. */
    private PlayActivity play(String shareid, String uk) throws Exception {
        Intent intent = new Intent().putExtra("username", shareid).putExtra("passwd", uk);
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 200 && loading.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void closedShareShowsItsMessageAndFinishes() throws Exception {
        PlayActivity activity = play("nosuchshare", "1");
        assertEquals("摄像头已关闭分享! ", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
