/*
 * Drives the launcher activity under Robolectric with native graphics. Each test picks a generated
 * PNG through the activity's picker result, finds the Eraseview that the activity added to its
 * container and fires the surface callbacks by hand. It then drags a finger across the view and
 * reads pixels back by drawing the view into a bitmap. The static flags in AppConstant and
 * MainAppView are shared by every Eraseview and outlive a test, so they are reset before each
 * test, and the surface is destroyed after it. One test gives the render thread a canvas of its
 * own to check that undo waits for a frame in progress.
 */
package com.FenbeVio.MenDesigner.BlazerFotoMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the launcher activity as Android does. The test stands in for the surface: its holder
 * gives the view's size as the frame, and the test calls the registered callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppPhotoEraserTest.ShadowSurface.class)
public class AppPhotoEraserTest {

    @Implements(SurfaceView.class)
    public static class ShadowSurface extends ShadowSurfaceView {
        /** What lockCanvas hands the render thread; null while the surface shows nothing. */
        static volatile Canvas frame;

        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                // The size is read on each call, so it follows the view as laid out, not its size
                // when it was built.
                return new Rect(0, 0, realView.getWidth(), realView.getHeight());
            }

            @Override
            public Canvas lockCanvas(Rect dirty) {
                // The short sleep paces any thread that locks the canvas over and over; while
                // frame is null, such a thread gets null back every 5 ms.
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return frame;
            }
        };

        /**
         * The same holder object is returned each time, so the test can reach the callbacks that
         * Eraseview registered on it.
         */
        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    private static final int PHOTO = Color.GREEN;
    /**
     * Colour the tests expect where the frame's band covers the photo, for example at (150, 260).
     */
    private static final int FRAME = Color.rgb(20, 40, 160);

    private Activity activity;
    private Eraseview view;

    /**
     * Each test starts with no shared photo, so onCreate asks the picker for one. Both AppConstant
     * switches are true, and later tests flip them to show the overlay or to drop the frame. No
     * seek bar is being dragged.
     */
    @Before
    public void sharedStateAsAtStart() {
        AppConstant.setBitmap(null);
        AppConstant.mGyngalstop = true;
        AppConstant.mGyngalViewstop = true;
        MainAppView.mGyngalSeek = false;
    }

    @After
    public void destroySurface() {
        // frame goes null before the callbacks run, so a render thread that is still running gets
        // no canvas while the surface is destroyed.
        ShadowSurface.frame = null;
        if (view != null) {
            surfaceCallbacks().forEach(callback -> callback.surfaceDestroyed(view.getHolder()));
        }
    }

    private Iterable<SurfaceHolder.Callback> surfaceCallbacks() {
        // Valid only once open has set view.
        return ((ShadowSurfaceView.FakeSurfaceHolder) view.getHolder()).getCallbacks();
    }

    /** Starts the screen and answers its picker with the given file. */
    private Intent startAndPick(byte[] file) {
        // setup runs onCreate through onResume; with no shared photo, onCreate starts the picker,
        // whose intent is taken next.
        activity = Robolectric.buildActivity(AppPhotoEraser.class).setup().get();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://photos/picked");
        // The resolver returns these bytes for the uri, so onActivityResult decodes them with
        // BitmapFactory; bytes that hold no image decode to null.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(file));
        // receiveResult calls onActivityResult with the picker's own intent, so the request code
        // matches.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return pick;
    }

    /** A green 100 x 100 photo, picked and shown, its surface created. */
    private Intent open() {
        // On the 320 px wide screen, showEraser scales this photo to 304 x 304: 320 - 320 / 20 =
        // 304, and 100 * 304 / 100 = 304.
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent pick = startAndPick(png.toByteArray());
        // Runs what setup and the result posted to the main looper before the view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        view = (Eraseview) ((ViewGroup) activity.findViewById(R.id.eraser_container)).getChildAt(0);
        // No real surface exists here, so surfaceCreated is fired by hand.
        surfaceCallbacks().forEach(callback -> callback.surfaceCreated(view.getHolder()));
        return pick;
    }

    /** A finger drag from x to x + 100 at height fingerY. */
    private void drag(float x, float fingerY) {
        // Events go through dispatchTouchEvent, as a real touch would; the finger's y stays the
        // same for the whole stroke.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, fingerY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 50, fingerY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x + 100, fingerY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x + 100, fingerY, 0));
    }

    private int pixel(int x, int y) {
        // view.draw renders the view's own drawing, apart from the render thread's canvas; each
        // call draws anew, so later changes show.
        Bitmap shown = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown.getPixel(x, y);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void startPicksAPhotoAndShowsItUnderTheFrame() {
        Intent pick = open();

        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertEquals(100, AppConstant.getBitmap().getWidth());
        // The test display's width, which onCreate stores before showing the eraser.
        assertEquals(320, MainAppView.mGyngalW);
        // The photo is 304 px wide at x = 8; the frame's band covers its lower part.
        assertEquals(0, Color.alpha(pixel(4, 50)));
        // x = 110 lies inside the photo's span from 8 to 312.
        assertEquals(PHOTO, pixel(110, 50));
        assertEquals(FRAME, pixel(150, 260));
        // A later start finds the shared photo and asks for none.
        Activity again = Robolectric.buildActivity(AppPhotoEraser.class).setup().get();
        // The bitmap is still set in AppConstant from the first start, so onCreate goes straight
        // to showEraser.
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.eraser_container)).getChildCount());
    }

    @Test
    public void pickerWithoutAPictureClosesTheScreen() {
        activity = Robolectric.buildActivity(AppPhotoEraser.class).setup().get();
        // A cancelled result with no data leaves photo null, so onActivityResult calls finish.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());

        // A second activity; text bytes make decodeStream return null, so it finishes and never
        // sets the shared bitmap.
        startAndPick("not a picture".getBytes());
        assertTrue(activity.isFinishing());
        assertNull(AppConstant.getBitmap());
    }

    @Test
    public void dragErasesTheOffsetPointAboveTheFinger() {
        open();
        float before = view.getScratchedRatio();

        // The finger runs at y = 150 from x = 60 to 160; with the offset bar at 100, the erase
        // point is 100 px higher.
        drag(60, 150);

        // Offset 100: the stroke runs at y = 50, as wide as twice the bar's starting size 20.
        assertEquals(0, Color.alpha(pixel(110, 50)));
        // y = 65 is 15 px from the stroke's centre, within half of its 40 px width.
        assertEquals(0, Color.alpha(pixel(110, 65)));
        assertEquals(PHOTO, pixel(110, 150));
        assertTrue(view.getScratchedRatio() > before);
    }

    @Test
    public void sizeBarSetsTheWidthOfTheNextStroke() {
        open();
        SeekBar size = activity.findViewById(R.id.seek_size);

        // Each progress change reaches setSeekValue through onProgressChanged. Size 5 gives a 10
        // px stroke at y = 40, and size 40 an 80 px stroke at y = 150.
        size.setProgress(5);
        drag(60, 140);
        size.setProgress(40);
        drag(60, 250);

        assertEquals(0, Color.alpha(pixel(110, 40)));
        // y = 65 is 25 px below the thin stroke, well past its 5 px half-width, so it stays nearly
        // opaque.
        assertTrue(Color.alpha(pixel(110, 65)) > 200);
        assertEquals(0, Color.alpha(pixel(110, 150)));
        // y = 180 is 30 px from y = 150, within the wide stroke's 40 px half-width.
        assertEquals(0, Color.alpha(pixel(110, 180)));
    }

    @Test
    public void offsetBarMovesTheErasePointAndHidesTheCursorWhileDragged() {
        open();
        SeekBar offset = activity.findViewById(R.id.seek_offset);
        // The bar's starting value of 100 is the offset that the other tests' numbers assume.
        assertEquals(100, offset.getProgress());

        // setSeekDistance gets 30, so a finger at y = 150 erases at y = 120.
        offset.setProgress(30);
        drag(60, 150);

        assertEquals(0, Color.alpha(pixel(110, 120)));
        assertEquals(PHOTO, pixel(110, 50));

        // Touching the bar calls onStartTrackingTouch, which sets mGyngalSeek; lifting the finger
        // calls onStopTrackingTouch, which clears it.
        offset.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(MainAppView.mGyngalSeek);
        offset.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        assertFalse(MainAppView.mGyngalSeek);
    }

    @Test
    public void undoAndRedoButtonsTakeBackAndReturnStrokes() {
        open();
        drag(60, 150);

        click(R.id.undo);
        assertEquals(PHOTO, pixel(110, 50));
        click(R.id.redo);
        assertEquals(0, Color.alpha(pixel(110, 50)));

        // A new stroke drops what could be redone.
        click(R.id.undo);
        // The finger at y = 250 erases at y = 150.
        drag(60, 250);
        // Redo finds nothing left to restore, so the undone stroke at y = 50 stays whole.
        click(R.id.redo);
        assertEquals(PHOTO, pixel(110, 50));
        assertEquals(0, Color.alpha(pixel(110, 150)));
    }

    @Test
    public void undoWaitsForTheFrameBeingDrawn() throws InterruptedException {
        open();
        drag(60, 150);
        // The render thread counts this down on its first drawPath into the canvas, then sleeps
        // 500 ms with inStrokes set.
        CountDownLatch drawing = new CountDownLatch(1);
        AtomicBoolean inStrokes = new AtomicBoolean();
        // Setting frame makes lockCanvas return this canvas, so the render thread draws the
        // strokes into it.
        ShadowSurface.frame = new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                if (drawing.getCount() > 0) {
                    inStrokes.set(true);
                    drawing.countDown();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    inStrokes.set(false);
                }
                super.drawPath(path, paint);
            }
        };
        // Waits until the render thread is inside drawPath; a timeout after 5 s means it never
        // drew.
        assertTrue(drawing.await(5, TimeUnit.SECONDS));

        // The render thread is inside the stroke loop; undo must not change the lists under it.
        click(R.id.undo);
        // inStrokes is false when click returns only if undo waited for drawPath to finish.
        assertFalse(inStrokes.get());
    }

    @Test
    public void resetButtonMakesThePhotoWholeAgain() {
        open();
        // The ratio before any drag is the baseline that reset has to restore exactly.
        float whole = view.getScratchedRatio();
        drag(60, 150);
        drag(60, 250);

        click(R.id.reset);

        assertEquals(PHOTO, pixel(110, 50));
        assertEquals(PHOTO, pixel(110, 150));
        assertEquals(whole, view.getScratchedRatio(), 0f);
    }

    @Test
    public void scratchAllClearsTheWholeView() {
        open();
        view.setScratchAll(true);
        // The ratio is a percentage, so a fully cleared view reads 100.
        assertEquals(100f, view.getScratchedRatio(), 0f);
    }

    @Test
    public void notScratchableViewIgnoresDrags() {
        open();
        view.setScratchable(false);
        drag(60, 150);
        assertEquals(PHOTO, pixel(110, 50));
    }

    @Test
    public void overlayColourShowsWhenTheViewIsStopped() {
        open();
        view.setOverlayColor(Color.RED);
        // With mGyngalViewstop false, the overlay colour covers both the photo and the frame's
        // band.
        AppConstant.mGyngalViewstop = false;
        assertEquals(Color.RED, pixel(110, 50));
        assertEquals(Color.RED, pixel(150, 260));
    }

    @Test
    public void frameSwitchLeavesTheFrameOut() {
        open();
        // With mGyngalstop false, the band at (150, 260) shows the photo beneath it.
        AppConstant.mGyngalstop = false;
        assertEquals(PHOTO, pixel(150, 260));
    }
}
