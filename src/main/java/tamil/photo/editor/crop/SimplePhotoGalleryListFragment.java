/*
 * Builds the landing screen: a grid fed by one of two image adapters, and a button that starts the
 * system picker for an image. Tapping a grid cell starts the pager activity that matches the shown
 * images, with the tapped position under "KEY_POSITION". A picked image comes back through
 * onActivityResult. That method copies its bytes into a cache file and starts MainActivity with
 * that file's path under "KEY". The gridView field is set in onCreateView before the first
 * showGallery call, and showGallery depends on it.
 */
package tamil.photo.editor.crop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tamil.photo.editor.OnlineGallery.GalleryActivty;
import tamil.photo.editor.OnlineGallery.GalleryActivty2;
import tamil.photo.editor.OnlineGallery.ImageAdapter;
import tamil.photo.editor.OnlineGallery.ImageAdapter2;
import tamil.photo.editor.R;
import tamil.photo.editor.text.MainActivity;

/**
 * The landing screen's content: a photo from the device through the system picker, or one of the two
 * online galleries shown in the grid.
 */
public class SimplePhotoGalleryListFragment extends Fragment {

    /**
     * Ties the picker's answer back to onActivityResult; any other request code is ignored there.
     */
    private static final int REQUEST_PICK_PHOTO = 1;
    /**
     * Assigned in onCreateView. showGallery reads it, so showGallery only works once the view
     * exists.
     */
    private GridView gridView;

    public static SimplePhotoGalleryListFragment newInstance() {
        return new SimplePhotoGalleryListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.gallery_list, container, false);
        gridView = rootView.findViewById(R.id.grid);
        rootView.findViewById(R.id.pick_photo).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_PHOTO));
        // Each button builds a fresh adapter and also replaces the click listener, so taps always
        // open the pager that matches the images shown.
        rootView.findViewById(R.id.expressions).setOnClickListener(
                v -> showGallery(new ImageAdapter(getActivity()), GalleryActivty.class));
        rootView.findViewById(R.id.funny_pics).setOnClickListener(
                v -> showGallery(new ImageAdapter2(getActivity()), GalleryActivty2.class));
        // The expressions are shown at once, so the grid has content before any button is tapped.
        showGallery(new ImageAdapter(getActivity()), GalleryActivty.class);
        return rootView;
    }

    /**
     * Fills the grid from the adapter. A tap opens the gallery's pager at the tapped image.
     */
    private void showGallery(BaseAdapter adapter, Class<? extends Activity> pager) {
        gridView.setAdapter(adapter);
        // The grid index is passed unchanged; GalleryTest taps cell 2 and expects the pager at 2.
        gridView.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(getActivity(), pager).putExtra("KEY_POSITION", position)));
    }

    /**
     * Copies the picked photo to a file of the app's own, since the editor reads a file path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, another request code or a missing Uri returns quietly, with no toast.
        if (requestCode != REQUEST_PICK_PHOTO || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null) {
            return;
        }
        // The name is fixed, so each pick overwrites the previous copy.
        File file = new File(requireContext().getCacheDir(), "picked_photo");
        try (InputStream in = requireContext().getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // On a read or write error the user gets a toast and the editor is not started.
            Toast.makeText(getActivity(), "The photo could not be read", Toast.LENGTH_SHORT).show();
            return;
        }
        // "KEY" is the extra that EditorTest also uses to hand MainActivity a photo path.
        startActivity(new Intent(getActivity(), MainActivity.class).putExtra("KEY", file.getPath()));
    }
}
