/*
 * Decodes a Base64 image on the UI thread, mirrors and rotates it, writes it as a PNG into
 * Pictures/welmero and shows a toast. On Android Q and later the file is inserted through
 * MediaStore. Earlier versions write the file directly and ask the media scanner to index it.
 * saveBase64Image stores its activity in a static field that the later steps use for toasts, the
 * content resolver and the scanner, so it must run before save.
 */
package com.welmero.solitaire.imageSaver;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageSaver {
    /**
     * Assigned before the null check in saveBase64Image, so a null activity also clears it.
     */
    private static Activity mActivity;

    static void save(Bitmap bitmap, String fileName, String filterDesc){
        saveBitmapToGallery(bitmap, fileName , filterDesc);
    }

    public static String generateFileName() {
        // Names follow solitaire_yyyyMMdd_HHmmss.png, so two saves within the same second get the
        // same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String timestamp = dateFormat.format(new Date());
        return "solitaire_" + timestamp + ".png";
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees, boolean flipHorizontal) {
        if (bitmap == null) return null;

        try {
            Matrix matrix = new Matrix();
            if (flipHorizontal) {
                matrix.postScale(-1, 1); // 水平镜像
            }
            // Mirroring then rotating 180 degrees flips the image upside down: a point (x, y)
            // becomes (-x, y), then (x, -y).
            matrix.postRotate(degrees); // 旋转

            return Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true
            );
        } catch (Exception e) {
            Log.e("BitmapRotateHelper", "旋转Bitmap失败: " + e.getMessage());
            // On failure the input bitmap is returned unchanged.
            return bitmap;
        }
    }


    public static void saveBase64Image(Activity activity, String base64Image, String message) {
        mActivity = activity;
        if (activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
                    // decodeByteArray returns null for bytes that are not an image, which
                    // saveBitmapToGallery reports with an error toast; invalid Base64 throws
                    // instead and is only logged.
                    Bitmap originalBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                    Bitmap rotatedBitmap = rotateBitmap(originalBitmap, 180, true);
                    save(rotatedBitmap, generateFileName(), message);

                    if (originalBitmap != null) originalBitmap.recycle();
                    if (rotatedBitmap != null) rotatedBitmap.recycle();

                }catch (Exception e){
                    Log.e("ImageSaveHelper", "Save image error: "+e.getMessage());
                }
            }
        });
    }

    /**
     * 保存Bitmap到相册，适配不同Android版本
     */
    private static void saveBitmapToGallery( Bitmap bitmap, String fileName, String filterDesc) {
        if (bitmap == null) {
            Toast.makeText(mActivity, "Save Image error!", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveImageToMediaStore(bitmap, fileName);
            } else {
                saveImageToExternalStorage(bitmap, fileName);
            }

            // The success toast shows the caller's message text.
            Toast.makeText(mActivity, filterDesc, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("ImageSaveHelper", "Save to gallery error: " + e.getMessage());
            Toast.makeText(mActivity, "Save Image error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Android 10以下版本的存储方式 - 使用直接写入和媒体扫描
     */
    private static void saveImageToExternalStorage(Bitmap bitmap, String fileName) throws Exception {
        File imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        // Same Pictures/welmero folder that the MediaStore branch uses through RELATIVE_PATH.
        File filterDir = new File(imagesDir, "welmero");
        if (!filterDir.exists()) {
            boolean dirCreated = filterDir.mkdirs();
            // mkdirs is only tried when the folder is missing; a failure is thrown and shown as an
            // error toast by the caller.
            if (!dirCreated) {
                throw new Exception("无法创建目录");
            }
        }

        File imageFile = new File(filterDir, fileName);
        // FileOutputStream replaces any existing file of the same name.
        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        }

        MediaScannerConnection.scanFile(
                mActivity,
                new String[]{imageFile.getAbsolutePath()},
                null,
                null
        );
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private static  void saveImageToMediaStore(Bitmap bitmap, String fileName) throws Exception {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The fallback uses the same name pattern as generateFileName.
        if (fileName.isEmpty()) {
            fileName = "solitaire_" + timeStamp + ".png";
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/welmero");

        ContentResolver resolver = mActivity.getContentResolver();
        // A null uri means the entry could not be created; the thrown exception ends in an error
        // toast.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        if (uri == null) {
            throw new Exception("无法创建文件");
        }

        try (OutputStream outputStream = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (Exception e) {
            // The half-written entry is removed, so the gallery holds no broken image.
            resolver.delete(uri, null, null);
            throw e;
        }
    }

}
