/*
 * Decodes, samples, scales, flips and rotates bitmaps. loadBitmap and decodeSampled read bounds
 * first, decode with a sample size, then scale, and loadBitmap also applies the EXIF rotation.
 * Intermediate bitmaps are recycled once a new one is made, so callers must not reuse a bitmap
 * passed to scaleBitmap.
 */
package com.prilaren.nineties.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.InputStream;

import com.prilaren.utils.EncryptShaderUtil;

public class BitmapUtil {

    /**
     * Doubles a power-of-two sample size while both halved dimensions still exceed the request;
     * e.g. 4000x3000 for 1000x1000 gives halves 2000 and 1500, so 1 becomes 2, then 1000 is not
     * above 1000 and 2 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        int inSampleSize = 1;

        if (outHeight > reqHeight || outWidth > reqWidth) {

            int halfHeight = outHeight / 2;
            int halfWidth = outWidth / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Rotates by the given degrees with filtering; createBitmap sizes the result to the rotated
     * bounds.
     */
    public static Bitmap rotateBitmap(int rtodegree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rtodegree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Mirrors vertically by scaling y by -1, then draws the result into a new ARGB_8888 bitmap of
     * the same size; the input is not recycled.
     */
    public static Bitmap flipBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);


        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);

        Bitmap bitmapTransform = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        canvas.drawBitmap(bitmapTransform, new Rect(0, 0, bitmapTransform.getWidth(), bitmapTransform.getHeight()), new Rect(0, 0, width, height), null);

        return output;
    }

    /**
     * Scales uniformly by the larger ratio so the image fits inside the request: 2000x1000 into
     * 500x500 gives ratios 4 and 2, scale 0.25, result 500x250. Returns null for a null bitmap, a
     * non-positive request, an empty source or a createBitmap failure, and recycles the input once
     * a new bitmap is made.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        if (bitmap == null || reqHeight <= 0 || reqWidth <= 0) {
            return null;
        }

        final int srcWidth = bitmap.getWidth();
        final int srcHeight = bitmap.getHeight();

        final float widthRatio = (1.0f * srcWidth) / reqWidth;
        final float heightRatio = (1.0f * srcHeight) / reqHeight;

        float ratio;
        if (widthRatio > heightRatio) {
            ratio = (1.0f) / widthRatio;
        } else {
            ratio = (1.0f) / heightRatio;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);

        Bitmap scaleBitmap = null;
        if (srcWidth > 0 && srcHeight > 0) {
            try {
                scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
            } catch (IllegalArgumentException e) {
                return null;
            }
        } else {
            return null;
        }

        if (bitmap != null && bitmap != scaleBitmap) {
            bitmap.recycle();
        }
        return scaleBitmap;
    }

    public static Bitmap loadBitmap(String localPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, options);

        // read the exif rotation before scaling
        int rotation = readExifRotation(localPath);

        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        float maxSize = Math.max(outWidth, outHeight);
        int inSampleSize = 1;
        // Sizes of 3600 or more are sampled by the ceiling of the larger side over 3600: 4000x3000
        // gives kWidth 2 and kHeight 1, so sample size 2 and about 2000x1500. Exactly 3600 yields
        // 1 and stays full size.
        if (maxSize >= 3600) {
            int kWidth = (int) Math.ceil(outWidth / 3600.0f);
            int kHeight = (int) Math.ceil(outHeight / 3600.0f);
            if (kWidth < kHeight && kWidth >= 1) {
                inSampleSize = kHeight;
            } else if (kWidth >= kHeight && kHeight >= 1) {
                inSampleSize = kWidth;
            }
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap photo = BitmapFactory.decodeFile(localPath, options);
        if (photo == null) {
            return null;
        }

        // Only sizes strictly between 1800 and 3600 are scaled to a longest side of 1800, e.g.
        // 2400 uses ratio 0.75; maxSize still holds the undecoded bounds.
        if (maxSize > 1800 && maxSize < 3600) {
            float ratio = 1800 / maxSize;
            //缩放图片的尺寸
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            Bitmap scale = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
            if ((photo != scale) && !photo.isRecycled()) {
                photo.recycle();
                System.gc();
            }
            photo = scale;
        }

        // Rotation comes last, so the 1800 limit applies to the unrotated longest side.
        if (rotation != 0) {
            Bitmap rotate = rotateBitmap(rotation, photo);
            if ((photo != rotate) && !photo.isRecycled()) {
                photo.recycle();
                System.gc();
            }
            photo = rotate;
        }
        return photo;
    }

    /**
     * Fits the decoded image to the request; a null image stays null through scaleBitmap.
     */
    public static Bitmap loadEncryptedBitmap(String path, int reqWidth, int reqHeight) {
        Bitmap original = EncryptShaderUtil.instance.getImageFromFullPath(path);
        Bitmap scaled = scaleBitmap(original, reqWidth, reqHeight);
        return scaled;
    }

    public static int readExifRotation(String pathName) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(pathName);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to degrees; any other orientation, a missing tag
            // or any exception gives 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (Exception e) {
        }
        return rotation;
    }

    public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        // The sampled decode is only a power-of-two approximation, so scaleBitmap finishes fitting
        // it and recycles the intermediate; a failed decode returns null.
        return scaleBitmap(BitmapFactory.decodeFile(path, options), reqWidth, reqHeight);
    }

    public static Bitmap decodeAsset(String fileName) {
        // try-with-resources closes the asset stream after decoding and skips closing when open
        // returned null.
        try (InputStream in = AssetLoader.INSTANCE.open(fileName)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
