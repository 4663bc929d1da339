package com.beldetra.music.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding, scaling, round covers and saving, for both apps.
 */
public class BitmapUtil {

    /** Colour of the ring drawn round a cover. */
    private static final int BORDER_COLOR = Color.argb(102, 255, 255, 255);

    /** JPEG quality of the cache files written by compress. */
    private static final int CACHE_QUALITY = 80;

    /**
     * Decodes a picture from the app's assets, or returns null when it cannot be read.
     */
    public static Bitmap getBitmapFromAssets(Context context, String fileName) {
        // try-with-resources closes the asset stream on every path. decodeStream also returns null
        // for data it cannot decode, so null can come from either cause.
        try (InputStream in = context.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes encoded picture bytes, skipping pixels by a power of two while both sides stay at
     * least width x height. For example 1920 x 1080 asked for 800 x 480 decodes at 960 x 540.
     */
    public static Bitmap compress(Context context, byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = getSampleSize(options, width, height);
        // This must be reset before the second pass, which would otherwise again return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Writes the bitmap once as a JPEG cache file named by filename (see FileUtil.getFile) and
     * decodes it back no smaller than width x height. An existing file of that name is reused.
     * Returns null when there is no storage or the file cannot be written.
     */
    public static Bitmap compress(Context context, Bitmap bitmap, String filename, int width, int height) {
        File file = FileUtil.getFile(filename);
        if (file == null) {
            return null;
        }
        // The cache is keyed by filename only. A different bitmap under an existing name is not
        // written, and the stored picture is decoded.
        if (!file.exists()) {
            try {
                if (!saveBitmap(bitmap, file, CACHE_QUALITY)) {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds are read from the JPEG just written, so the sample size follows the saved
        // file.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = getSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Draws the bitmap as a disc centred on a width x height canvas, inside a ring of the given
     * thickness. The disc plus ring fill the smaller side.
     */
    public static Bitmap getBitmapWithBorder(Bitmap bitmap, int width, int height, float borderWidth) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float cx = width / 2f;
        float cy = height / 2f;
        // Example for 200 x 300 with borderWidth 10: the outer radius is 100 and the inner radius
        // is 90. The inner radius stays positive only while borderWidth is under half the smaller
        // side.
        float outerRadius = Math.min(width, height) / 2f;
        float innerRadius = outerRadius - borderWidth;

        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(BORDER_COLOR);
        canvas.drawCircle(cx, cy, outerRadius, borderPaint);

        // The picture is scaled to cover the inner disc and centred on it.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The shorter bitmap side fills the inner diameter, and the longer side spills past the
        // circle and is not drawn. A 400 x 300 bitmap with inner radius 90 gets scale 0.6 and
        // becomes 240 x 180.
        float scale = 2 * innerRadius / Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The translate comes after the scale, so it moves the scaled picture's centre onto the
        // canvas centre.
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        shader.setLocalMatrix(matrix);
        Paint picturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        picturePaint.setShader(shader);
        canvas.drawCircle(cx, cy, innerRadius, picturePaint);
        return output;
    }

    /**
     * Writes the bitmap to the file as a JPEG of the given quality (0-100). Returns whether the
     * bitmap was encoded; write errors are thrown.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file, int quality) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The return value reports only the encoding; an IOException from writing or closing
            // is thrown to the caller.
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return saved;
        }
    }

    private static int getSampleSize(BitmapFactory.Options options, int width, int height) {
        int sampleSize = 1;
        // The size is doubled only while both sides would still be at least the target after
        // halving again. When the bounds could not be read, outWidth is -1, the loop does not run
        // and the result stays 1.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
