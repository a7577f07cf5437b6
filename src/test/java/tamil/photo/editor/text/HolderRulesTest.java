/*
 * Robolectric tests of the photo editor's holder, each run on a freshly set-up MainActivity with
 * no photo and an empty shared text store. They check how Holder scales a bitmap or image file to
 * fit a box, how SaveAsImage and ShareImage crop the margins around the photo, which text a touch
 * selects, and the bounds that CustomTextview puts on text size and angle. The helpers set the
 * image first and lay the holder out second, so the save reads the final view size.
 */
package tamil.photo.editor.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HolderRulesTest {

    private MainActivity activity;
    private Holder holder;

    @Before
    public void openTheEditorWithoutAPhoto() {
        // The text store is reached through a companion and outlives each activity, so it is
        // emptied first; otherwise texts from an earlier test would still be there to be touched.
        CustomTextview.Companion.GetDB().clear();
        activity = Robolectric.setupActivity(MainActivity.class);
        holder = activity.holder;
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        // Comparing "WxH" strings makes a failure show both dimensions at once.
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void fitsABitmapDownByTheLargerRatioAndUpByTheSmaller() {
        // 400x300 into 100x150 gives ratios 4 and 2, and dividing by the larger, 4, gives 100x75;
        // 300x400 into 150x100 is the same case turned.
        assertSize(100, 75, Holder.setFullImageFromFilePath(bitmap(400, 300), 100, 150));
        assertSize(75, 100, Holder.setFullImageFromFilePath(bitmap(300, 400), 150, 100));
        // 50x40 into 100x120 could grow 2 or 3 times, and the smaller factor, 2, gives 100x80; for
        // 20x40 the factors are 5 and 3, so 3 gives 60x120.
        assertSize(100, 80, Holder.setFullImageFromFilePath(bitmap(50, 40), 100, 120));
        assertSize(60, 120, Holder.setFullImageFromFilePath(bitmap(20, 40), 100, 120));
    }

    @Test
    public void fitsAFileDownByTheLargerRatioAndUpByTheSmaller() throws Exception {
        // The same four cases read from photo files of those sizes instead of bitmaps in memory.
        assertSize(100, 75, Holder.setFullImageFromFilePath(EditorTest.photo(400, 300).getPath(), 100, 150));
        assertSize(75, 100, Holder.setFullImageFromFilePath(EditorTest.photo(300, 400).getPath(), 150, 100));
        assertSize(100, 80, Holder.setFullImageFromFilePath(EditorTest.photo(50, 40).getPath(), 100, 120));
        assertSize(60, 120, Holder.setFullImageFromFilePath(EditorTest.photo(20, 40).getPath(), 100, 120));
        // a file that is not there holds no image
        assertNull(Holder.setFullImageFromFilePath(new File(activity.getFilesDir(), "gone.png").getPath(), 100, 120));
    }

    /** The picture SaveAsImage writes of a photo of the given size in a holder of the given size. */
    private Bitmap saved(int photoWidth, int photoHeight, int viewWidth, int viewHeight) throws Exception {
        holder.setImageBitmap(bitmap(photoWidth, photoHeight));
        layOut(viewWidth, viewHeight);
        return activity.SaveAsImage(holder);
    }

    private void layOut(int width, int height) {
        // EXACTLY specs force the holder to this size whatever its image asks for.
        holder.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        holder.layout(0, 0, width, height);
    }

    @Test
    public void saveCropsTheMarginsAroundThePhoto() throws Exception {
        // Each photo fits inside its view, so the saved picture is just the photo, 300x200,
        // without the view's empty margins.
        assertSize(300, 200, saved(300, 200, 300, 400));
        assertSize(200, 300, saved(200, 300, 400, 300));
        assertSize(200, 100, saved(200, 100, 400, 400));
        // wider than the view but shorter: no crop case applies, nothing is written
        assertNull(saved(400, 200, 300, 400));
        // larger than the view both ways: share has no crop case either
        holder.setImageBitmap(bitmap(400, 500));
        assertNull(activity.ShareImage(holder));
    }

    private void touchDown(float x, float y) {
        // Down time and event time are both 0; the event is recycled after dispatch because obtain
        // takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        holder.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aTouchPicksTheFirstTextWhoseBoxHoldsIt() {
        layOut(300, 400);
        CustomTextview first = new CustomTextview("First", 40, 0xFFFFFFFF, null);
        first.SETXY(10, 10);
        first.AddtoDB(first);
        CustomTextview second = new CustomTextview("Second", 40, 0xFFFFFFFF, null);
        second.AddtoDB(second);
        holder.saveBitmap();
        int width = first.getWidth();
        int height = first.getHeight();
        // the second overlaps the lower right quarter of the first
        second.SETXY(10 + width / 2, 10 + height / 2);

        // The top-left corner lies only inside the first text.
        touchDown(10, 10);
        assertSame(first, holder.activeTextView);
        // The last pixel of the second text lies outside the first, so the second is picked.
        touchDown(second.GETX() + second.getWidth() - 1, second.GETY() + second.getHeight() - 1);
        assertSame(second, holder.activeTextView);
        // This point is in both boxes, and the first text, added first, wins.
        touchDown(10 + width - 1, 10 + height - 1);
        assertSame(first, holder.activeTextView);
        // The second is selected again so the next two misses show that the active text is kept.
        touchDown(second.GETX() + second.getWidth() - 1, second.GETY() + second.getHeight() - 1);
        // right and bottom edges of the first are outside it: the active text stays
        touchDown(10 + width, 10);
        assertSame(second, holder.activeTextView);
        touchDown(10, 10 + height);
        assertSame(second, holder.activeTextView);
    }

    @Test
    public void sizeAndAngleStayWithinTheirBounds() {
        CustomTextview text = new CustomTextview("Text", 40, 0xFFFFFFFF, null);
        // 19 is below the minimum of 20 and is ignored, so the size stays 40.
        text.setSize(19);
        assertEquals(40, text.getSize());
        text.setSize(20);
        assertEquals(20, text.getSize());
        // TOTALSIZE is the inclusive upper bound, so one more is ignored.
        text.setSize(Holder.TOTALSIZE + 1);
        assertEquals(20, text.getSize());
        text.setSize(Holder.TOTALSIZE);
        assertEquals(Holder.TOTALSIZE, text.getSize());

        // The angle accepts 0 to 360 inclusive; -1 is ignored and leaves the starting 0.
        text.setAngle(-1);
        assertEquals(0, text.getCustomAngle());
        text.setAngle(360);
        assertEquals(360, text.getCustomAngle());
        text.setAngle(361);
        assertEquals(360, text.getCustomAngle());
    }
}
