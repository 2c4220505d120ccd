/*
 * A Robolectric base class that, before each test, grants storage permissions, mounts external
 * storage, resets the tap guard, opens a loopback socket for the drone and starts MainActivity to
 * resumed. After each test it tears the activity down and closes the socket. Helpers drive the UI,
 * with the main looper idled by hand, and play the drone: they send numbers and JPEG frames to
 * port 8080 and read back the control packets that StreamClient sends to whichever port spoke
 * last.
 */
package com.mitabex.skyridercurise;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.mitabex.skyridercurise.fragment.DeviceBLFragment;
import com.mitabex.skyridercurise.libs.HorizontalListView;
import com.mitabex.skyridercurise.libs.MjpegView;
import com.mitabex.skyridercurise.tools.BufChangeHex;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;

/**
 * Starts the app as its host does (permissions granted, storage mounted with 2 GiB free) and
 * plays the drone's side of the link on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land")
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected DatagramSocket drone;

    @Before
    public void startApp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1 << 19 blocks of 4 KiB are 2 GiB free.
        setFreeBlocks(1 << 19);
        // With ms 0 the call can never report a repeat, but it stamps the current time, so later
        // taps are measured from here.
        BufChangeHex.isFastDoubleClick(0); // the tap guard's last tap may come from an earlier test
        drone = new DatagramSocket();
        // Every receive fails with SocketTimeoutException after 2 s instead of hanging the test.
        drone.setSoTimeout(2000);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopApp() {
        controller.pause().stop().destroy();
        drone.close();
    }

    /**
     * Free space of external storage in 4 KiB blocks.
     */
    protected static void setFreeBlocks(int blocks) {
        // 1 << 20 blocks total (4 GiB), with the free and available counts both set to blocks.
        // E.g. 50 * 256 gives 50 MiB free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, blocks, blocks);
    }

    protected void idle() {
        // Runs the main-looper tasks that are due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleFor(long millis) {
        // Moves the main looper's clock forward, which also advances SystemClock, and runs the
        // tasks that fall due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected DeviceBLFragment openLiveView() {
        activity.findViewById(R.id.main_start_btn).performClick();
        idle();
        // Idling first lets the fragment transaction from the start button commit before the
        // container is read.
        return (DeviceBLFragment) activity.getFragmentManager().findFragmentById(R.id.main_container);
    }

    protected void tapTab(int titleRes) {
        HorizontalListView tabs = activity.findViewById(R.id.bar_device_top_list_view);
        String title = activity.getString(titleRes);
        // Only tabs that currently have a child view are searched, comparing the adapter's title
        // string with the resource text.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (title.equals(tabs.getAdapter().getItem(i))) {
                tabs.performItemClick(tabs.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    protected void droneSend(byte[] data) throws Exception {
        drone.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 8080));
    }

    protected void droneSendNumber(int number) throws Exception {
        // Four big-endian bytes, the form StreamClient reads as a number.
        droneSend(java.nio.ByteBuffer.allocate(4).putInt(number).array());
    }

    protected static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG data begins with FF D8, so StreamClient routes it to onVideo.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Sends a frame and waits until the live view shows it.
     */
    protected MjpegView streamFrame(byte[] frame) throws Exception {
        MjpegView view = activity.findViewById(R.id.device_video_view);
        int before = view.getContrastCompressWidth();
        droneSend(frame);
        // Polls up to 200 times at 10 ms (about 2 s). It waits until the view is visible with a
        // non-zero width and that width has changed, unless the width was 0 before. After 200
        // rounds it returns without failing.
        for (int i = 0; i < 200 && (view.getVisibility() != View.VISIBLE || view.getContrastCompressWidth() == 0 || view.getContrastCompressWidth() == before && before != 0); i++) {
            Thread.sleep(10);
            idle();
        }
        return view;
    }

    /**
     * The next control packet that reaches the drone.
     */
    protected byte[] nextPacket() throws Exception {
        // 64 bytes is more than the 8-byte control packet, and only the received length is copied
        // out.
        DatagramPacket packet = new DatagramPacket(new byte[64], 64);
        drone.receive(packet);
        return java.util.Arrays.copyOf(packet.getData(), packet.getLength());
    }
}
