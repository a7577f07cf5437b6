/*
 * Tests the two online galleries against an HTTP server from ImageHostServer. For each gallery and
 * image number, the server's colorOf gives the colour that image holds. Pagers are opened from the
 * landing grid or directly with "KEY_POSITION", and are driven through their toolbar menu.
 * idleUntil then waits for a toast or a started activity. Files written under external storage's
 * "temp" folder are checked by their centre pixel. Image numbers count from one: position 2 is
 * image 3, position 40 is image 41.
 */
package tamil.photo.editor.OnlineGallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tamil.photo.editor.text.EditorTest.deviceStorage;
import static tamil.photo.editor.text.EditorTest.idleUntil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.ImageHostServer;
import tamil.photo.editor.R;
import tamil.photo.editor.text.MainActivity;
import tamil.photo.editor.text.crop.LandingActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    private HttpServer server;
    /**
     * Save, share and edit write pic-N.jpg files here; some tests create or block it first.
     */
    private final File temp = new File(Environment.getExternalStorageDirectory(), "temp");

    @Before
    public void startTheImageHost() throws Exception {
        // Resets storage and FileProvider's cached roots, so share Uris resolve against this
        // test's storage.
        deviceStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 picks a free port; the real one is read back from getAddress.
        server = ImageHostServer.start(0);
        // The server's port goes into the http.proxyPort system property; stopTheImageHost sets it
        // back.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @After
    public void stopTheImageHost() {
        // Port 9 replaces this server's port once the server stops; stop(0) does not wait for open
        // exchanges.
        System.setProperty("http.proxyPort", "9");
        server.stop(0);
    }

    /** Taps a cell of the landing grid, after a tap on the gallery's button, and opens the pager it starts. */
    private <T extends AppCompatActivity> T openFromLanding(int button, int cell, Class<T> pager) {
        LandingActivity landing = Robolectric.setupActivity(LandingActivity.class);
        landing.findViewById(button).performClick();
        GridView grid = landing.findViewById(R.id.grid);
        // Lets the grid lay out the new adapter's cells, so getChildAt(cell) finds a view.
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(cell), cell, 0);
        Intent intent = shadowOf(landing).getNextStartedActivity();
        assertEquals(pager.getName(), intent.getComponent().getClassName());
        assertEquals(cell, intent.getIntExtra("KEY_POSITION", -1));
        // Starts the pager with the very intent the landing sent.
        return Robolectric.buildActivity(pager, intent).setup().get();
    }

    /** Taps a menu item; the device may collect garbage while the download runs. */
    private static void menu(AppCompatActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.my_aweseome_toolbar)).getMenu().performIdentifierAction(id, 0);
        // Forces a garbage collection while the download is in flight, so the result must survive
        // one.
        System.gc();
    }

    private static void assertHoldsImage(String gallery, int n, File file) {
        Bitmap image = BitmapFactory.decodeFile(file.getPath());
        int expected = ImageHostServer.colorOf(gallery, n);
        // Only the centre pixel is sampled. Each channel may differ by up to 4 because JPEG
        // compression shifts colours slightly.
        int actual = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        assertEquals(Color.red(expected), Color.red(actual), 4);
        assertEquals(Color.green(expected), Color.green(actual), 4);
        assertEquals(Color.blue(expected), Color.blue(actual), 4);
    }

    @Test
    public void anExpressionOpensAtItsPlaceAndEditOpensTheEditorWithIt() throws Exception {
        GalleryActivty gallery = openFromLanding(R.id.expressions, 2, GalleryActivty.class);
        // Opens at position 2, which is image 3, the number checked below.
        assertEquals(2, gallery.viewPager.getCurrentItem());
        menu(gallery, R.id.edit);
        idleUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        // The folder starts empty, so the first write takes pic-1.
        File picture = new File(temp, "pic-1.jpg");
        assertEquals(picture.getPath(), editor.getStringExtra("KEY"));
        assertHoldsImage("funny_expressions", 3, picture);
    }

    @Test
    public void aFunnyPicCanBeSavedSharedAndEdited() throws Exception {
        GalleryActivty2 gallery = openFromLanding(R.id.funny_pics, 4, GalleryActivty2.class);
        // swiped on to an image not loaded yet
        gallery.viewPager.setCurrentItem(40);
        menu(gallery, R.id.action_save);

        idleUntil(() -> "Image is saved".equals(ShadowToast.getTextOfLatestToast()));
        // Position 40 is image 41. The save was the first write, so it went to pic-1.
        assertHoldsImage("funny_pics", 41, new File(temp, "pic-1.jpg"));

        // Share writes its own copy, the second file, pic-2.
        menu(gallery, R.id.action_share);
        idleUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Only the read-grant bit is compared; other flags may be set too.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Reading the content Uri gives the same bytes as pic-2 on disk.
        assertArrayEquals(Files.readAllBytes(new File(temp, "pic-2.jpg").toPath()),
                gallery.getContentResolver().openInputStream(stream).readAllBytes());
        assertHoldsImage("funny_pics", 41, new File(temp, "pic-2.jpg"));

        menu(gallery, R.id.edit);
        idleUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        // The third write of the test takes pic-3.
        assertEquals(new File(temp, "pic-3.jpg").getPath(), shadowOf(gallery).getNextStartedActivity().getStringExtra("KEY"));
    }

    @Test
    public void theListsNumberTheImagesFromOne() {
        // Lists of 200 and 300 URLs numbered from (1), so index i holds image i+1.
        assertEquals(200, URLL.url_list.size());
        assertEquals(300, URLL.url_list1.size());
        assertEquals("http://images.example/app/funny_expressions/(1).jpg", URLL.url_list.get(0));
        assertEquals("http://images.example/app/funny_expressions/(200).jpg", URLL.url_list.get(199));
        assertEquals("http://images.example/app/funny_pics/(1).jpg", URLL.url_list1.get(0));
        assertEquals("http://images.example/app/funny_pics/(300).jpg", URLL.url_list1.get(299));
    }

    @Test
    public void saveTakesTheFirstFreeName() throws Exception {
        temp.mkdirs();
        new File(temp, "pic-1.jpg").createNewFile();
        // With pic-1 and pic-3 taken, the first free name is pic-2.
        new File(temp, "pic-3.jpg").createNewFile();
        GalleryActivty2 gallery = Robolectric.buildActivity(GalleryActivty2.class,
                new Intent().putExtra("KEY_POSITION", 7)).setup().get();
        menu(gallery, R.id.action_save);
        idleUntil(() -> "Image is saved".equals(ShadowToast.getTextOfLatestToast()));
        assertHoldsImage("funny_pics", 8, new File(temp, "pic-2.jpg"));
        // pic-3 stays empty, so the save did not overwrite it.
        assertEquals(0, new File(temp, "pic-3.jpg").length());
    }

    @Test
    public void aPictureThatCannotBeWrittenIsReportedAndNotEdited() throws Exception {
        // a file stands where the temp folder would go
        temp.getParentFile().mkdirs();
        // A plain file named temp means the folder cannot be made, so writing fails.
        temp.createNewFile();
        GalleryActivty gallery = Robolectric.buildActivity(GalleryActivty.class,
                new Intent().putExtra("KEY_POSITION", 5)).setup().get();
        menu(gallery, R.id.edit);
        idleUntil(() -> "The image could not be saved".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // After the failed write no editor opens and the pager stays open.
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void aFailedDownloadShowsTheToastAndOpensNothing() throws Exception {
        // With the server stopped, the download fails.
        server.stop(0);
        GalleryActivty gallery = Robolectric.buildActivity(GalleryActivty.class,
                new Intent().putExtra("KEY_POSITION", 150)).setup().get();
        menu(gallery, R.id.edit);
        idleUntil(() -> "The Image is not loaded ,pls swipe next page ".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // A failed download leaves no file behind.
        assertFalse(new File(temp, "pic-1.jpg").exists());
    }
}
