/*
 * Converts between ARGB pixel arrays and PNG bytes in memory. Writing lays out every row
 * unfiltered as RGBA, deflates it all into one IDAT chunk and frames it with IHDR and IEND.
 * Reading walks the chunks to IEND, checks the header, joins all IDAT data, inflates it to the
 * exact expected size and undoes each row's filter using the previous decoded row, packing the
 * bytes back into ARGB ints held by PNGData.
 */
package com.valnevel.graphics.png;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Lossless PNG reading and writing of ARGB pixels. Alpha is kept apart from the colour (never
 * premultiplied), so the colour bits of fully transparent pixels survive a write and a read.
 */
public class PNGManager {

    /**
     * Standard eight-byte PNG signature, written first and compared byte for byte on reading.
     */
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    public static class PNGData {
        private final int width;
        private final int height;
        private final int[] pixels;

        PNGData(int width, int height, int[] pixels) {
            this.width = width;
            this.height = height;
            this.pixels = pixels;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /** ARGB, row by row. */
        public int[] getPixels() {
            return pixels;
        }
    }

    /**
     * Writes an 8-bit RGBA PNG, every row with filter type 0.
     */
    public static byte[] writePNGToMemory(int width, int height, int[] argb) throws IOException {
        // Each row is one filter byte plus four bytes per pixel; width 3 and height 2 give 2 * (1
        // + 12) = 26 bytes.
        byte[] raw = new byte[height * (1 + width * 4)];
        int o = 0;
        for (int y = 0; y < height; y++) {
            // Filter type 0 stores bytes as they are, so the reader needs no prediction for these
            // rows.
            raw[o++] = 0;
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                // The ARGB int is split into the R, G, B, A byte order of RGBA PNG; the byte cast
                // keeps the low eight bits of each shift.
                raw[o++] = (byte) (c >> 16);
                raw[o++] = (byte) (c >> 8);
                raw[o++] = (byte) c;
                raw[o++] = (byte) (c >>> 24);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Each deflate call fills at most the 8192-byte buffer, and the loop runs until the
        // compressed stream is complete.
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        // Frees the native zlib memory held by the Deflater.
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(SIGNATURE);
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        // DataOutputStream writes big-endian integers, the byte order PNG requires.
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 6, 0, 0, 0}); // depth 8, RGBA, deflate, filter set 0, no interlace
        writeChunk(out, "IHDR", ihdr.toByteArray());
        writeChunk(out, "IDAT", idat.toByteArray());
        writeChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /**
     * Chunk layout is length, type, data and a CRC-32 computed over type and data only; the int
     * cast keeps the 32 CRC bits.
     */
    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /**
     * Reads a non-interlaced 8-bit RGB or RGBA PNG.
     */
    public static PNGData getPNGDataFromMemory(byte[] png) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(png));
        byte[] sig = new byte[8];
        in.readFully(sig);
        if (!Arrays.equals(sig, SIGNATURE)) {
            throw new IOException("Not a PNG image");
        }
        int width = 0, height = 0, channels = 0;
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        while (true) {
            // Running out of bytes before an IEND chunk throws EOFException, an IOException.
            int length = in.readInt();
            byte[] type = new byte[4];
            in.readFully(type);
            byte[] data = new byte[length];
            in.readFully(data);
            in.readInt(); // crc
            String name = new String(type, "US-ASCII");
            if (name.equals("IHDR")) {
                DataInputStream h = new DataInputStream(new ByteArrayInputStream(data));
                width = h.readInt();
                height = h.readInt();
                int depth = h.readUnsignedByte();
                int colorType = h.readUnsignedByte();
                // Skips the compression and filter method bytes, which are not checked.
                h.skipBytes(2);
                int interlace = h.readUnsignedByte();
                // Only 8-bit RGB (colour type 2) or RGBA (type 6) without interlacing is decoded;
                // palette, grey and 16-bit images are refused.
                if (depth != 8 || (colorType != 2 && colorType != 6) || interlace != 0) {
                    throw new IOException("Unsupported PNG format");
                }
                channels = colorType == 6 ? 4 : 3;
            } else if (name.equals("IDAT")) {
                // The zlib stream may be split over several IDAT chunks, so their data is joined
                // in order before inflating.
                idat.write(data);
            } else if (name.equals("IEND")) {
                break;
            }
        }
        // Channels stays 0 when IEND arrived without an IHDR before it.
        if (channels == 0) {
            throw new IOException("PNG without header");
        }
        // Expected size mirrors the writer's layout: per row one filter byte plus width times
        // channels bytes.
        byte[] raw = inflate(idat.toByteArray(), height * (1 + width * channels));
        int stride = width * channels;
        // Prev starts all zero, which is how the filters treat the row above the first row.
        byte[] prev = new byte[stride];
        byte[] cur = new byte[stride];
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int base = y * (stride + 1);
            int filter = raw[base];
            for (int i = 0; i < stride; i++) {
                // a is the same channel of the pixel to the left, b the byte above and c the byte
                // above-left; a and c count as 0 within the first pixel.
                int a = i >= channels ? cur[i - channels] & 0xff : 0;
                int b = prev[i] & 0xff;
                int c = i >= channels ? prev[i - channels] & 0xff : 0;
                int x = raw[base + 1 + i] & 0xff;
                switch (filter) {
                    case 0: break;
                    case 1: x += a; break;
                    case 2: x += b; break;
                    // The average filter uses the floor of (a + b) / 2.
                    case 3: x += (a + b) >> 1; break;
                    case 4: x += paeth(a, b, c); break;
                    default: throw new IOException("Bad PNG filter");
                }
                // Storing as a byte takes the sum modulo 256, as PNG filters require; raw 200 plus
                // a of 100 gives 300, stored as 44.
                cur[i] = (byte) x;
            }
            for (int x = 0; x < width; x++) {
                int p = x * channels;
                // RGB images get full alpha.
                int alpha = channels == 4 ? cur[p + 3] & 0xff : 0xff;
                pixels[y * width + x] = alpha << 24 | (cur[p] & 0xff) << 16 | (cur[p + 1] & 0xff) << 8 | (cur[p + 2] & 0xff);
            }
            // Swapping makes the decoded row the previous one; cur is fully overwritten in the
            // next row, so no copy is needed.
            byte[] t = prev;
            prev = cur;
            cur = t;
        }
        return new PNGData(width, height, pixels);
    }

    private static byte[] inflate(byte[] data, int size) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        byte[] raw = new byte[size];
        try {
            int n = 0;
            // Stops when the buffer is full, the stream ends, or no bytes come out because the
            // input is used up or a dictionary is asked for.
            while (n < size && !inflater.finished()) {
                int r = inflater.inflate(raw, n, size - n);
                if (r == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                n += r;
            }
            // Fewer bytes than the image layout needs means the compressed data ended early.
            if (n < size) {
                throw new IOException("Truncated PNG data");
            }
        } catch (DataFormatException e) {
            // A corrupt zlib stream is reported as an IOException with the original as cause.
            throw new IOException(e);
        } finally {
            inflater.end();
        }
        return raw;
    }

    /**
     * Paeth predictor: p = a + b - c, then the neighbour closest to p wins, ties going to a, then
     * b; a=10, b=20, c=15 give p=15, distances 5, 5 and 0, so c is chosen.
     */
    private static int paeth(int a, int b, int c) {
        int p = a + b - c;
        int pa = Math.abs(p - a), pb = Math.abs(p - b), pc = Math.abs(p - c);
        return (pa <= pb && pa <= pc) ? a : (pb <= pc ? b : c);
    }
}
