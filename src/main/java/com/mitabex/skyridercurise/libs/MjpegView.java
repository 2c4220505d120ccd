/*
 * drawBitmap decodes each incoming JPEG on the caller's thread, stores it as the latest frame and
 * asks for a redraw. onDraw stretches that frame over the whole view, turned when turnBitmap is
 * set. Each decoded frame also passes to record, which feeds the VideoModel given by setModel
 * while it reports recording. savePicture re-renders the current frame at a size picked by the
 * fake resolution number. release drops both the model and the frame.
 */
package com.mitabex.skyridercurise.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.mitabex.skyridercurise.models.VideoModel;
import com.mitabex.skyridercurise.tools.ScanFilesHelper;
import com.mitabex.skyridercurise.utils.Dbug;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the drone's JPEG frames, turned 180 degrees on request. It saves the frame shown as a
 * photo and hands frames to a recording VideoModel, at most fps a second.
 */
public class MjpegView extends View {
    private static final String TAG = "MjpegView";
    private static final Paint FRAME_PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();
    private volatile Bitmap bitmap;
    private volatile boolean turnBitmap = false;
    /**
     * Copied into turnBitmap only while no frame is held, which is at the first frame or after
     * setVisibility has cleared the frame.
     */
    private volatile boolean initTurnBitmap = false;
    private volatile int fakeResolution = 0;
    private volatile VideoModel model;
    private volatile int fps = 20;
    /**
     * False until the first frame of a recording; it then starts the frame pacing.
     */
    private volatile boolean setResolution = false;
    /**
     * Used only in record, which resets both at the first frame after setResolution is false. A
     * new recording therefore needs setSetResolution(false) to restart the pacing from its own
     * start time.
     */
    private long recordStartMillis;
    private int recordedFrames;

    public MjpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Decodes one frame and shows it; safe to call from any thread.
     */
    public void drawBitmap(byte[] data) {
        Bitmap frame = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Data that fails to decode is dropped and leaves the shown frame, the turn and the pacing
        // unchanged.
        if (frame == null) return;
        if (bitmap == null) {
            turnBitmap = initTurnBitmap;
        }
        bitmap = frame;
        record(frame);
        postInvalidate();
    }

    private void record(Bitmap frame) {
        // Reading the volatile field once means a concurrent setModel or release cannot change the
        // model between the check and addFrame.
        VideoModel current = model;
        if (current == null || !current.isRecording()) return;
        long now = System.currentTimeMillis();
        if (!setResolution) {
            setResolution = true;
            recordStartMillis = now;
            recordedFrames = 0;
        }
        // Example: with fps 20, 250 ms after the start the allowance is 250*20/1000 = 5. Frames
        // are taken while fewer than six have been recorded, extra frames that arrive faster are
        // skipped, and slower frames are all taken. The first frame passes as 0 <= 0.
        if (recordedFrames <= (now - recordStartMillis) * fps / 1000) {
            recordedFrames++;
            current.addFrame(frame, turnBitmap);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility != VISIBLE) {
            // Dropping the frame when hidden makes onDraw draw nothing. It also lets the next
            // first frame re-apply initTurnBitmap.
            bitmap = null;
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A local copy, because drawBitmap may replace the field from another thread while drawing
        // is under way.
        Bitmap frame = bitmap;
        if (frame == null) return;
        dst.set(0, 0, getWidth(), getHeight());
        if (turnBitmap) {
            // Rotating about the centre maps the view onto itself, so the stretched frame still
            // fills dst exactly.
            canvas.rotate(180, getWidth() / 2f, getHeight() / 2f);
        }
        canvas.drawBitmap(frame, null, dst, FRAME_PAINT);
    }

    public boolean getTurnBitmap() {
        return turnBitmap;
    }

    public void setTurnBitmap(boolean turnBitmap) {
        this.turnBitmap = turnBitmap;
        postInvalidate();
    }

    /**
     * The turn the view takes when it next starts showing frames.
     */
    public void setInitTurnBitmap(boolean initTurnBitmap) {
        this.initTurnBitmap = initTurnBitmap;
    }

    public void setFakeResolution(int fakeResolution) {
        this.fakeResolution = fakeResolution;
    }

    public int getContrastCompressWidth() {
        Bitmap frame = bitmap;
        // 0 while no frame is held, including after hiding or release.
        return frame == null ? 0 : frame.getWidth();
    }

    public int getContrastCompressHeight() {
        Bitmap frame = bitmap;
        return frame == null ? 0 : frame.getHeight();
    }

    public void setModel(VideoModel model) {
        this.model = model;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setSetResolution(boolean setResolution) {
        this.setResolution = setResolution;
    }

    /**
     * Writes the frame shown as a JPEG at the fake resolution's size and has it scanned.
     */
    public void savePicture(String path, ScanFilesHelper scanFilesHelper) {
        Bitmap frame = bitmap;
        if (frame == null) return;
        int width = frame.getWidth();
        int height = frame.getHeight();
        // Numbers 1, 3, 4, 5 and 6 pick a fixed size, and any other number, including the starting
        // 0, keeps the frame's own size. For example, 4 stretches a 640x480 frame to 1920x1080
        // without keeping its aspect ratio.
        switch (fakeResolution) {
            case 1:
                width = 640;
                height = 480;
                break;
            case 3:
            case 6:
                width = 1280;
                height = 720;
                break;
            case 4:
                width = 1920;
                height = 1080;
                break;
            case 5:
                width = 2048;
                height = 1080;
                break;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            turned(frame, width, height, turnBitmap).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Dbug.e(TAG, "savePicture failed: " + e);
            // Returning here means a failed write is never passed to scanFilesHelper.
            return;
        }
        if (scanFilesHelper != null) scanFilesHelper.scanFile(path);
    }

    /**
     * The frame at width x height, turned 180 degrees when turn is set.
     */
    public static Bitmap turned(Bitmap frame, int width, int height, boolean turn) {
        // When no change is needed, the same bitmap object is returned, not a copy.
        if (!turn && frame.getWidth() == width && frame.getHeight() == height) return frame;
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        if (turn) canvas.rotate(180, width / 2f, height / 2f);
        // Drawing into the destination Rect scales the frame to exactly width by height.
        canvas.drawBitmap(frame, null, new Rect(0, 0, width, height), FRAME_PAINT);
        return out;
    }

    public void release() {
        model = null;
        bitmap = null;
    }
}
