/*
 * Shows the images listed in URLL.url_list as a swipeable full-screen pager, and lets the user
 * send the shown image to the editor. NavigationPagerAdapter makes one NaviagtionFragment per page
 * and hands it the whole URL list and its index; the fragment loads its URL into an ImageView with
 * Picasso and copies both values into this class's static fields. The toolbar's edit action reads
 * urlList from those fields, downloads the current page's image again through a Picasso Target,
 * writes it as a numbered JPEG under the external storage temp folder, and starts MainActivity
 * with that path. Because urlList is only filled by a fragment, at least one page must have built
 * its view before the edit action can run.
 */
package tamil.photo.editor.OnlineGallery;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import tamil.photo.editor.R;
import tamil.photo.editor.text.MainActivity;

public class GalleryActivty extends AppCompatActivity {

    ViewPager viewPager;
    NavigationPagerAdapter adapter;
    /**
     * Written by every page fragment as it builds its view. The pager builds neighbour pages ahead
     * of time, so this holds the index of the last page built, which need not be the page on
     * screen.
     */
    static int currentPosition;
    Toolbar toolbar;
    /**
     * Static, so it is shared by every instance of this activity. It is null until the first
     * fragment's onCreateView runs, and the edit action reads it without a null check.
     */
    static ArrayList<String> urlList;
    /**
     * Picasso holds a Target only weakly, so the one in use is kept here until its download ends.
     */
    Target target;
    /**
     * Both the fragments and the edit action overwrite this. The edit action assigns it before
     * each download, so a value left by a fragment is never used for saving.
     */
    static String currentUrl;
    private String[] mPlanetTitles;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);


        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Intent intent = getIntent();
        // Index of the page to show first, sent by the caller. Without the extra the gallery opens
        // at page 0.
        int startPosition = intent.getIntExtra("KEY_POSITION", 0);

        toolbar = findViewById(R.id.my_aweseome_toolbar);
        toolbar.setTitle("Expressions");
        setSupportActionBar(toolbar);

        // The navigation icon closes the activity and goes back to the previous screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    // home finishes and then falls through to the edit action
                    case android.R.id.home:
                        finish();

                    case R.id.edit:
                        // The pager's current item is used here rather than currentPosition,
                        // because currentPosition follows the last fragment built, which can be a
                        // neighbour of the visible page.
                        currentUrl = urlList.get(viewPager.getCurrentItem());
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            // Assigning the new Target to the field inside the call keeps a strong
                            // reference to it while Picasso loads. Each tap replaces the
                            // reference, so only the latest request's Target is held by this
                            // field.
                            Picasso.with(getApplicationContext()).load(currentUrl).into(target = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    OutputStream outputStream = null;
                                    String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                                    File folder = new File(extStorageDirectory + "/temp");
                                    // The result of mkdirs is not checked. If the folder is still
                                    // missing, opening the stream below throws, and the editor is
                                    // not opened.
                                    folder.mkdirs();
                                    // Searches pic-1.jpg, pic-2.jpg and so on for the first name
                                    // not yet taken. For example, if pic-1 and pic-2 exist, it
                                    // checks 1 and 2, stops at 3 with file set to pic-3.jpg, and
                                    // leaves i at 4.
                                    int i = 1;
                                    File file;
                                    boolean nameIsFree = false;
                                    do {
                                        file = new File(extStorageDirectory + "/temp", "pic-" + i + ".jpg");
                                        if (!file.exists()) {
                                            nameIsFree = true;
                                        }
                                        i++;
                                    } while (!nameIsFree);
                                    try {
                                        outputStream = new FileOutputStream(file);
                                        // Quality 100 is the highest JPEG quality. The stream is
                                        // flushed and closed before the editor is started, so the
                                        // file is complete when MainActivity opens it.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                        outputStream.flush();
                                        outputStream.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), "The image could not be saved", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // Reached only after a successful write. The file path is
                                    // passed under "KEY", and finish removes the gallery so that
                                    // going back from the editor does not return here.
                                    startActivity(new Intent(GalleryActivty.this, MainActivity.class).putExtra("KEY", file.getPath()));
                                    finish();
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    Toast.makeText(getApplicationContext(),
                                            "Image is loading ....please wait few seconds", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    Toast.makeText(getApplicationContext(),
                                            "The Image is not loaded ,pls swipe next page ", Toast.LENGTH_SHORT).show();
                                }

                            });

                        } else {
                            Toast.makeText(getApplicationContext(), "Memory card not found", Toast.LENGTH_SHORT).show();
                        }

                        break;

                }
                return false;
            }
        });

        // The adapter gets the shared URLL.url_list, which URLL fills with 200 URLs as an
        // ArrayList. getItem relies on that type.
        adapter= new NavigationPagerAdapter(getFragmentManager(), URLL.url_list);

        viewPager = findViewById(R.id.gallerypager);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(startPosition);

        mTitle = mDrawerTitle = getTitle();

    }



    //Fragment class showing one image of the gallery pager

    public static class NaviagtionFragment extends android.app.Fragment {

        public static final String ARG_OBJECT = "object";

        //get the view and set the image  in viewpager from picasso
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
              // Inflate the layout for this fragment
            View rootView = inflater.inflate(
                    R.layout.item_pager, container, false);

            Picasso pic = Picasso.with(getActivity().getBaseContext());

            Bundle args = getArguments();
            // These arguments come from NavigationPagerAdapter.getItem: "position" is this page's
            // index and "key" is the full URL list. Copying them into the static fields is what
            // lets the activity's edit action reach urlList.
            currentPosition = args.getInt("position");
            urlList = args.getStringArrayList("key");
            currentUrl = urlList.get(currentPosition);

            ViewHolder holder = new ViewHolder();
            holder.imageView = rootView.findViewById(R.id.imageView1);
            holder.progressBar = rootView.findViewById(R.id.progressBar1);
            // Tints the indeterminate spinner white.
            holder.progressBar.getIndeterminateDrawable().
                    setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);


            // The spinner is hidden on both success and error, so a failed load leaves an empty
            // page instead of a spinner that never stops.
            pic.load(currentUrl).into(holder.imageView, new Callback() {
                @Override
                public void onSuccess() {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError() {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                }
            });

            return rootView;
        }

        /**
         * A new holder is made on each onCreateView. It only groups the two views so the Picasso
         * callback can reach the progress bar.
         */
        public class ViewHolder {

            ImageView imageView;
            ProgressBar progressBar;

        }

    }

    //The adapter class for viewpager to swipe the images in galllery
    public static class NavigationPagerAdapter extends FragmentStatePagerAdapter {
        List<String> urlList;

        public NavigationPagerAdapter(FragmentManager fm, List<String> list) {
            super(fm);
            this.urlList = list;
         }

        @Override
        public int getCount() {

            return urlList.size();

        }

        @Override
        public Fragment getItem(int i) {
            // A fresh fragment is created for every page. FragmentStatePagerAdapter can drop pages
            // that are off screen and call getItem again when they come back.
            Fragment fragment = new NaviagtionFragment();

            Bundle args = new Bundle();
            // The cast only succeeds if the list given to the constructor is an ArrayList; any
            // other List type throws ClassCastException here.
            args.putStringArrayList("key", (ArrayList<String>) urlList);
            args.putInt("position", i);
            fragment.setArguments(args);

            return fragment;

        }
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are 1-based: position 0 gives "OBJECT 1".
            return "OBJECT " + (position + 1);
        }

    }

    //create the menu with the edit action
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit, menu);
        // The edit item comes from R.menu.edit and is handled by the toolbar's menu item listener
        // set in onCreate.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
