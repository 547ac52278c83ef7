/*
 * Checks ImageSaver.saveBase64Image with a real PNG and with bytes that are not an image. The PNG
 * is stored in MediaStore under Pictures as image/png and the given toast appears; the junk only
 * shows an error toast.
 */
package com.welmero.solitaire.imageSaver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.welmero.solitaire.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageSaverTest {

    @Test
    public void savesPngToPicturesAndRefusesUndecodable() {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decode junk to null, as Android does
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The image is 3x5 so that the size read back below proves the saved bytes are this
        // picture.
        Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Bytes written to the inserted Uri are captured in out.
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), out); // first insert's Uri

        ImageSaver.saveBase64Image(activity, Base64.encodeToString(png.toByteArray(), Base64.DEFAULT), "Saved!");
        // Idling runs any work posted to the main thread, such as showing the toast, before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        ContentValues v = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/welmero|image/png", v.getAsString(MediaStore.Images.Media.RELATIVE_PATH) + "|" + v.getAsString(MediaStore.Images.Media.MIME_TYPE));
        Bitmap saved = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
        assertEquals("3x5", saved.getWidth() + "x" + saved.getHeight());

        ImageSaver.saveBase64Image(activity, Base64.encodeToString("not a png".getBytes(), Base64.DEFAULT), "Saved!");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Save Image error!", ShadowToast.getTextOfLatestToast());
        // There is no second MediaStore row, because undecodable data is refused before any
        // insert.
        assertEquals(1, resolver.getInsertStatements().size());
    }
}
