package net.sytador.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * Shows an image file of the device in an ImageView, decoded off the main thread. A row that was
 * given another path meanwhile keeps its new image.
 */
public class LocalImageTask extends AsyncTask<String, Void, Bitmap> {

    private final ImageView mImageView;
    private String mPath;

    public LocalImageTask(ImageView imageView) {
        mImageView = imageView;
    }

    public void display(String imagePath) {
        mPath = imagePath;
        mImageView.setTag(imagePath);
        mImageView.setImageDrawable(null);
        if (!TextUtils.isEmpty(imagePath)) {
            execute(imagePath);
        }
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        return BitmapFactory.decodeFile(paths[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (mPath.equals(mImageView.getTag())) {
            mImageView.setImageBitmap(bitmap);
        }
    }
}
