/*
 * Shows the images listed in URLL.url_list1 as a swipeable full-screen pager with three toolbar
 * actions: save, edit and share. Each action reads the current page's URL, downloads the image
 * through a Picasso Target, and writes it to the first free pic-N.jpg in the external storage temp
 * folder. Save then only reports the result, edit opens MainActivity with the file path and closes
 * the gallery, and share sends the file through a FileProvider content URI in a chooser. As in the
 * first gallery, the page fragments fill the static urlList that the actions read, so a page must
 * have built its view before any action can run.
 */
package tamil.photo.editor.OnlineGallery;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import androidx.core.content.FileProvider;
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

public class GalleryActivty2 extends AppCompatActivity {
    ViewPager viewPager;
    NavigationPagerAdapter adapter;
    Toolbar toolbar;

    /**
     * Filled by NaviagtionFragment.onCreateView from its arguments. Being static, it is shared by
     * every instance of this activity, and it stays null until the first page is built.
     */
    static ArrayList<String> urlList;
    /**
     * Picasso holds a Target only weakly, so the one in use is kept here until its download ends.
     */
    Target target;
    /**
     * Overwritten by each fragment and by each toolbar action. Every action assigns it before
     * downloading, so a value left by a fragment is never the one saved.
     */
    static String currentUrl;
    private String[] mPlanetTitles;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    /**
     * Holds the index of the last page fragment built. Because the pager builds neighbour pages
     * too, this can differ from the page on screen, so the actions use viewPager.getCurrentItem
     * instead.
     */
    static int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Intent intent = getIntent();
        // Page to open first, chosen by the caller. If the extra is missing the gallery starts at
        // page 0.
        int startPosition = intent.getIntExtra("KEY_POSITION", 0);
        toolbar = findViewById(R.id.my_aweseome_toolbar);
        toolbar.setTitle("Funny Pics");

