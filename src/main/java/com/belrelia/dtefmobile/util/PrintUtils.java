package com.belrelia.dtefmobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;

/**
 * Renders receipt text as an image for printers that print bitmaps.
 */
public class PrintUtils {
    private static final int PAPER_WIDTH = 384;
    private static final float DEFAULT_FONT_SIZE = 9.4f;

    public static byte[] createBitmapByteArray(Context context, String text) {
        return createBitmapByteArray(context, text, DEFAULT_FONT_SIZE);
    }

    /**
     * One line of the image per line of text, in a monospace font of fontSize sp, black on a
     * white strip as wide as the paper.
     */
    public static byte[] createBitmapByteArray(Context context, String text, float fontSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize,
                context.getResources().getDisplayMetrics()));

        String[] lines = text.replace("\r", "").split("\n", -1);
        int lineHeight = (int) Math.ceil(paint.getFontSpacing());
        Bitmap bitmap = Bitmap.createBitmap(PAPER_WIDTH, Math.max(1, lines.length * lineHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 0, (i + 1) * lineHeight - paint.descent(), paint);
        }
        return BitmapUtils.convertByteArray(bitmap);
    }
}
