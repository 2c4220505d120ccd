/*
 * Drives photo, recording and media-library flows through the tab bar with frames sent from the
 * fake drone, then checks the files that appear in the app's record folder. Each capture tap is
 * preceded by 1100 ms of looper time. A photo is written from the frame after the tap, and a
 * recording gets its own size from the frames when no resolution number was sent.
 */
package com.mitabex.skyridercurise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaActionSound;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mitabex.skyridercurise.activity.BrowseFileActivity;
import com.mitabex.skyridercurise.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class CaptureTest extends AppTestBase {
    private File recordDir() {
        return new File(AppUtils.getAppStoragePath(activity, "record", true));
    }

    private File[] saved(String suffix) {
        // Lists only files whose names end in the suffix. Earlier captures in the same folder
        // would also be counted.
        return recordDir().listFiles((dir, name) -> name.endsWith(suffix));
    }

    private void tapCaptureTab(int titleRes) {
        // Moving the clock 1100 ms keeps BufChangeHex from taking this tap as a repeat of the
        // previous one.
        idleFor(1100);
        tapTab(titleRes);
    }

    @Test
    public void photoIsSavedFromTheNextFrameAtTheFakeResolution() throws Exception {
        openLiveView();
        // 480 maps to fake resolution 1 (640x480), so a 320x240 frame is saved at 640x480.
        droneSendNumber(480);
        streamFrame(jpeg(320, 240, Color.RED));
        ShadowMediaActionSound.reset();
        tapCaptureTab(R.string.tab_take_photo);
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        // Nothing is written at tap time; the photo waits for the next frame.
        assertEquals(0, saved(".jpg").length);
        streamFrame(jpeg(320, 240, Color.BLUE));
        File[] photos = saved(".jpg");
        assertEquals(1, photos.length);
        // The name pattern matches JPG_ plus the yyyyMMdd_HHmmss text from TimeFormater.
        assertTrue(photos[0].getName().matches("JPG_\\d{8}_\\d{6}\\.jpg"));
        byte[] jpeg = Files.readAllBytes(photos[0].toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(640, photo.getWidth());
        assertEquals(480, photo.getHeight());
    }

    @Test
    public void photoIsRefusedWithLowSpaceAndWithoutStream() throws Exception {
        openLiveView();
        // No frame has arrived yet, so the tap must show the connect tip.
        tapCaptureTab(R.string.tab_take_photo);
        assertEquals(activity.getString(R.string.connect_device_tip), ShadowToast.getTextOfLatestToast());
        streamFrame(jpeg(320, 240, Color.RED));
        // 50 * 256 blocks of 4 KiB are 50 MiB free, which the test expects to be refused.
        setFreeBlocks(50 * 256);
        tapCaptureTab(R.string.tab_take_photo);
        assertEquals(activity.getString(R.string.phone_space_inefficient), ShadowToast.getTextOfLatestToast());
        // A frame after the refused tap proves that no capture was left pending.
        streamFrame(jpeg(320, 240, Color.BLUE));
        assertEquals(0, saved(".jpg").length);
    }

    @Test
    public void recordingLeavesAWellFormedAvi() throws Exception {
        openLiveView();
        // No resolution number is sent, so type 0 keeps the frame's own 320x240.
        streamFrame(jpeg(320, 240, Color.RED));
        tapCaptureTab(R.string.tab_record_video);
        for (int i = 0; i < 5; i++) {
            // 60 ms of looper time between frames, so each of the five frames is a separate
            // recorded frame.
            idleFor(60);
            streamFrame(jpeg(320, 240, i % 2 == 0 ? Color.BLUE : Color.GREEN));
        }
        tapCaptureTab(R.string.tab_record_video);
        File[] videos = saved(".avi");
        assertEquals(1, videos.length);
        ByteBuffer avi = ByteBuffer.wrap(Files.readAllBytes(videos[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // By the RIFF rule, the size at offset 4 covers the whole file except its first 8 bytes.
        assertEquals(avi.capacity() - 8, avi.getInt(4));
        int frames = avi.getInt(48);
        assertEquals(5, frames);
        assertEquals(320, avi.getInt(64));
        assertEquals(240, avi.getInt(68));
        // The test reads the movi size at 216, takes 220 as the base for index offsets, and
        // expects idx1 right after movi.
        int moviSize = avi.getInt(216);
        int idx = 220 + moviSize;
        assertArrayEquals("idx1".getBytes(), new byte[]{avi.get(idx), avi.get(idx + 1), avi.get(idx + 2), avi.get(idx + 3)});
        // Each idx1 entry is 16 bytes; offset and size sit at bytes 8 and 12 of an entry.
        assertEquals(frames * 16, avi.getInt(idx + 4));
        for (int i = 0; i < frames; i++) {
            int offset = 220 + avi.getInt(idx + 8 + i * 16 + 8);
            int size = avi.getInt(idx + 8 + i * 16 + 12);
            // The + 8 skips the chunk's id and size before the JPEG data.
            Bitmap frame = BitmapFactory.decodeByteArray(avi.array(), offset + 8, size);
            assertEquals(320, frame.getWidth());
        }
    }

    @Test
    public void mediaTabListsTheSavedFilesNewestFirst() throws Exception {
        File older = new File(recordDir(), "JPG_20260101_000000.jpg");
        File newer = new File(recordDir(), "VID_20260102_000000.avi");
        Files.write(older.toPath(), new byte[]{1});
        Files.write(newer.toPath(), new byte[]{1});
        // The modification times, 1 000 000 and 2 000 000 ms, set the order. The file names play
        // no part in it.
        older.setLastModified(1_000_000L);
        newer.setLastModified(2_000_000L);
        openLiveView();
        tapTab(R.string.tab_media_library);
        idleFor(300);
        // The media tab starts BrowseFileActivity for a result. Its intent is rebuilt here because
        // Robolectric does not launch it.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        BrowseFileActivity browser = Robolectric.buildActivity(BrowseFileActivity.class, intent).setup().get();
        // The list is taken as the first child of the content view.
        ListView files = (ListView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, files.getCount());
        assertEquals(newer.getName(), files.getItemAtPosition(0));
    }
}
