package com.valnevel.ut;

import android.graphics.Bitmap;

import com.valnevel.graphics.Image;
import com.valnevel.ut.exception.StegException;

/**
 * Hides signature data in an image: one bit in the lowest bit of each of red, green and blue, in
 * pixel order, alpha untouched. The bits hold a 'S','G' mark, the data length (4 bytes, big-endian)
 * and the data. A fully transparent pixel keeps alpha 0, so the data stays invisible there.
 */
public class Steg {
    private static final byte[] MARK = {'S', 'G'};
    private static final int HEADER = MARK.length + 4;

    public static int[] encode(Bitmap image, byte[] data) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] all = new byte[HEADER + data.length];
        System.arraycopy(MARK, 0, all, 0, MARK.length);
        for (int i = 0; i < 4; i++) {
            all[MARK.length + i] = (byte) (data.length >> (24 - 8 * i));
        }
        System.arraycopy(data, 0, all, HEADER, data.length);
        if (all.length * 8L > pixels.length * 3L) {
            throw new IllegalArgumentException("Image too small for the signature data");
        }
        for (int bit = 0; bit < all.length * 8; bit++) {
            int value = (all[bit >> 3] >> (7 - (bit & 7))) & 1;
            int shift = 16 - 8 * (bit % 3);
            int p = bit / 3;
            pixels[p] = (pixels[p] & ~(1 << shift)) | (value << shift);
        }
        return pixels;
    }

    /**
     * Returns null when the image carries no data.
     */
    public static byte[] decode(Image image) throws StegException {
        int[] pixels = image.getPixels();
        if (pixels == null || pixels.length * 3L < HEADER * 8L) {
            return null;
        }
        byte[] header = read(pixels, 0, HEADER);
        if (header[0] != MARK[0] || header[1] != MARK[1]) {
            return null;
        }
        long length = ((header[2] & 0xffL) << 24) | ((header[3] & 0xff) << 16) | ((header[4] & 0xff) << 8) | (header[5] & 0xff);
        if ((HEADER + length) * 8 > pixels.length * 3L) {
            throw new StegException("Hidden data exceeds the image");
        }
        return read(pixels, HEADER, (int) length);
    }

    private static byte[] read(int[] pixels, int offset, int count) {
        byte[] out = new byte[count];
        for (int i = 0; i < count * 8; i++) {
            int bit = offset * 8 + i;
            int value = (pixels[bit / 3] >> (16 - 8 * (bit % 3))) & 1;
            out[i >> 3] |= value << (7 - (i & 7));
        }
        return out;
    }
}
