/*
 * Runs the gallery sticker screen end to end. A picture is written to the app's external pictures
 * directory, and the add cell at position 0 opens a content picker. The picked file's result adds
 * a second cell and a record kept by StickerGalleryRecords in the default shared preferences. Two
 * view-holder reuse cases of StickerGalleryAdapter follow. A holder first bound as the add cell
 * and then rebound to a picture must drop the add cell's click handling and share the picture
 * instead. A holder bound to a picture and then back to the add cell must keep the add icon after
 * the picture load finishes.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import static com.lorvidor.android.keyboard.KeyboardHarness.idleFor;
import static com.lorvidor.android.keyboard.KeyboardHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.lorvidor.android.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GalleryStickerTest {

    @Test
    public void aPickedPictureJoinsTheAppsAndTheKeyboardsPersonalStickers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity starts, so the pick flow below does not depend on a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "cat.png");
        // Copies a bundled sticker asset as the picture to pick, in 4096-byte chunks until read
        // returns -1; both streams close when the try block ends.
        try (InputStream in = app.getAssets().open("sticker/default/1/sticker/11.png");
             OutputStream out = new FileOutputStream(picture)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }

        GalleryStickerActivity gallery = Robolectric.buildActivity(GalleryStickerActivity.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.gallery_sticker_recycler);
        idleFor(100);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_gallery_image).performClick();
        // The started intent is a chooser, and the GET_CONTENT intent sits inside it under
        // EXTRA_INTENT.
        ShadowActivity.IntentForResult picker = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Answers the picker with RESULT_OK and the file Uri, matched to the pending request by
        // the same started intent.
        shadowOf(gallery).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Two items: the add cell plus the one picked picture.
        assertEquals(2, grid.getAdapter().getItemCount());
        String path = "file:///" + picture.getPath();
        assertEquals(Collections.singletonList(path),
                new StickerGalleryRecords(PreferenceManager.getDefaultSharedPreferences(app)).getCurrentHistory());

        // The add cell's holder reused for the picture no longer opens the picker; a tap shares it.
        idleFor(100);
        // Takes the holder that showed the add cell at position 0 and binds it to position 1, as a
        // recycled holder would be.
        StickerGalleryAdapter.GalleryViewHolder cell = (StickerGalleryAdapter.GalleryViewHolder) grid.findViewHolderForAdapterPosition(0);
        ((StickerGalleryAdapter) grid.getAdapter()).bindViewHolder(cell, 1);
        // Both the listener and the clickable flag must be cleared; a leftover listener would open
        // the picker again instead of sharing.
        assertFalse(cell.imageSticker.hasOnClickListeners());
        assertFalse(cell.imageSticker.isClickable());
        // A picture cell crops its image to fill the cell.
        assertEquals(ImageView.ScaleType.CENTER_CROP, cell.imageSticker.getScaleType());
        cell.itemView.performClick();
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(StickerShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(path, share.getBundleExtra("stickerExtra").getString("stickerUrl"));

        // A cell rebound to the add cell before its picture has loaded keeps the add icon.
        StickerGalleryAdapter adapter = new StickerGalleryAdapter(gallery);
        PhotoSticker plain = new PhotoSticker();
        plain.setFilePath(picture.getPath());
        adapter.notifyAdapter(Arrays.asList(new PhotoSticker(), plain), false);
        StickerGalleryAdapter.GalleryViewHolder reused = adapter.onCreateViewHolder(grid, 0);
        StickerGalleryAdapter.GalleryViewHolder other = adapter.onCreateViewHolder(grid, 0);
        // Binding to the picture first starts its load; binding back to 0 before that load ends is
        // the case under test.
        adapter.onBindViewHolder(reused, 1);
        adapter.onBindViewHolder(reused, 0);
        Drawable add = reused.imageSticker.getDrawable();
        // other gets the same picture, and waiting for its bitmap gives the load started for
        // reused the same time to complete.
        adapter.onBindViewHolder(other, 1);
        waitFor(() -> other.imageSticker.getDrawable() instanceof BitmapDrawable);
        // The same drawable instance shows the late picture load did not replace the add icon.
        assertSame(add, reused.imageSticker.getDrawable());
    }
}
