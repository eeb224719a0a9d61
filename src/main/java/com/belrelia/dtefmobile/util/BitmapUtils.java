/*
 * Renders text as a QR code bitmap and turns bitmaps into PNG bytes. PrintUtils passes its
 * rendered receipt through convertByteArray.
 */
package com.belrelia.dtefmobile.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * The text as a black on white QR code of the given size.
     */
    public static Bitmap textToBitmapEncode(String text, int width, int height) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // The matrix size, not the requested one, sets the bitmap size, because ZXing can widen
        // the matrix to fit the code. Pixels are stored row by row: a 200x200 matrix gives 40,000
        // entries, and pixel (x, y) sits at y*200+x.
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * The bitmap as PNG bytes.
     */
    public static byte[] convertByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
