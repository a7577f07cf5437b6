package tamil.photo.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;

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
        assertEquals("AppOpen", events.get(events.size() - 1));
        assertEquals("0123456789abcdef", MoEHelper.getInstance(activity).getUniqueId());
    }
}
