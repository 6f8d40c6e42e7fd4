package com.welletor.android.timeshutter.model.encoder;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Writes the input JPEGs as a looping GIF89a, each frame scaled to width x height and reduced to
 * its own 256 colour table by ColorQuantizer.
 */
public final class GifExporter implements Exporter {
    private static final String TAG = GifExporter.class.getSimpleName();
    /** ColorQuantizer learns from every 10th pixel. */
    private static final int SAMPLING_FACTOR = 10;
    /** Colour table, descriptors and control extension of one frame. */
    private static final int FRAME_OVERHEAD = 768 + 10 + 8;

    private final List<String> inputs;
    private final String destPath;
    private final int width;
    private final int height;
    private final int fps;
    private volatile boolean cancelled;
    private ProgressListener listener;

    public GifExporter(List<String> inputs, String destPath, int width, int height, int fps) {
        this.inputs = inputs;
        this.destPath = destPath;
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    /**
     * Counts about one byte per pixel for the coded photo data.
     */
    @Override
    public long estimateSize() {
        // 100 frames of 512 x 512 give 32 + 100 x (786 + 262,144) = 26,293,032 bytes.
        return 32 + (long) inputs.size() * (FRAME_OVERHEAD + width * height);
    }

    /**
     * The file is deleted when the export fails or is cancelled.
     */
    @Override
    public boolean export() {
        boolean result = false;
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(destPath));
            // GIF delays are whole hundredths of a second. At 15 fps, 6.67 rounds to 7, so
            // playback runs at about 14.3 fps.
            EncoderSettings settings = new EncoderSettings(width, height, Math.round(100f / fps));
            writeHeader(out, settings);
            int[] argb = new int[width * height];
            int count = inputs.size();
            // Cancel is checked before each frame. The trailer is still written, and the file is
            // then deleted because result stays false.
            for (int i = 0; i < count && !cancelled; i++) {
                Bitmap bitmap = BaseEncoder.decodeScaled(inputs.get(i), width, height);
                bitmap.getPixels(argb, 0, width, 0, 0, width, height);
                bitmap.recycle();
                for (int p = 0, k = 0; p < argb.length; p++) {
                    // Casting to byte keeps the low 8 bits of each channel, and alpha is dropped.
                    settings.pixels[k++] = (byte) (argb[p] >> 16);
                    settings.pixels[k++] = (byte) (argb[p] >> 8);
                    settings.pixels[k++] = (byte) argb[p];
                }
                quantize(settings);
                writeFrame(out, settings);
                if (listener != null) listener.onProgress((float) (i + 1) / count);
            }
            // GIF trailer.
            out.write(0x3b);
            result = !cancelled;
        } catch (IOException e) {
            Log.e(TAG, "export to " + destPath + " failed", e);
        } finally {
            try {
                // Data still buffered is lost if close fails, so that counts as a failed export.
                if (out != null) out.close();
            } catch (IOException e) {
                result = false;
            }
            if (!result) new File(destPath).delete();
        }
        return result;
    }

    /**
     * Builds the frame's colour table and maps every pixel to its nearest colour number.
     */
    static void quantize(EncoderSettings settings) {
        byte[] pixels = settings.pixels;
        ColorQuantizer quantizer = new ColorQuantizer(settings, pixels, pixels.length, SAMPLING_FACTOR);
        quantizer.learn();
        quantizer.finalizeNetwork();
        quantizer.buildNetIndex();
        settings.colorTab = quantizer.getColorMap();
        for (int i = 0, k = 0; i < settings.indexedPixels.length; i++, k += 3) {
            settings.indexedPixels[i] = (byte) quantizer.findNearest(
                    pixels[k] & 0xff, pixels[k + 1] & 0xff, pixels[k + 2] & 0xff);
        }
    }

    /**
     * Signature, logical screen (no global colour table) and the NETSCAPE2.0 loop extension.
     */
    static void writeHeader(OutputStream out, EncoderSettings settings) throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(out, settings.width);
        writeShort(out, settings.height);
        out.write(0x70); // 8 bits of colour resolution, no global table
        out.write(0);    // background colour
        out.write(0);    // pixel aspect ratio
        // Application extension: introducer, label, 11-byte identifier block, then a 3-byte
        // sub-block with id 1, the loop count and a terminator.
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(3);
        out.write(1);
        writeShort(out, settings.repeat);
        out.write(0);
    }

    /**
     * Graphic control extension with the delay, the image descriptor with a 256 entry local colour
     * table, then the LZW-coded colour numbers.
     */
    static void writeFrame(OutputStream out, EncoderSettings settings) throws IOException {
        // Graphic control extension: introducer, label, block size 4.
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        out.write(0x04); // leave the frame in place, no transparency
        writeShort(out, settings.delay);
        out.write(0);    // transparent colour (unused)
        // Ends the control extension. An image descriptor at 0,0 follows.
        out.write(0);
        out.write(0x2c);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, settings.width);
        writeShort(out, settings.height);
        out.write(0x87); // local colour table of 2^(7+1) entries
        out.write(settings.colorTab);
        writeLzw(out, settings.indexedPixels);
    }

    /**
     * GIF numbers are little-endian: 512 is written as 0x00, 0x02.
     */
    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    /**
     * GIF LZW with 8-bit symbols: codes start at 9 bits and grow to 12; when the table is full a
     * clear code starts it again. Strings are found through a hash of (prefix code, next byte).
     */
    static void writeLzw(OutputStream out, byte[] data) throws IOException {
        final int clearCode = 256;
        final int endCode = 257;
        final int maxCode = 4096;
        final int hashSize = 8192;
        int[] hashKeys = new int[hashSize];
        int[] hashCodes = new int[hashSize];
        Arrays.fill(hashKeys, -1);
        BitWriter writer = new BitWriter(out);
        int codeSize = 9;
        int nextCode = endCode + 1;

        // LZW minimum code size: 8-bit colour numbers.
        out.write(8);
        writer.write(clearCode, codeSize);
        // data must hold at least one byte.
        int prefix = data[0] & 0xff;
        for (int i = 1; i < data.length; i++) {
            int c = data[i] & 0xff;
            // Prefix codes stay below 4096, so a key fits in 20 bits and is never -1, which marks
            // an empty slot.
            int key = (prefix << 8) | c;
            // Multiplicative hash: the top 13 bits of the 32-bit product give a slot in 0..8191.
            int h = (key * 0x9e3779b1) >>> 19;
            while (hashKeys[h] != -1 && hashKeys[h] != key) h = (h + 1) & (hashSize - 1);
            if (hashKeys[h] == key) {
                prefix = hashCodes[h];
                continue;
            }
            writer.write(prefix, codeSize);
            // The decoder adds its entry for a code only once it has read the next one, so it
            // widens its codes one code later than this table grows.
            if (nextCode == (1 << codeSize) && codeSize < 12) codeSize++;
            // Once 4096 codes exist, nothing is added. A clear code at the current width resets
            // both sides to 9-bit codes.
            if (nextCode < maxCode) {
                hashKeys[h] = key;
                hashCodes[h] = nextCode++;
            } else {
                writer.write(clearCode, codeSize);
                Arrays.fill(hashKeys, -1);
                codeSize = 9;
                nextCode = endCode + 1;
            }
            // The byte that broke the match starts the next string.
            prefix = c;
        }
        writer.write(prefix, codeSize);
        // The same widening as in the loop, so the end code has the width the decoder expects.
        if (nextCode == (1 << codeSize) && codeSize < 12) codeSize++;
        writer.write(endCode, codeSize);
        writer.flush();
        // A zero-length sub-block ends the image data.
        out.write(0);
    }

    /**
     * Packs codes least significant bit first into data sub-blocks of up to 255 bytes.
     */
    private static final class BitWriter {
        private final OutputStream out;
        private final byte[] block = new byte[255];
        private int blockLength;
        private int bits;
        private int bitCount;

        BitWriter(OutputStream out) {
            this.out = out;
        }

        void write(int code, int size) throws IOException {
            // At most 7 pending bits plus a 12-bit code, so the int never overflows.
            bits |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                addByte(bits & 0xff);
                bits >>>= 8;
                bitCount -= 8;
            }
        }

        void flush() throws IOException {
            // The last partial byte is padded with zero high bits.
            if (bitCount > 0) addByte(bits & 0xff);
            bits = 0;
            bitCount = 0;
            if (blockLength > 0) {
                out.write(blockLength);
                out.write(block, 0, blockLength);
                blockLength = 0;
            }
        }

        private void addByte(int b) throws IOException {
            block[blockLength++] = (byte) b;
            // A full 255-byte block goes out at once, led by its length.
            if (blockLength == block.length) {
                out.write(blockLength);
                out.write(block, 0, blockLength);
                blockLength = 0;
            }
        }
    }
}
