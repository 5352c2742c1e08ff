/*
 * Composes, saves, then shows the collage, all inside onCreate. An empty or absent extra finishes
 * the activity at once. Pictures that cannot be read leave their cell white rather than moving
 * later pictures up.
 */
package com.ixvovo.ucomm.puzzle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ImageView;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.utils.BitmapUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ucam.utils.Utils;

/**
 * Collage: puts the pictures of extra "ucam.puzzle.IMAGES" (Uri[]) into one image, a grid of
 * square cells as near square as their count allows, each picture cropped to its cell's centre;
 * shows it and saves it as a JPEG in the image folder with its MediaStore row.
 */
public class PuzzleActivity extends Activity {
    private static final String TAG = "PuzzleActivity";
    private static final int WIDTH = 1200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Parcelable[] images = getIntent().getParcelableArrayExtra("ucam.puzzle.IMAGES");
        if (images == null || images.length == 0) {
            finish();
            return;
        }
        Bitmap puzzle = compose(images);
        save(puzzle);
        ImageView view = (ImageView) getLayoutInflater().inflate(R.layout.puzzle_main, null);
        view.setImageBitmap(puzzle);
        setContentView(view);
    }

    private Bitmap compose(Parcelable[] images) {
        // The column count is the ceiling of the square root, and rows use ceiling division. For 5
        // pictures: sqrt 5 ≈ 2.24 gives 3 columns, rows = (5+2)/3 = 2, cells are 400 pixels and
        // the image is 1200×800.
        int columns = (int) Math.ceil(Math.sqrt(images.length));
        int rows = (images.length + columns - 1) / columns;
        // Integer division can make the image narrower than WIDTH. With 7 columns (37 to 49
        // pictures) cells are 171 pixels, so the image is 1197 wide.
        int cell = WIDTH / columns;
        Bitmap puzzle = Bitmap.createBitmap(cell * columns, cell * rows, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(puzzle);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < images.length; i++) {
            Bitmap picture = BitmapUtils.createBitmap(this, (Uri) images[i], cell, cell);
            // The cell keeps the white fill drawn above.
            if (picture == null) {
                LogUtils.error(TAG, "cannot read " + images[i]);
                continue;
            }
            // Crops the centre to an exact square; with OPTIONS_RECYCLE_INPUT the decoded input is
            // recycled once a new bitmap is made, so only the thumbnail is used after this.
            picture = ThumbnailUtils.extractThumbnail(picture, cell, cell,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            canvas.drawBitmap(picture, (i % columns) * cell, (i / columns) * cell, null);
            // The canvas has already copied the pixels, so the thumbnail is freed at once to keep
            // memory flat over many pictures.
            picture.recycle();
        }
        return puzzle;
    }

    private void save(Bitmap puzzle) {
        // One timestamp serves both the file name and the MediaStore row, so the two agree.
        long date = System.currentTimeMillis();
        String title = StorageUtils.createJpegName(date);
        Uri uri = StorageUtils.newImage(getContentResolver(), title, date, puzzle.getWidth(), puzzle.getHeight());
        StorageUtils.updateImage(getContentResolver(), uri, title, date, null, 0,
                Utils.transformBitmapToBuffer(puzzle), puzzle.getWidth(), puzzle.getHeight());
        LogUtils.debug(TAG, "saved " + title + " as " + uri);
    }
}
