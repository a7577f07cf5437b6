/*
 * An editing screen that adds a crop fragment and a `Holder` view and drives them from an options
 * menu: add text, delete the active text, clear, save or share. Save and share each start an
 * `AsyncTask` on the shared thread pool. In the background the holder's drawing cache is cropped
 * to the drawable's area and written as a PNG into a folder under the public Pictures directory.
 * Back on the UI thread the task closes its progress dialog and then either shows a toast or opens
 * a share chooser. Most menu actions also log an analytics event, and leaving by the back button
 * takes two presses within two seconds.
 */
package tamil.photo.editor.text;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.Properties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Random;

import tamil.photo.editor.R;
import tamil.photo.editor.mozhi.TextEditorDialogFragment;
import tamil.photo.editor.text.fragment.CropFragment;

public class MainActivity extends AppCompatActivity  {
    /**
     * Looked up in `onCreate` after the fragment is added, and used by the menu actions and
     * `onDestroy`.
     */
    public Holder holder;
    /**
     * True only for the 2000 ms after a first back press; a delayed runnable resets it.
     */
    private boolean doubleBackToExitPressedOnce;
    private String TAG = "MainActivity";

    /**
     * Runs on a background thread from `BitmapWorkerTask`; returns the cropped bitmap, or null
     * when no crop branch matches, and the caller treats null as a failed save.
     */
    public Bitmap SaveAsImage(Holder group) throws FileNotFoundException {
        Bitmap bitmap = viewToBitmap(group);
        group.setDrawingCacheEnabled(false);
        group.buildDrawingCache();

        Log.d(TAG, "View width" + bitmap.getWidth() + "View height" + bitmap.getHeight());

        Drawable drawable = group.getDrawable();

        // The bitmap that is cropped and saved is this copy of the drawing cache.
        bitmap = Bitmap.createBitmap(group.getDrawingCache());

        Log.e("Save", "Drawing cache width = " + bitmap.getWidth() + "height = " + bitmap.getHeight());
        // Offsets centre the drawable inside the cache: a 1080x1500 cache with a 1080x1200
        // drawable gives x = 0 and y = 150. Integer division drops half a pixel, so a difference
        // of 5 gives x = 2 and a crop one pixel wider than the drawable.
        int x = (bitmap.getWidth() - drawable.getIntrinsicWidth()) / 2;
        int y = (bitmap.getHeight() - drawable.getIntrinsicHeight()) / 2;
        Log.e("Save", "Drawbale Width and hegiht =" + drawable.getIntrinsicWidth() + " and = " + drawable.getIntrinsicHeight() + "X = " + x + "Y = " + y);
        Log.e("Save", "before Saving Width = " + bitmap.getWidth() + "height = " + bitmap.getHeight());

        // Branches are tested in turn: with x = 0 and y = 0 both of the first two run and the full
        // cache is kept. When an offset is negative and the other is not zero, none matches and
        // null is returned.
        Bitmap cropped = null;
        if (y == 0) {
            /// Image is over flowing
            cropped = Bitmap.createBitmap(bitmap, x, 0, bitmap.getWidth() - (x * 2), bitmap.getHeight());
            Log.e("Save", " After Saving Width" + cropped.getWidth() + "height" + cropped.getHeight());
        }
        if (x == 0) {
            //shortImage
            cropped = Bitmap.createBitmap(bitmap, 0, y, bitmap.getWidth(), bitmap.getHeight() - (y * 2));
            Log.e("Save", " After Saving Width" + cropped.getWidth() + "height" + cropped.getHeight());
        }
        if (x > 0 && y > 0) {
            //shortImage
            cropped = Bitmap.createBitmap(bitmap, x, y, bitmap.getWidth() - (x * 2), bitmap.getHeight() - (y * 2));
            Log.d(TAG, "ReZing the small Image");
        }

        if (cropped == null) {
            return null;
        }
        // Saved images and shared images go to the same folder, which is created on first use.
        String picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File folder = new File(picturesPath + "/Tamil Photo Editor");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File imageFile = freeImageFile(folder);

        // A failure to open the file propagates as `FileNotFoundException`, which
        // `BitmapWorkerTask` catches before reporting failure.
        FileOutputStream outs = new FileOutputStream(imageFile);
        cropped.compress(Bitmap.CompressFormat.PNG, 95, outs);
        try {
            outs.flush();
            outs.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        group.setDrawingCacheEnabled(true);   //since we disable it at starting
        group.destroyDrawingCache();         //do not leave a memory leak


        // Asks the media scanner to index the new file so it shows in the gallery.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri fileContentUri = Uri.fromFile(imageFile);
        mediaScanIntent.setData(fileContentUri);
        sendBroadcast(mediaScanIntent);
        return cropped;
    }
    /**
     * Names run from 0 to 9999. A number already taken is drawn again, so no earlier image is
     * replaced.
     */
    private File freeImageFile(File folder) {
        File imageFile;
        do {
            String dstFile = "Image-" + new Random().nextInt(10000) + ".png";    //random name of file
            imageFile = new File(folder, dstFile);
        } while (imageFile.exists());
        return imageFile;
    }

    /**
     * Does the same crop and write as SaveAsImage, but returns the file path (null when nothing
     * was written) and resizes the holder's layout height. The media scan is left to the task's
     * onPostExecute.
     */
    public String ShareImage(Holder group) {
        // Must be called from a background thread, since the layout change below is posted with
        // `runOnUiThread`.
        group.setDrawingCacheEnabled(false);
        group.buildDrawingCache();

        Drawable drawable = group.getDrawable();

        Bitmap bitmap = Bitmap.createBitmap(group.getDrawingCache());

        Log.e("Save", "Drawing cache width = " + bitmap.getWidth() + "height = " + bitmap.getHeight());
        int x = (bitmap.getWidth() - drawable.getIntrinsicWidth()) / 2;
        int y = (bitmap.getHeight() - drawable.getIntrinsicHeight()) / 2;
        Log.e("Save", "Drawbale Width and hegiht =" + drawable.getIntrinsicWidth() + " and = " + drawable.getIntrinsicHeight() + "X = " + x + "Y = " + y);
        Log.e("Save", "before Saving Width = " + bitmap.getWidth() + "height = " + bitmap.getHeight());

        // This scales the holder height to keep the cache's aspect ratio at the holder's current
        // width. With a 1080 px holder and a 1080x1500 cache, scale = 1.0 and the height becomes 1500.
        double scale = (double) group.getWidth() / bitmap.getWidth();
        // This runs in the share task's background thread, so the layout is changed on the UI
        // thread.
        int height = (int) (bitmap.getHeight() * scale);
        runOnUiThread(new Runnable() {
            public void run() {
                group.getLayoutParams().height = height;
                group.requestLayout();
            }
        });

        // Same branch rules as in `SaveAsImage`: an unmatched offset pair returns null and no
        // share happens.
        Bitmap cropped = null;
        if (y == 0) {
            /// Image is over flowing
            cropped = Bitmap.createBitmap(bitmap, x, 0, bitmap.getWidth() - (x * 2), bitmap.getHeight());
            Log.e("Save", " After Saving Width" + cropped.getWidth() + "height" + cropped.getHeight());
        }
        if (x == 0) {
            //shortImage
            cropped = Bitmap.createBitmap(bitmap, 0, y, bitmap.getWidth(), bitmap.getHeight() - (y * 2));
            Log.e("Save", " After Saving Width" + cropped.getWidth() + "height" + cropped.getHeight());
        }
        if (x > 0 && y > 0) {
            //shortImage
            cropped = Bitmap.createBitmap(bitmap, x, y, bitmap.getWidth() - (x * 2), bitmap.getHeight() - (y * 2));
            Log.d(TAG, "ReZing the small Image");
        }

        if (cropped == null) {
            return null;
        }
        String picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File folder = new File(picturesPath + "/Tamil Photo Editor");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File imageFile = freeImageFile(folder);

        FileOutputStream outs;
        try {
            outs = new FileOutputStream(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A file that cannot be opened also yields null, so `onPostExecute` skips the share
            // and only closes the dialog.
            return null;
        }
        cropped.compress(Bitmap.CompressFormat.PNG, 95, outs);
        try {
            outs.flush();
            outs.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        group.setDrawingCacheEnabled(true);   //since we disable it at starting
        group.destroyDrawingCache();         //do not leave a memory leak

        return imageFile.getPath();
    }
    @Override
    public void onBackPressed() {
        // A second press inside the 2000 ms window falls through to the default back handling.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // The flag is cleared after 2000 ms, so a later press starts the cycle again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The ads SDK is initialized before the banner below requests an ad.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        Toolbar toolbar = findViewById(R.id.my_aweseome_toolbar);
        toolbar.setTitle("Tamil Photo Editor");
        this.setSupportActionBar(toolbar);


        Intent intent = getIntent();

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Every ad callback only logs; a failed ad load leaves the screen working without it.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "onAdLoaded() called");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG, "onAdFailedToLoad() called with: errorCode = [" + errorCode + "]");
            }

            @Override
            public void onAdOpened() {
                Log.d(TAG, "onAdOpened() called");
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "onAdClosed() called");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d(TAG, "onAdLeftApplication() called");
            }
        });


        // The image name comes from the launching intent's "KEY" extra and is handed to the crop
        // fragment.
        String imageName = intent.getStringExtra("KEY");
        CropFragment cropFragment = CropFragment.newInstance(imageName);
        // On a recreation the fragment manager restores the earlier fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            this.getFragmentManager().beginTransaction().add(R.id.holder_frame, cropFragment).commit();
        }
        // Looked up after the fragment transaction is committed; the menu actions read this field.
        this.holder = findViewById(R.id.holder);
    }

    @Override
    protected void onDestroy() {
        // The cleanup calls run only when the holder view was found.
        if (holder != null) {
            holder.close();
            holder.destroyDrawingCache();
            holder.clearALL();
        }
        super.onDestroy();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Only this action returns true at once; every other branch falls through to the
        // superclass call at the end.
        if (id == R.id.action_add) {
            TextEditorDialogFragment.showDialog(this, false);
            return true;
        }
        if (id == R.id.action_delete) {
            // The delete call is made on the first entry of the list only, with the holder's
            // active view, which is then cleared and redrawn. When no view is active every entry
            // is skipped and nothing is deleted.
            for (CustomTextview customTextview : CustomTextview.Companion.GetDB()) {
                if (holder.activeTextView == null) {
                    continue;
                }
                customTextview.delete(holder.activeTextView);
                holder.activeTextView = null;
                holder.invalidate();
                break;
            }
            MoEHelper.getInstance(this.holder.context).trackEvent("Delete", new Properties());

        }
        if (id == R.id.rateapps) {
            String appPackageName = getPackageName();
            // The market scheme is tried first; if no app handles it, the web store page is opened
            // instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            MoEHelper.getInstance(this.holder.context).trackEvent("RateApps", new Properties());

        }

        if (id == R.id.moreapps) {

            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=app.textlayer")));
            } catch (ActivityNotFoundException n) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/details?id=app.textlayer")));
            }
            MoEHelper.getInstance(this.holder.context).trackEvent("MoreApps", new Properties());

        }
        if (id == R.id.action_save) {
            // The thread pool executor lets this save run alongside other tasks rather than
            // waiting behind them in the default serial queue.
            new BitmapWorkerTask(holder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, holder);
            MoEHelper.getInstance(this.holder.context).trackEvent("Save", new Properties());

        }
        if (id == R.id.clearText) {
            if (holder != null) {
                holder.close();
                holder.invalidate();

                MoEHelper.getInstance(this.holder.context).trackEvent("clearText", new Properties());
            }

        }
        if (id == R.id.action_share) {
            // The share task saves its own copy of the image and shares that file once the save
            // finishes.
            new BitmapWorkerTaskS(holder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, holder);
            MoEHelper.getInstance(this.holder.context).trackEvent("Share", new Properties());

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    /**
     * Draws the view at its current laid-out size into a new ARGB_8888 bitmap. A view with zero
     * width or height makes `createBitmap` throw.
     */
    public Bitmap viewToBitmap(View view) {
        Bitmap result = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        view.draw(canvas);
        return result;
    }

    /**
     * The share task: `doInBackground` writes the file through `ShareImage`, then `onPostExecute`
     * on the UI thread shares the resulting path.
     */
    class BitmapWorkerTaskS extends AsyncTask<Holder, Void, String> {
        ProgressDialog progressDialog;
        private final WeakReference<Holder> imageViewReference;

        public BitmapWorkerTaskS(Holder imageView) {
            // Use a WeakReference to ensure the view can be garbage collected
            imageViewReference = new WeakReference<Holder>(imageView);
        }

        // Save the image for sharing in background.
        @Override
        protected String doInBackground(Holder... params) {
            // Only the first holder passed to `executeOnExecutor` is used.
            return ShareImage(params[0]);
        }

        // Once complete, share the saved file and trigger the media scanner.
        @Override
        protected void onPostExecute(String path) {

            // A null path means nothing was written, so there is nothing to share or scan.
            if (imageViewReference != null && path != null) {
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // A content URI from the app's FileProvider, which the receiving app is allowed to
                // read.
                Uri uri = FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".fileprovider", new File(path));

                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // The receiving app may read the content URI only because of this grant flag.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share image using"));

                // The scan uses a plain file URI to the same path, so the gallery lists the shared
                // image too.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(new File(path));
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);


            }
            // The dialog is cancelled whether or not the share went ahead.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            runOnUiThread(new Runnable() {
                public void run() {
                    // The dialog is cancelable, so the user can close it while the task keeps
                    // running.
                    progressDialog = new ProgressDialog(MainActivity.this, R.style.Theme_MyDialog);
                    progressDialog.setMessage("Prepare the Image For Sharing");
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                }
            });


        }
    }

    /**
     * The save task: it shows a dialog, saves through `SaveAsImage` in the background, then closes
     * the dialog and reports the outcome.
     */
    class BitmapWorkerTask extends AsyncTask<Holder, Void, Bitmap> {
        ProgressDialog progressDialog;
        private final WeakReference<Holder> imageViewReference;

        public BitmapWorkerTask(Holder imageView) {
            // Use a WeakReference to ensure the view can be garbage collected
            imageViewReference = new WeakReference<Holder>(imageView);
        }

        // Save the image in background.
        @Override
        protected Bitmap doInBackground(Holder... params) {
            Bitmap img = null;
            try {
                // A `FileNotFoundException` leaves `img` null, which `onPostExecute` reports as a
                // failed save.
                img = SaveAsImage(params[0]);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            return img;
        }

        @Override
        protected void onPostExecute(Bitmap img) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            // SaveAsImage gives null, or throws, when nothing was written.
            Toast.makeText(MainActivity.this, img != null ? "Image is saved  to gallery" : "The image could not be saved", Toast.LENGTH_SHORT).show();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created here on the UI thread before `doInBackground` starts, so `onPostExecute` can
            // cancel it.
            progressDialog = new ProgressDialog(MainActivity.this, R.style.Theme_MyDialog);
            progressDialog.setMessage("Saving into Sdcard");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }


}
