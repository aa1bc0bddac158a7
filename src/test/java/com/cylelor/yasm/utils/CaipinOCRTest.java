package com.cylelor.yasm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cylelor.hao.yasm.FuctionActivity;
import com.getui.push.DemoApplicationTest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CaipinOCRTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File photo() throws Exception {
        CloudServer.start();
        File photo = tmp.newFile("dish.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    @Test
    public void dishDetectThroughTheAipSdk() throws Exception {
        String answer = CaipinOCR.dishDetect(photo().getPath());
        assertTrue(answer, answer.contains("\n  \"result\""));
        JSONObject result = new JSONObject(answer);
        assertEquals(1, result.getInt("result_num"));
        assertEquals("非菜", result.getJSONArray("result").getJSONObject(0).getString("name"));

        File text = tmp.newFile("menu.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        assertEquals(216201, new JSONObject(CaipinOCR.dishDetect(text.getPath())).getInt("error_code"));
        JSONObject missing = new JSONObject(CaipinOCR.dishDetect(new File(tmp.getRoot(), "none.jpg").getPath()));
        assertTrue(missing.toString(), missing.has("error_code"));
    }

    // the page's call: the cloud knows CaipinOCR's app from the start
    @Test
    public void pageGetsTheDishAnswer() throws Exception {
        FuctionActivity activity = Robolectric.buildActivity(FuctionActivity.class).setup().get();
        DemoApplicationTest.jobs(activity).dishDetect(photo().getPath(), "show");
        assertTrue(DemoApplicationTest.lastUrl(activity).contains("\\u0022name\\u0022: \\u0022非菜\\u0022"));
    }
}