        setSupportActionBar(toolbar);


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
                    case R.id.action_save:
                        // The current item of the pager picks the URL, so the saved image matches
                        // what the user sees.
                        currentUrl = urlList.get(viewPager.getCurrentItem());
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            // Assigning the Target to the field inside the call keeps it strongly
                            // referenced while the download runs. A later tap on any action
                            // replaces this reference with the new Target.
                            Picasso.with(getApplicationContext()).load(currentUrl).into(target = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    OutputStream outputStream = null;
                                    String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                                    File folder = new File(extStorageDirectory + "/temp");
                                    // The mkdirs result is ignored. A folder that cannot be
                                    // created makes the stream constructor throw, and the catch
                                    // below tells the user.
                                    folder.mkdirs();
                                    // Probes pic-1.jpg upward for the first name that does not
                                    // exist yet. With pic-1 to pic-4 present, the loop stops at
                                    // pic-5.jpg with i left at 6. Earlier files are never
                                    // overwritten.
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
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                        outputStream.flush();
                                        outputStream.close();
                                        // This toast runs only when compress, flush and close all
                                        // finished without throwing. No other step follows the
                                        // save, so the catch needs no return.
                                        Toast.makeText(getApplicationContext(), "Image is saved", Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), "The image could not be saved", Toast.LENGTH_SHORT).show();
                                    }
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
                    case R.id.edit:

                        // Same download and write steps as the save action, but after a successful
                        // write the path is passed on to the editor.
                        currentUrl = urlList.get(viewPager.getCurrentItem());
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            Picasso.with(getApplicationContext()).load(currentUrl).into(target = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    OutputStream outputStream = null;
                                    String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                                    File folder = new File(extStorageDirectory + "/temp");
                                    // The editor is started only if the stream below opens and the
                                    // write succeeds.
                                    folder.mkdirs();
                                    // Picks the first free pic-N.jpg in the same way as the save
                                    // action, so edit and save never overwrite each other's files.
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
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                        outputStream.flush();
                                        outputStream.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), "The image could not be saved", Toast.LENGTH_SHORT).show();
                                        // Without this return, the editor would be opened with the
                                        // path of a file that was not written.
                                        return;
                                    }
                                    // The absolute path goes under "KEY", and finish removes the
                                    // gallery so that going back from the editor does not return
                                    // to it.
                                    startActivity(new Intent(GalleryActivty2.this, MainActivity.class).putExtra("KEY", file.getPath()));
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
                    // home finishes and then falls through to the share action
                    case android.R.id.home:
                        finish();
                    case R.id.action_share:
                        // Reached from the share item, and also from home after finish has been
                        // called.
                        currentUrl = urlList.get(viewPager.getCurrentItem());
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            Picasso.with(getApplicationContext()).load(currentUrl).into(target = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    OutputStream outputStream = null;
                                    String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                                    File folder = new File(extStorageDirectory + "/temp");
                                    // If the folder cannot be created, opening the stream throws,
                                    // the catch shows a message, and no share sheet is opened.
                                    folder.mkdirs();
                                    // Uses the same numbered naming as save and edit, so each
                                    // share writes a new file next to the earlier ones.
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
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                        outputStream.flush();
                                        outputStream.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), "The image could not be saved", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // Only reached after the JPEG is fully written and closed.
                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    // A content URI from the app's FileProvider, which the
                                    // receiving app is allowed to read.
                                    Uri imgUri = FileProvider.getUriForFile(GalleryActivty2.this, getPackageName() + ".fileprovider", file);
                                    // The MIME type matches the JPEG format written above.
                                    share.setType("image/jpeg");
                                    share.putExtra(Intent.EXTRA_STREAM, imgUri);
                                    // The read permission is granted on the content URI itself, so
                                    // the receiving app can open the file without storage
                                    // permission of its own.
                                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // The chooser lets the user pick the receiving app each time.
                                    // The gallery stays open, unlike the edit action.
                                    startActivity(Intent.createChooser(share, "Share image using"));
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
                        }

                        break;

                }
                return false;
            }
        });

        // The adapter gets URLL.url_list1, an ArrayList of 300 URLs. getItem casts it to
        // ArrayList, so another List type would fail there.
        adapter = new NavigationPagerAdapter(getFragmentManager(), URLL.url_list1);

        viewPager = findViewById(R.id.gallerypager);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(startPosition);

        mTitle = mDrawerTitle = getTitle();

    }

    public static class NaviagtionFragment extends android.app.Fragment {

        public static final String ARG_OBJECT = "object";

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            View rootView = inflater.inflate(
                    R.layout.item_pager, container, false);

            Picasso pic = Picasso.with(getActivity().getBaseContext());

            Bundle args = getArguments();
            // to get arguments from pageradpater and set to imageview
            currentPosition = args.getInt("position");
            // "key" carries the whole URL list and "position" this page's index, both set by
            // NavigationPagerAdapter.getItem. Storing them in the static fields is how the toolbar
            // actions get the list.
            urlList = args.getStringArrayList("key");
            currentUrl = urlList.get(currentPosition);

            ViewHolder holder = new ViewHolder();
            holder.imageView = rootView.findViewById(R.id.imageView1);
            holder.progressBar = rootView.findViewById(R.id.progressBar1);
            // Tints the indeterminate spinner white.
            holder.progressBar.getIndeterminateDrawable().
                    setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

            // Both callbacks hide the spinner, so a page whose image fails to load shows no
            // endless spinner.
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
         * A new holder is made for each view built. It only groups the image and progress views
         * for use in the Picasso callback.
         */
        public class ViewHolder {

            ImageView imageView;
            ProgressBar progressBar;

        }

    }

    public static class NavigationPagerAdapter extends FragmentStatePagerAdapter {
        List<String> urlList;

        /**
         * The list must be an ArrayList, because getItem casts it before putting it into the
         * fragment's Bundle.
         */
        public NavigationPagerAdapter(FragmentManager fm, List<String> list) {
            super(fm);
            this.urlList = list;
        }

        @Override
        public int getCount() {
            return urlList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment. FragmentStatePagerAdapter may destroy pages that
            // leave the screen and call getItem again when they return.
            Fragment fragment = new NaviagtionFragment();

            Bundle args = new Bundle();
            args.putStringArrayList("key", (ArrayList<String>) urlList);
            args.putInt("position", position);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles count from 1: position 0 gives "OBJECT 1".
            return "OBJECT " + (position + 1);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gallery2, menu);
        // R.menu.gallery2 supplies the save, edit and share items that the toolbar listener in
        // onCreate handles by id.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only defers to the superclass. Item ids are handled by the toolbar's menu item listener.
        return super.onOptionsItemSelected(item);
    }


}
