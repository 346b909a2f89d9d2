package com.quavilor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumLoader;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image loading (through Glide) and bitmap helpers.
 * Profile pictures (loadImage, loadImageWithCaches with default images) are circle-cropped; the
 * placeholder is shown while loading and the error image when the url is empty or the load fails.
 */
public class GlideUtil {

    /** The photo picker's thumbnails and previews (set by JuniorApplication): the picked file's image, through Glide. */
    public static class AlbumImageLoader implements AlbumLoader {
        @Override
        public void load(ImageView imageView, AlbumFile albumFile) {
            load(imageView, albumFile.getPath());
        }

        @Override
        public void load(ImageView imageView, String url) {
            Glide.with(imageView.getContext()).load(url).into(imageView);
        }
    }

    /** Loads a profile picture, circle-cropped. */
    public static void loadImage(Context context, String url, ImageView imageView, int placeholder, int error) {
        Glide.with(context).load(url)
                .apply(new RequestOptions().circleCrop().placeholder(placeholder).error(error).fallback(error))
                .into(imageView);
    }

    /** Loads a profile picture, circle-cropped, keeping the original and resized image in the disk cache. */
    public static void loadImageWithCaches(Context context, String url, ImageView imageView, int placeholder, int error) {
        Glide.with(context).load(url)
                .apply(new RequestOptions().circleCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(placeholder).error(error).fallback(error))
                .into(imageView);
    }

    /** Loads an image as it is, keeping the original and resized image in the disk cache. */
    public static void loadImageWithCaches(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .into(imageView);
    }

    /** Loads an image as it is, bypassing the caches (the picture may change under the same url). */
    public static void loadImageWithSkipCaches(Context context, String url, ImageView imageView, int placeholder, int error) {
        Glide.with(context).load(url)
                .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(placeholder).error(error).fallback(error))
                .into(imageView);
    }

    /** Plays an animated GIF (e.g. an android.resource:// uri of a loading animation), bypassing the caches. */
    public static void loadImageGifWithSkipCaches(Context context, String uri, ImageView imageView) {
        Glide.with(context).asGif().load(uri)
                .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(imageView);
    }

    /**
     * Loads an image (thumbnail, product or legend picture) as it is. placeholder and error are
     * drawable or colour resources, or a colour value (e.g. from Color.parseColor).
     */
    public static void ImageLoad(Context context, String url, ImageView imageView, int placeholder, int error) {
        RequestOptions options = new RequestOptions();
        options = isColorValue(placeholder) ? options.placeholder(new ColorDrawable(placeholder)) : options.placeholder(placeholder);
        options = isColorValue(error) ? options.error(new ColorDrawable(error)).fallback(new ColorDrawable(error))
                : options.error(error).fallback(error);
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /**
     * Decodes the image file at path, subsampled by a power of two so that it is not much larger
     * than reqWidth x reqHeight. Returns null when the file can't be decoded or memory runs out.
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            int inSampleSize = 1;
            if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
                int halfHeight = options.outHeight / 2;
                int halfWidth = options.outWidth / 2;
                while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
                }
            }
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes the bitmap as a JPEG file to path (replacing it); nothing is written for a null bitmap. */
    public static void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Resource ids have a package byte (0x01, 0x7f); opaque colour values have 0xff there. */
    private static boolean isColorValue(int value) {
        return (value >>> 24) == 0xff;
    }
}
