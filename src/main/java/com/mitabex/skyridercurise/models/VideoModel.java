/*
 * init fixes the size and rate. startRecorder opens a new file and writes a placeholder header.
 * Each addFrame appends a JPEG chunk and keeps its 16-byte index entry in memory. stopRecorder
 * appends the idx1 chunk, rewrites the header with the final counts and passes the file to
 * ScanFilesHelper. Every method is synchronized, so frames handed over from the view's decoding
 * thread cannot interleave with start or stop.
 */
package com.mitabex.skyridercurise.models;

import android.app.Fragment;
import android.graphics.Bitmap;

import com.mitabex.skyridercurise.libs.MjpegView;
import com.mitabex.skyridercurise.tools.ScanFilesHelper;
import com.mitabex.skyridercurise.tools.TimeFormater;
import com.mitabex.skyridercurise.utils.AppUtils;
import com.mitabex.skyridercurise.utils.Dbug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Records the frames it is handed as Motion JPEG in an AVI file, VID_time.avi in the record
 * folder. The header and the index are written when the recording stops.
 */
public class VideoModel {
    private static final String TAG = "VideoModel";
    /**
     * 224 = RIFF header 12 + hdrl LIST header 12 + avih 64 + strl LIST header 12 + strh 64 + strf
     * 48 + movi LIST header 12.
     */
    private static final int HEADER_SIZE = 224;
    private final Fragment fragment;
    private int width;
    private int height;
    private int fps = 20;
    private RandomAccessFile file;
    private String path;
    private ByteArrayOutputStream index;
    private int frames;
    private long moviSize;

    public VideoModel(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * @param type the video type; the model knows one, 0, Motion JPEG
     */
    public synchronized void init(int width, int height, int fps, int type) {
        // type is not used, and every recording is Motion JPEG.
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    public synchronized boolean isRecording() {
        return file != null;
    }

    public synchronized void startRecorder() {
        // Nothing happens while already recording or while the fragment is detached.
        if (file != null || fragment.getActivity() == null) return;
        String dir = AppUtils.getAppStoragePath(fragment.getActivity(), "record", true);
        if (dir == null) return;
        index = new ByteArrayOutputStream();
        frames = 0;
        // Starts at 4 because the movi LIST size counts its "movi" type word.
        moviSize = 4;
        path = dir + File.separator + "VID_" + TimeFormater.formatYMD_HMS(System.currentTimeMillis()) + ".avi";
        try {
            file = new RandomAccessFile(path, "rw");
            // Truncates any existing file with the same name before the header is written.
            file.setLength(0);
            file.write(header());
        } catch (IOException e) {
            Dbug.e(TAG, "startRecorder failed: " + e);
            // Leaving file null keeps isRecording false, so addFrame and stopRecorder do nothing.
            file = null;
        }
    }

    /**
     * Adds one frame, at the recording's size, turned when turn is set.
     */
    public synchronized void addFrame(Bitmap frame, boolean turn) {
        if (file == null) return;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        MjpegView.turned(frame, width, height, turn).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        int size = jpeg.size();
        // An odd size is padded by one byte, so 1001 becomes 1002 and the chunk becomes 1010. The
        // size field keeps the unpadded 1001.
        int padded = size + (size & 1);
        // A newly allocated buffer is zero-filled, so the pad byte is 0.
        ByteBuffer chunk = le(8 + padded);
        chunk.put(ascii("00dc")).putInt(size).put(jpeg.toByteArray());
        ByteBuffer entry = le(16);
        // The entry holds the chunk id, the key-frame flag 0x10, the offset and the size. The
        // offset is moviSize before this chunk is added, counted from the "movi" word, so the
        // first frame's offset is 4.
        entry.put(ascii("00dc")).putInt(0x10).putInt((int) moviSize).putInt(size);
        try {
            file.write(chunk.array());
        } catch (IOException e) {
            Dbug.e(TAG, "addFrame failed: " + e);
            return;
        }
        // The entry is kept only after the chunk is written, so the index never lists a chunk that
        // is missing.
        index.write(entry.array(), 0, 16);
        moviSize += chunk.capacity();
        frames++;
    }

    public synchronized void stopRecorder() {
        if (file == null) return;
        try {
            ByteBuffer idx = le(8);
            idx.put(ascii("idx1")).putInt(index.size());
            file.write(idx.array());
            file.write(index.toByteArray());
            // Seeks back to overwrite the placeholder now that frames and moviSize are final.
            file.seek(0);
            file.write(header());
            file.close();
        } catch (IOException e) {
            Dbug.e(TAG, "stopRecorder failed: " + e);
        }
        // Cleared even after a failure, so isRecording turns false and a new recording can start.
        file = null;
        if (fragment.getActivity() != null) {
            ScanFilesHelper scanFilesHelper = new ScanFilesHelper(fragment.getActivity());
            scanFilesHelper.scanFile(path);
            scanFilesHelper.release();
        }
    }

    /**
     * RIFF AVI header up to the movi list's type, for the frames written so far.
     */
    private byte[] header() {
        // The uncompressed 24-bit size serves as the upper bound, for example 1280×720×3 =
        // 2,764,800.
        int maxFrameBytes = width * height * 3;
        ByteBuffer b = le(HEADER_SIZE);
        // The RIFF size leaves out its own 8-byte header, avoids counting "movi" twice and adds
        // idx1's header and 16 bytes per frame. Example: one 1000-byte JPEG gives 216 + 1008 + 8 +
        // 16 = 1248, and the file is 1256 bytes.
        b.put(ascii("RIFF")).putInt((int) (HEADER_SIZE - 8 + moviSize - 4 + 8 + frames * 16L)).put(ascii("AVI "));
        b.put(ascii("LIST")).putInt(192).put(ascii("hdrl"));
        // Microseconds per frame come first, 50000 at 20 fps, and 56 is the byte count of the 14
        // ints that follow.
        b.put(ascii("avih")).putInt(56).putInt(1000000 / fps).putInt(maxFrameBytes * fps).putInt(0)
                .putInt(0x10).putInt(frames).putInt(0).putInt(1).putInt(maxFrameBytes)
                .putInt(width).putInt(height).putInt(0).putInt(0).putInt(0).putInt(0);
        b.put(ascii("LIST")).putInt(116).put(ascii("strl"));
        b.put(ascii("strh")).putInt(56).put(ascii("vids")).put(ascii("MJPG")).putInt(0).putInt(0)
                .putInt(0).putInt(1).putInt(fps).putInt(0).putInt(frames).putInt(maxFrameBytes)
                .putInt(-1).putInt(0).putShort((short) 0).putShort((short) 0)
                .putShort((short) width).putShort((short) height);
        b.put(ascii("strf")).putInt(40).putInt(40).putInt(width).putInt(height).putShort((short) 1)
                .putShort((short) 24).put(ascii("MJPG")).putInt(maxFrameBytes).putInt(0).putInt(0)
                .putInt(0).putInt(0);
        // The movi LIST size is moviSize: "movi" plus every chunk written.
        b.put(ascii("LIST")).putInt((int) moviSize).put(ascii("movi"));
        return b.array();
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] ascii(String fourcc) {
        return fourcc.getBytes(StandardCharsets.US_ASCII);
    }
}
