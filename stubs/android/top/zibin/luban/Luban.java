// Our own stand-in for the Luban image-compression library (top.zibin.luban), which no registry serves.
// Written from the app's calls only: Luban.with(context).load(path).ignoreBy(kb).setTargetDir(dir)
// .filter(predicate).setCompressListener(listener).launch().
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Compresses one image on a background thread: the long side is brought down to at most
 * {@link #MAX_SIDE} px and the result is written as a JPEG with a new name in the target folder.
 */
public final class Luban {

    /** Longest side of a compressed image, in pixels. */
    static final int MAX_SIDE = 1280;
    static final int JPEG_QUALITY = 60;

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** Collects the settings of one compression; {@link #launch()} starts it. */
    public static final class Builder {
        private final Context context;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private String path;
        private int ignoreByKb = 100;
        private String targetDir;
        private CompressionPredicate predicate;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
        }

        public Builder load(String path) {
            this.path = path;
            return this;
        }

        /** Files of at most this many KB are handed back as they are. */
        public Builder ignoreBy(int kb) {
            this.ignoreByKb = kb;
            return this;
        }

        public Builder setTargetDir(String dir) {
            this.targetDir = dir;
            return this;
        }

        /** A path the predicate refuses is handed back uncompressed. */
        public Builder filter(CompressionPredicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /** Calls onStart on the main thread, then compresses on a background thread. */
        public void launch() {
            runOnMain(() -> {
                if (listener != null) {
                    listener.onStart();
                }
                new Thread(this::work, "luban-compress").start();
            });
        }

        private void work() {
            try {
                File result = compressOrKeep();
                runOnMain(() -> {
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                });
            } catch (Exception | OutOfMemoryError e) {
                runOnMain(() -> {
                    if (listener != null) {
                        listener.onError(e);
                    }
                });
            }
        }

        private File compressOrKeep() throws IOException {
            File source = new File(path);
            if ((predicate != null && !predicate.apply(path))
                    || source.length() <= ignoreByKb * 1024L) {
                return source;
            }
            File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            return compress(source, new File(dir, "luban_" + UUID.randomUUID() + ".jpg"));
        }

        private File compress(File source, File target) throws IOException {
            byte[] bytes = readAll(source);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("Not a readable image: " + source);
            }
            int longSide = Math.max(options.outWidth, options.outHeight);
            // Largest power-of-two sample that keeps the long side at least MAX_SIDE; the exact
            // size is reached by the scaling below.
            int sample = 1;
            while (longSide / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            if (decoded == null) {
                throw new IOException("Not a readable image: " + source);
            }

            Matrix matrix = new Matrix();
            int decodedLong = Math.max(decoded.getWidth(), decoded.getHeight());
            if (decodedLong > MAX_SIDE) {
                float scale = MAX_SIDE / (float) decodedLong;
                matrix.postScale(scale, scale);
            }
            // The EXIF orientation is lost in the new file, so the pixels are turned instead.
            int rotation = readRotation(bytes);
            if (rotation != 0) {
                matrix.postRotate(rotation);
            }
            Bitmap output = matrix.isIdentity() ? decoded : Bitmap.createBitmap(
                    decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);

            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            boolean encoded = output.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
            if (output != decoded) {
                output.recycle();
            }
            decoded.recycle();
            if (!encoded) {
                throw new IOException("Cannot encode " + source);
            }
            try (OutputStream out = new FileOutputStream(target)) {
                jpeg.writeTo(out);
            }
            return target;
        }

        /** The whole file; decoding from memory reads the bytes once for bounds, pixels and EXIF. */
        private static byte[] readAll(File file) throws IOException {
            try (InputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream((int) file.length());
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toByteArray();
            }
        }

        private int readRotation(byte[] bytes) {
            try {
                return new ExifInterface(new ByteArrayInputStream(bytes)).getRotationDegrees();
            } catch (IOException e) {
                return 0;
            }
        }

        private void runOnMain(Runnable action) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action.run();
            } else {
                mainHandler.post(action);
            }
        }
    }
}
