package tamil.photo.editor.text.fragment;

import android.app.Fragment;
import android.os.Bundle;

import tamil.photo.editor.text.MainActivity;

/**
 * Keeps the path of the photo to edit and hands it to the activity's Holder, which loads and fits it
 * once it has a size. It has no view of its own.
 */
public class CropFragment extends Fragment {

    private static final String ARG_IMAGE_PATH = "image_path";

    public static CropFragment newInstance(String imagePath) {
        CropFragment fragment = new CropFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_PATH, imagePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).holder.setImagePath(getArguments().getString(ARG_IMAGE_PATH));
    }
}
