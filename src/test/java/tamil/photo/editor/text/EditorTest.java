/*
 * Tests MainActivity's editor on a 640×480 photo with a red left half and a blue right half. It
 * covers fitting, dragging and double-tap editing of texts, and the add, delete and clear actions.
 * It also covers saving and sharing to storage, store links, and pressing back twice to leave.
 * Each setup resets storage, clears the static text list from CustomTextview's GetDB, and opens
 * the activity with the photo path under "KEY". Setup then waits until the Holder has an active
 * text. GalleryTest and SuggestionsTest also use the static helpers photo, idleUntil and
 * deviceStorage.
 */
package tamil.photo.editor.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.moe.pushlibrary.MoEHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import tamil.photo.editor.R;
import tamil.photo.editor.mozhi.TextEditorDialogFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    private MainActivity activity;
    private Holder holder;

    /** A photo file, red on the left half and blue on the right. */
    public static File photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.RED);
        // Columns from width/2 onward turn blue; for 640 wide, columns 320 to 639.
        for (int x = width / 2; x < width; x++) for (int y = 0; y < height; y++) bitmap.setPixel(x, y, Color.BLUE);
        // The size in the name keeps photos of different sizes in separate files.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo-" + width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Lets the main looper and background tasks run until the condition holds (bounded). */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds: 40 s of looper time and about 8 s of real time.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Fails with "timed out" if the condition never held.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Storage laid out as on a device, public Pictures inside external storage. FileProvider keeps the
     * roots it found first, which were another test's storage.
     */
    public static void deviceStorage() throws Exception {
        // Puts the public directories, Pictures among them, under the external storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Reads FileProvider's private static root cache by reflection; clearing it makes the
        // roots rebuild from the current storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Before
    public void openThePhoto() throws Exception {
        deviceStorage();
        // The text list is static and outlives each test; clearing it makes the placeholder index
        // 0.
        CustomTextview.Companion.GetDB().clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("KEY", photo(640, 480).getPath());
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        holder = activity.holder;
        // The placeholder text appears only after the photo has loaded in the background.
        idleUntil(() -> holder.activeTextView != null);
    }

    /** Draws the editor as the screen would; a text gets its size when drawn. */
    private void frame() {
        // Draws on a canvas backed by a bitmap the size of the holder.
        holder.draw(new Canvas(Bitmap.createBitmap(holder.getWidth(), holder.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private void touch(int action, float x, float y, long time) {
        // The event times decide whether two taps count as a double tap.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        holder.dispatchTouchEvent(event);
        event.recycle();
    }

    private void menu(int id) {
        Toolbar toolbar = activity.findViewById(R.id.my_aweseome_toolbar);
        // Makes a missing menu item fail the test instead of doing nothing.
        assertNotNull(toolbar.getMenu().findItem(id));
        toolbar.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog TextEditorDialogFragment shows, its text typed and Done tapped. */
    private String typeAndDone(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = activity.getSupportFragmentManager()
                .findFragmentByTag(TextEditorDialogFragment.Companion.getTAG()).getView();
        EditText editText = dialog.findViewById(R.id.add_text_edit_text);
        // Returns the text the dialog opened with, read before anything is typed.
        String shown = editText.getText().toString();
        editText.setText(text);
        dialog.findViewById(R.id.add_text_done_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    private static String lastEvent() {
        List<String> events = MoEHelper.getInstance(RuntimeEnvironment.getApplication()).getTrackedEvents();
        return events.get(events.size() - 1);
    }

    @Test
    public void loadsThePhotoFittedWithThePlaceholderTextActive() {
        // The 640×480 photo is shown as a 320×240 drawable.
        assertEquals(320, holder.getDrawable().getIntrinsicWidth());
        assertEquals(240, holder.getDrawable().getIntrinsicHeight());
        assertEquals("Double Tap to Edit Text", holder.activeTextView.getText());
        assertSame(holder.activeTextView, CustomTextview.Companion.GetDB().get(0));
    }

    @Test
    public void aDraggedTextFollowsTheFinger() {
        frame();
        CustomTextview text = holder.activeTextView;
        // 5 px inside the text's top-left corner, so the touch lands on the text.
        touch(MotionEvent.ACTION_DOWN, text.GETX() + 5, text.GETY() + 5, 0);
        touch(MotionEvent.ACTION_MOVE, 150, 200, 50);
        touch(MotionEvent.ACTION_UP, 150, 200, 100);
        // The text ends up centred on the last finger point: x is 150 minus half its width.
        assertEquals(150 - text.getWidth() / 2, text.GETX(), 0);
        assertEquals(200 - text.getHeight() / 2, text.GETY(), 0);
        // A finished drag leaves whole_bitmap set.
        assertNotNull(holder.whole_bitmap);
    }

    @Test
    public void aDoubleTapEditsTheText() {
        frame();
        float x = holder.activeTextView.GETX() + 5;
        float y = holder.activeTextView.GETY() + 5;
        // Two 10 ms taps 100 ms apart fit within the platform's double-tap timeout.
        touch(MotionEvent.ACTION_DOWN, x, y, 0);
        touch(MotionEvent.ACTION_UP, x, y, 10);
        touch(MotionEvent.ACTION_DOWN, x, y, 100);
        touch(MotionEvent.ACTION_UP, x, y, 110);
        assertEquals("Double Tap to Edit Text", typeAndDone("Vanakkam"));
        assertEquals("Vanakkam", holder.activeTextView.getText());
        // Editing changes the existing text; it adds no new one.
        assertEquals(1, CustomTextview.Companion.GetDB().size());
    }

    @Test
    public void addAddsANewActiveTextOfSize50EvenWithNoActiveText() {
        menu(R.id.action_add);
        // The leading space is trimmed: " Puthu" becomes "Puthu".
        typeAndDone(" Puthu");
        assertEquals(2, CustomTextview.Companion.GetDB().size());
        assertEquals("Puthu", holder.activeTextView.getText());
        assertEquals(50, holder.activeTextView.getSize());
        assertSame(holder.activeTextView, CustomTextview.Companion.GetDB().get(1));

        menu(R.id.action_delete);
        // After delete there is no active text, yet Add still adds one, and it is white.
        menu(R.id.action_add);
        typeAndDone("Innoru");
        assertEquals("Innoru", holder.activeTextView.getText());
        assertEquals(Color.WHITE, holder.activeTextView.getCustomColor());
    }

    @Test
    public void deleteRemovesTheActiveTextAndClearRemovesAll() {
        CustomTextview placeholder = holder.activeTextView;
        menu(R.id.action_add);
        typeAndDone("Iru");
        menu(R.id.action_delete);
        // Delete removes only the active text, so the placeholder stays.
        assertEquals(Collections.singletonList(placeholder), CustomTextview.Companion.GetDB());
        assertEquals(null, holder.activeTextView);
        assertEquals("Delete", lastEvent());

        // Clear empties the list even when there is no active text.
        menu(R.id.clearText);
        assertTrue(CustomTextview.Companion.GetDB().isEmpty());
        assertEquals("clearText", lastEvent());
    }

    @Test
    public void saveWritesThePictureToTheGallery() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Tamil Photo Editor");
        menu(R.id.action_save);
        // The expected toast has two spaces, matching the app's text.
        idleUntil(() -> "Image is saved  to gallery".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(320, picture.getWidth());
        assertEquals(240, picture.getHeight());
        // x=40 lies in the left half of the 320-wide picture and x=280 in the right, so each half
        // kept its colour.
        assertEquals(Color.RED, picture.getPixel(40, 200));
        assertEquals(Color.BLUE, picture.getPixel(280, 200));
        // The first broadcast asks the media scanner to index the saved file.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        assertEquals("Save", lastEvent());
    }

    @Test
    public void saveKeepsEveryEarlierPicture() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Tamil Photo Editor");
        folder.mkdirs();
        // 9,999 files with only Image-1234 missing; the save must fill that gap and leave the rest
        // alone.
        for (int i = 0; i < 10000; i++) if (i != 1234) new File(folder, "Image-" + i + ".png").createNewFile();
        menu(R.id.action_save);
        idleUntil(() -> "Image is saved  to gallery".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10000, folder.list().length);
        // A non-zero length shows the gap was written.
        assertTrue(new File(folder, "Image-1234.png").length() > 0);
    }

    @Test
    public void aFolderThatCannotBeWrittenIsReportedAndNothingIsShared() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A file with the folder's name blocks the folder from being made.
        new File(pictures, "Tamil Photo Editor").createNewFile();
        menu(R.id.action_save);
        idleUntil(() -> "The image could not be saved".equals(ShadowToast.getTextOfLatestToast()));

        menu(R.id.action_share);
        // The dialog shown for sharing closes, and nothing is started.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareWritesThePictureAndOffersIt() throws Exception {
        menu(R.id.action_share);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        // The file written for sharing is found through the scan broadcast's Uri.
        File file = new File(scan.getData().getPath());
        assertArrayEquals(Files.readAllBytes(file.toPath()), activity.getContentResolver().openInputStream(stream).readAllBytes());
        // The shared picture has the fitted height of 240.
        assertEquals(240, BitmapFactory.decodeFile(file.getPath()).getHeight());
    }

    @Test
    public void rateAndMoreAppsOpenTheStoreOrElseTheWebPage() {
        menu(R.id.rateapps);
        assertEquals("market://details?id=tamil.photo.editor",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("RateApps", lastEvent());

        // no store app: only a browser can open it
        String web = "https://play.google.com/store/apps/details?id=app.textlayer";
        // Only the web intent resolves. checkActivities(true) makes starting any other intent
        // fail, so the store link cannot open.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        menu(R.id.moreapps);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("MoreApps", lastEvent());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After 2.1 s the first press has expired, so this press counts as a new first one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // Two presses within the window finish the activity.
        assertTrue(activity.isFinishing());
    }
}
