package com.elnoren.imageeditlibrary.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.imageeditlibrary.EditorParams;
import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.api.CrashHandler;
import app.imageeditor.EditorIntentFactory;
import image.edit.fragment.MainMenuFragment;

/**
 * The image editor, started with the intent EditorIntentFactory.createIntent builds for its callers
 * (gallery, web bridge, media delegate): a paint stroke and a sticker land in the saved output file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageActivityTest {

    @After
    public void tearDown() {
        // This class runs in its own (native graphics) sandbox, whose application installed its own crash handler
        // JVM-wide; the handler before it goes back, as the other sandboxes' applications expect.
        if (CrashHandler.getInstance() != null && Thread.getDefaultUncaughtExceptionHandler() == CrashHandler.getInstance()) {
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance().previousHandler);
        }
    }

    private File dir;

    @Before
    public void setUp() throws Exception {
        EditorIntentFactory.clearCallback();
        dir = RuntimeEnvironment.getApplication().getCacheDir();
    }

    private EditImageActivity startEditor(String outName, int outputType) throws Exception {
        return Robolectric.buildActivity(EditImageActivity.class, editorIntent(outName, outputType)).setup().get();
    }

    private Intent editorIntent(String outName, int outputType) throws Exception {
        File in = new File(dir, "source.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(in)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditorParams params = new EditorParams();
        params.setImageUri(Uri.fromFile(in));
        params.setOutputPath(new File(dir, outName).getAbsolutePath());
        params.setOutputType(outputType);
        params.setInsertGallery(false);
        return EditorIntentFactory.createIntent(RuntimeEnvironment.getApplication(), params);
    }

    private void clickSave(EditImageActivity activity) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found,
                activity.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // The tools save on AsyncTask's pool, one after the other; the last one closes the screen.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void paintStrokeIsDrawnIntoTheSavedImage() throws Exception {
        EditImageActivity activity = startEditor("out.jpg", 0);
        activity.mainMenuFragment.paintButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SaveMode.EditMode.PAINT, SaveMode.getInstance().getEditMode());

        // A horizontal stroke across the middle row of the image, in view coordinates.
        float[] points = {60, 75, 240, 75};
        Matrix toView = new Matrix(activity.mainImage.getImageMatrix());
        toView.mapPoints(points);
        touch(activity.paintView, MotionEvent.ACTION_DOWN, points[0], points[1]);
        touch(activity.paintView, MotionEvent.ACTION_MOVE, (points[0] + points[2]) / 2, points[1]);
        touch(activity.paintView, MotionEvent.ACTION_MOVE, points[2], points[3]);
        touch(activity.paintView, MotionEvent.ACTION_UP, points[2], points[3]);
        clickSave(activity);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = result.getStringExtra("save_file_path");
        assertEquals(new File(dir, "out.jpg").getAbsolutePath(), path);
        assertTrue(result.getBooleanExtra("image_is_edit", false));
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(path)) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertEquals(300, saved.getWidth());
        int onStroke = saved.getPixel(150, 75);
        int offStroke = saved.getPixel(150, 20);
        assertTrue("stroke pixel " + Integer.toHexString(onStroke), Color.red(onStroke) > 150 && Color.blue(onStroke) < 120);
        assertTrue("background pixel " + Integer.toHexString(offStroke), Color.blue(offStroke) > 200 && Color.red(offStroke) < 60);
    }

    private static void layOut(EditImageActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp")
    public void stickerTappedInTheBarIsDrawnIntoTheSavedImage() throws Exception {
        EditImageActivity activity = startEditor("sticker.jpg", 0);
        layOut(activity);
        activity.mainMenuFragment.stickersButton.performClick();
        layOut(activity);
        assertEquals(SaveMode.EditMode.STICKERS, SaveMode.getInstance().getEditMode());

        // The bar lists the shipped stickers (assets/stickers); the first drawn one is tapped.
        ViewGroup bar = activity.fragmentController.stickerFragment.stickerList;
        assertEquals(4, bar.getChildCount());
        ImageView item = (ImageView) bar.getChildAt(0);
        assertTrue(item.isShown() && item.getWidth() > 0);
        int colour = ((BitmapDrawable) item.getDrawable()).getBitmap().getPixel(48, 48);
        item.performClick();
        assertEquals(1, activity.stickerView.getStickers().size());
        // Stickers tapped again applies them and goes back to the main menu.
        activity.mainMenuFragment.stickersButton.performClick();
        layOut(activity);
        assertEquals(SaveMode.EditMode.NONE, SaveMode.getInstance().getEditMode());
        clickSave(activity);

        // The sticker sits in the middle of the view, over the middle of the (centred) image.
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(new File(dir, "sticker.jpg"))) {
            saved = BitmapFactory.decodeStream(in);
        }
        int onSticker = saved.getPixel(150, 75);
        int offSticker = saved.getPixel(20, 20);
        assertTrue("sticker pixel " + Integer.toHexString(onSticker) + " for " + Integer.toHexString(colour),
                Math.abs(Color.red(onSticker) - Color.red(colour)) < 40
                        && Math.abs(Color.green(onSticker) - Color.green(colour)) < 40
                        && Math.abs(Color.blue(onSticker) - Color.blue(colour)) < 40);
        assertTrue("background pixel " + Integer.toHexString(offSticker), Color.blue(offSticker) > 200 && Color.red(offSticker) < 60);
    }

    @Test
    public void editorTurnedSidewaysComesBackWithOneMainMenuAndSaves() throws Exception {
        ActivityController<EditImageActivity> controller =
                Robolectric.buildActivity(EditImageActivity.class, editorIntent("turned.jpg", 0)).setup();
        controller.recreate();
        EditImageActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        int menus = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainMenuFragment) {
                menus++;
            }
        }
        assertEquals(1, menus);
        clickSave(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void outputTypeOneIsSavedAsPng() throws Exception {
        // MediaDelegate and the web bridge name the output .png for outputType 1.
        EditImageActivity activity = startEditor("out.png", 1);
        clickSave(activity);

        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(new File(dir, "out.png"))) {
            assertEquals(4, in.read(head));
        }
        assertEquals((byte) 0x89, head[0]);
        assertEquals('P', head[1]);
        assertEquals('N', head[2]);
        assertEquals('G', head[3]);
    }
}
