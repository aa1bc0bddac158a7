/*
 * Tests the live play screen against a local cloud server. Each test sets the camera's share and
 * status, starts PlayActivity with the share id and the owner's uk, and waits for the loading
 * dialog to close. It then checks the toast, whether the screen finishes, and what the video view
 * holds.
 */
package com.baidu.lightapp.plugin.videoplayer.demoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.glview.GL2RenderJNIView;
import com.cylelor.hao.yasm.FuctionActivity;
import com.cylelor.hao.yasm.R;
import com.getui.push.DemoApplicationTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;
import standin.IermuCloud;
import standin.PcsCloud;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    private PcsCloud.Account owner;
    private PcsCloud.Device camera;

    /**
     * Resets the cloud before adding the owner and one shared camera, so changes a test makes to
     * the camera do not carry over to the next test.
     */
    @Before
    public void setUp() throws Exception {
        CloudServer.start();
        PcsCloud.reset();
        owner = PcsCloud.addAccount("owner");
        camera = PcsCloud.addDevice(owner, "137892523611", "门口");
        camera.share = "1";
        camera.shareid = "8f2a7c";
    }

    /** Starts the screen with the share id and uk as the app would, and waits until the cloud's reply is handled. */
    private PlayActivity play() throws Exception {
        return play(new Intent().putExtra("username", camera.shareid).putExtra("passwd", owner.uk));
    }

    private PlayActivity play(Intent intent) throws Exception {
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Polls up to 200 times at 50 ms, about 10 s, idling the main looper each round so the
        // posted reply gets handled. The assert below fails the test if the dialog is still
        // showing after that.
        for (int i = 0; i < 200 && loading.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(loading.isShowing());
        return activity;
    }

    @Test
    public void sharedOnlineCameraPlaysItsLiveUrl() throws Exception {
        camera.status = 5;
        PlayActivity activity = play();
        assertFalse(activity.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        // The video container's first child must be the GL view, and the debug view must show the
        // play line with the camera's stream id.
        assertTrue(((LinearLayout) activity.findViewById(R.id.videodisplay)).getChildAt(0) instanceof GL2RenderJNIView);
        assertEquals("play rtmp://qd.bms.baidu.com:1935/live/" + camera.streamId + "\n",
                ((TextView) activity.findViewById(R.id.debugView)).getText().toString());
    }

    // the page opens the live view with the share id and uk
    @Test
    public void pageOpensTheLiveView() throws Exception {
        camera.status = 5;
        FuctionActivity page = Robolectric.buildActivity(FuctionActivity.class).setup().get();
        // The page's play call only starts PlayActivity, so the started intent is read back and
        // passed to play(intent) to run the screen.
        DemoApplicationTest.jobs(page).play(camera.shareid, owner.uk);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(play(intent).isFinishing());
    }

    @Test
    public void closedOfflineAndBrokenCamerasShowTheirMessageAndFinish() throws Exception {
        // Each row holds share, status and the expected toast, and each row builds a new screen.
        String[][] cases = {{"0", "0", "摄像头已关闭分享! "}, {"1", "0", "摄像头离线,请稍后再试! "}, {"1", "3", "摄像头故障! "}};
        for (String[] c : cases) {
            camera.share = c[0];
            camera.status = Integer.parseInt(c[1]);
            PlayActivity activity = play();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }

        // a reply that is no JSON (a busy page) is a fault too
        CloudServer.route("api.iermu.com", "/v2/pcs/device", r -> CloudServer.Response.json(200, "<html>busy</html>"));
        try {
            // Clears toasts first, because the last table row left this same message and would let
            // the check pass without this run.
            ShadowToast.reset();
            assertTrue(play().isFinishing());
            assertEquals("摄像头故障! ", ShadowToast.getTextOfLatestToast());
        } finally {
            // Registers the cloud's routes again so the HTML reply does not reach later tests.
            IermuCloud.register();
        }
    }
}
