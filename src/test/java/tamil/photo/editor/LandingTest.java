/*
 * Robolectric tests for LandingActivity. They check the toolbar title, the gallery fragment, and
 * the "AppOpen" event with the device id. They also cover the permission request and its
 * follow-ups, and the picker path through SimplePhotoGalleryListFragment into MainActivity. Each
 * test gets its own activity from setupActivity, which runs it through resume, so the permission
 * request and the tracking have already happened when the assertions start.
 */
package tamil.photo.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;


import com.moe.pushlibrary.MoEHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import tamil.photo.editor.crop.SimplePhotoGalleryListFragment;
import tamil.photo.editor.text.MainActivity;
import tamil.photo.editor.text.crop.LandingActivity;

@RunWith(RobolectricTestRunner.class)
public class LandingTest {

    @Before
    public void giveDeviceAnId() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before any activity exists, so the unique id the tracker reads is this known value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @Test
    public void opensWithToolbarGalleryAndTracksAppOpen() {
        LandingActivity activity = Robolectric.setupActivity(LandingActivity.class);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Tamil Photo Editor", toolbar.getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof SimplePhotoGalleryListFragment);
        List<String> events = MoEHelper.getInstance(activity).getTrackedEvents();
        // Only the last event is checked, so earlier tracked events do not matter.
        assertEquals("AppOpen", events.get(events.size() - 1));
        assertEquals("0123456789abcdef", MoEHelper.getInstance(activity).getUniqueId());
    }

    @Test
    public void asksMissingPermissionsInOneRequestAndChecksAgainAfterTheResult() {
        LandingActivity activity = Robolectric.setupActivity(LandingActivity.class);
        // This is the request made during setup; its code and array are reused below to answer it.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // All three missing permissions go out in one request, in this order.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, request.requestedPermissions);

        // the person grants all but the camera: a dialog says why, and OK asks for the camera alone
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the rationale flag true, the dialog explains the reason and asks again rather than
        // pointing to settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, so only the third permission, the
        // camera, is refused.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, -1});
        // No new request happens until the dialog's OK, so the last request is still the original
        // three.
        assertArrayEquals(request.requestedPermissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the button click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The second request holds only what is still missing.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // denied for good: the dialog leads to the app's settings
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // A denial with the rationale flag false means the person chose not to be asked again, so
        // OK leads to settings.
        activity.onRequestPermissionsResult(request.requestCode, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aPickedPhotoOpensTheEditorWithItsFile() throws Exception {
        // A real 30×20 PNG, so its size can be checked after the fragment has copied it.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LandingActivity activity = Robolectric.setupActivity(LandingActivity.class);
        activity.findViewById(R.id.pick_photo).performClick();
        // No picker runs; the test answers the start-for-result intent itself.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A file Uri, which the content resolver opens directly.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        // Decoding the path sent under "KEY" proves the whole image was copied: it comes back 30
        // by 20.
        Bitmap opened = android.graphics.BitmapFactory.decodeFile(editor.getStringExtra("KEY"));
        assertNotNull(opened);
        assertEquals(30, opened.getWidth());
        assertEquals(20, opened.getHeight());
    }
}
