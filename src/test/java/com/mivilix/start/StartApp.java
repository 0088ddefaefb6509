/*
 * Posts two clips for a new user, then starts MainActivity under Robolectric with native graphics.
 * It waits until the Popular feed holds at least two laid-out cards whose Glide thumbnail requests
 * are complete. It then prints every visible non-empty text on screen and draws the window's decor
 * view into a PNG. The thumbnail condition keeps the screenshot from catching placeholder images.
 */
package com.mivilix.start;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import com.mivilix.AppTestBase;
import com.mivilix.MainActivity;
import com.mivilix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: the app (MyApplication, then the launcher MainActivity) against the backend
 * stand-in, with two videos posted first; once the cards on screen show their thumbnails, prints the
 * screen's texts and writes target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        String user = newUser("starter");
        Clips.upload(user, "first clip #start");
        Clips.upload(user, "second clip #start");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = activity.findViewById(R.id.popular_rcyl);
        // All three must hold together: the adapter count shows the data arrived, the child count
        // shows cards were laid out, and thumbnailsShown shows their images finished loading.
        waitFor(() -> feed.getAdapter().getItemCount() >= 2 && feed.getChildCount() >= 2 && thumbnailsShown(feed));

        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, so the view must already be measured
        // and laid out, which setup() and the wait ensure.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        // A non-empty file shows that compress wrote image bytes.
        assertTrue(png.length() > 0);
    }

    /** Whether every card on screen holds its loaded thumbnail (Glide's request for it is complete), not the placeholder. */
    private static boolean thumbnailsShown(RecyclerView feed) {
        for (int i = 0; i < feed.getChildCount(); i++) {
            ImageView thumbnail = feed.getChildAt(i).findViewById(R.id.imageView);
            // A child without R.id.imageView is skipped, so it neither passes nor fails the check.
            if (thumbnail != null) {
                // A new DrawableImageViewTarget on the same view only reads the Glide request
                // stored on that view; it starts no load.
                Request request = new DrawableImageViewTarget(thumbnail).getRequest();
                if (request == null || !request.isComplete()) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void printTexts(View view) {
        // A hidden or gone view returns before its children are visited, so nothing inside it
        // prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Children are visited in order, depth first, so texts print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
