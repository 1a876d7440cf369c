/*
 * Checks that the photo saving helper copies a file into the public DCIM/Camera folder under the
 * given name. It reports success or failure to the Unity object and methods passed to Initialize,
 * and the tests read that report from the last log entry tagged Unity.
 */
package com.prisania.dpmycenter.utilities.photosaving;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import com.prisania.DPUnityPlayerActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DPMyCenterUtils_PhotoSavingHelperAndroidTest {
    private final DPMyCenterUtils_PhotoSavingHelperAndroid helper = new DPMyCenterUtils_PhotoSavingHelperAndroid();
    private File camera;

    @Before
    public void setUp() {
        // Tests start with the Unity activity created; the camera folder is where saved images
        // should land.
        Robolectric.buildActivity(DPUnityPlayerActivity.class).create();
        camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        helper.Initialize("Gallery", "OnSaved", "OnFailed");
    }

    private String lastUnityMessage() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Unity");
        // The newest entry is the report of the latest save.
        return items.get(items.size() - 1).msg;
    }

    @Test
    public void copiesIntoCameraFolderAndReportsSuccess() throws Exception {
        // 5000 bytes cycling through every byte value, so a truncated or reordered copy fails the
        // comparison.
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        File source = File.createTempFile("photo", ".png");
        Files.write(source.toPath(), data);

        helper.SaveImage(source.getPath(), "a.png");

        // The copy is byte-for-byte identical, and success is reported with no argument.
        assertArrayEquals(data, Files.readAllBytes(new File(camera, "a.png").toPath()));
        assertEquals("Gallery.OnSaved()", lastUnityMessage());
    }

    @Test
    public void unwritableDestinationOrMissingSourceReportsFailure() throws Exception {
        File source = File.createTempFile("photo", ".png");
        // A target name inside a folder that does not exist fails.
        helper.SaveImage(source.getPath(), "missing/b.png");

        assertEquals("Gallery.OnFailed()", lastUnityMessage());

        // A source that does not exist fails the same way.
        helper.SaveImage(new File(source.getParent(), "none.png").getPath(), "c.png");
        assertEquals("Gallery.OnFailed()", lastUnityMessage());
    }
}
