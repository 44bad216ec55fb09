/*
 * Shows a two-item chooser, starts the camera or gallery intent under its own request code, and
 * turns the answer into a Bitmap and its PNG bytes. The listener handed to selectImage is stored
 * and serves every later result until selectImage is called again. Camera answers come back inside
 * the result intent. Gallery answers are read through the content resolver in two passes: the
 * first reads only the picture's size and the second decodes it with a power-of-two sample size.
 */
package org.gallatix.hamstringsoloelite.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a picture with the camera or from the gallery. The picker answers in the activity's
 * onActivityResult, which must forward to onActivityResult here; the listener then gets the
 * bitmap and its PNG bytes, or nulls when nothing was picked.
 */
public class ImageSelectUtils {

    /**
     * The two codes tell onActivityResult which picker answered; they must differ from any other
     * request code the activity uses, or its other results would be taken for pictures.
     */
    private static final int REQUEST_CAMERA = 1101;
    private static final int REQUEST_GALLERY = 1102;
    // Gallery pictures are decoded at a reduced size, no smaller than this on their short side.
    private static final int MIN_SIZE = 512;

    /**
     * Gives the dialog, the picker intents and the content resolver; the results come back only
     * through this activity.
     */
    private Activity activity;
    /**
     * Set by selectImage and kept afterwards, so an answer arriving after the dialog has closed
     * still finds it.
     */
    private OnImageSelectListener listener;

    public ImageSelectUtils(Activity activity) {
        this.activity = activity;
    }

    public void selectImage(OnImageSelectListener listener) {
        this.listener = listener;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Select picture");
        builder.setItems(new String[]{"Take photo", "Choose from gallery"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the first dialog item, "Take photo"; any other index opens the
                // gallery.
                if (which == 0) {
                    activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                } else {
                    activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertUtils.show(builder);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are left alone, so the activity can forward every result
        // here without filtering.
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) return;
        // With no earlier selectImage call there is nobody to tell, so the result is dropped.
        if (listener == null) return;

        Bitmap bitmap = null;
        // A cancelled picker or an empty intent leaves bitmap null, and the listener then gets
        // nulls.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CAMERA) {
                // Without EXTRA_OUTPUT the camera returns its picture in the "data" extra.
                bitmap = (Bitmap) data.getParcelableExtra("data");
            } else if (data.getData() != null) {
                bitmap = decodeImage(data.getData());
            }
        }

        if (bitmap == null) {
            listener.onSelect(null, null);
        } else {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            listener.onSelect(bitmap, stream.toByteArray());
        }
    }

    /**
     * Returns null when the picture cannot be opened or read; the listener then sees the same
     * nulls as a cancelled pick.
     */
    private Bitmap decodeImage(Uri uri) {
        ContentResolver resolver = activity.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass fills only outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            // The first decode has used up the stream, so the picture is opened a second time for
            // the real decode.
            in.close();

            options.inSampleSize = 1;
            // Doubles the sample size while halving the short side once more would still leave it
            // at MIN_SIZE or more. A 4000x3000 picture: 3000/2 = 1500 gives 2, 3000/4 = 750 gives
            // 4, 3000/8 = 375 stops, so it decodes at 1000x750.
            while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MIN_SIZE) {
                options.inSampleSize *= 2;
            }
            // Switches back to a full decode so this pass returns pixels instead of only the size.
            options.inJustDecodeBounds = false;
            in = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface OnImageSelectListener {
        void onSelect(Bitmap bitmap, byte[] bytes);
    }
}
