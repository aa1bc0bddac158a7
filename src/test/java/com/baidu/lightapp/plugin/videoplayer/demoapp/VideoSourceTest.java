/*
 * Tests the video source lookups: the scan of a folder tree for local files and the rtmp list read
 * from a text file.
 */
package com.baidu.lightapp.plugin.videoplayer.demoapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoSourceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void localSourcesByExtensionSkippingHiddenFolders() throws Exception {
        File root = tmp.getRoot();
        // Hidden folders at any depth and a non-video file sit beside the expected files, and
        // b.MKV checks that the extension match ignores case.
        for (String name : new String[]{"a.mp4", "b.MKV", "notes.txt", "movies/c.m3u8", "movies/deep/d.flv",
                ".thumbs/e.mp4", "movies/.cache/f.avi"}) {
            File f = new File(root, name);
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        String[] found = VideoSource.getLocalSources(root);
        // Sorted before comparing, since the test does not rely on the scan's order.
        Arrays.sort(found);
        String r = root.getPath();
        assertArrayEquals(new String[]{r + "/a.mp4", r + "/b.MKV", r + "/movies/c.m3u8", r + "/movies/deep/d.flv"},
                found);
        // A folder that does not exist gives null, not an empty array.
        assertNull(VideoSource.getLocalSources(new File(r, "none")));
        assertArrayEquals(new String[]{"Local Video", "m3u8 Video", "rtmp live"}, VideoSource.sourceType());
    }

    @Test
    public void rtmpSourcesAreTheLinesOfAGbkFile() throws Exception {
        File list = tmp.newFile("rtmp.txt");
        // The file is written in GBK, so the Chinese line only comes back intact if the file is
        // decoded as GBK.
        Files.write(list.toPath(), "rtmp://live.example/app/直播一\nrtmp://live.example/app/2\n".getBytes("GBK"));
        assertArrayEquals(new String[]{"rtmp://live.example/app/直播一", "rtmp://live.example/app/2"},
                VideoSource.getRtmpSources(list));
        assertNull(VideoSource.getRtmpSources(new File(tmp.getRoot(), "none.txt")));
    }
}
