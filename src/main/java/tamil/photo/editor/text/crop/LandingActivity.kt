/*
 * Runs the app's landing screen, which starts analytics, shows ads, hosts the photo gallery list
 * and makes sure network-state, storage and camera permissions are held. onCreate sets everything
 * up and ends by calling checkAndRequestPermissions, which asks the system only for what is
 * missing. The system answers through onRequestPermissionsResult, which either re-checks, shows a
 * rationale dialog that can ask again or quit, or sends the user to the app's settings. The
 * interstitial ad is shown as soon as it loads, and again from onResume five seconds later if it
 * is loaded by then.
 */
package tamil.photo.editor.text.crop

import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.moe.pushlibrary.MoEHelper
import com.moengage.core.MoEngage
import com.moengage.core.Properties
import tamil.photo.editor.R
import tamil.photo.editor.crop.SimplePhotoGalleryListFragment

class LandingActivity : AppCompatActivity() {
    /**
     * Created in onCreate and used by the ad listener and onResume; the non-null assertions there
     * rely on onCreate having run first.
     */
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Checks all three permissions and requests only the ones not yet granted, in one batch. For
     * example, if only the camera is denied, the request array holds just CAMERA.
     */
    private fun checkAndRequestPermissions() {
        val networkStateStatus = ContextCompat.checkSelfPermission(this, ACCESS_NETWORK_STATE)
        val storageStatus = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE)
        val cameraStatus = ContextCompat.checkSelfPermission(this, CAMERA)
        val listPermissionsNeeded = ArrayList<String>()
        if (networkStateStatus != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(ACCESS_NETWORK_STATE)
        }
        if (storageStatus != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(READ_EXTERNAL_STORAGE)
        }
        if (cameraStatus != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(CAMERA)
        }
        // The flag is set before the request goes out, so it reads false until a later check finds
        // nothing missing.
        if (!listPermissionsNeeded.isEmpty()) {
            arePermissionsGranted = false
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)
        } else {
            arePermissionsGranted = true
        }
    }

    /**
     * Written only by checkAndRequestPermissions, as true when its last check found all three
     * permissions granted.
     */
    private var arePermissionsGranted: Boolean = false

    /**
     * Offers to open this app's system settings page, where permissions can be turned on by hand;
     * Cancel closes the activity.
     */
    private fun explain(msg: String) {
        val dialog: AlertDialog.Builder = AlertDialog.Builder(this)
        dialog.setMessage(msg)
                .setPositiveButton("Yes") { paramDialogInterface, _ ->
                    val intent: Intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // Builds a "package" scheme URI with this app's package name, so the settings
                    // screen opens on this app.
                    val uri: Uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
                .setNegativeButton("Cancel") { paramDialogInterface, _ -> finish() }
        dialog.show()
    }

    /**
     * Passes the same listener to both buttons, so the caller must tell them apart by the button
     * constant it receives.
     */
    private fun showDialogOK(message: String, okListener: DialogInterface.OnClickListener) {
        val alert: AlertDialog = AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
        alert.show()
    }


    /**
     * Starts analytics tracking, builds the layout and ads, adds the gallery fragment on a fresh
     * start and finally checks permissions.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val moeAPIHelper: MoEHelper = MoEHelper.getInstance(applicationContext)
        moeAPIHelper.trackEvent("AppOpen", Properties())
        MoEngage.Builder(application, "YOUR_MOENGAGE_APP_ID").enableLogsForSignedBuild().build()
                .also { MoEngage.initialise(it) }
        // Uses the device's ANDROID_ID from getDeviceId as the analytics user id.
        MoEHelper.getInstance(this)
                .setUniqueId(LandingActivity.getDeviceId(this))

        setContentView(R.layout.landing_main)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.title = "Tamil Photo Editor"
        setSupportActionBar(toolbar)
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd!!.adUnitId = "YOUR_AD_UNIT_ID"
        // Load ads into Interstitial Ads
        mInterstitialAd!!.loadAd(AdRequest.Builder().build())
        val adView: AdView = findViewById(R.id.adView)
        // Marks this device as a test device for the banner ad request.
        val deviceId: String = Settings.Secure.getString(this@LandingActivity.contentResolver,
                Settings.Secure.ANDROID_ID)
        val adRequest: AdRequest = AdRequest.Builder()
                .addTestDevice(deviceId) // This will request test ads on the emulator and deviceId device.
                .build()
        adView.loadAd(adRequest)

        mInterstitialAd!!.adListener = object : AdListener() {
            override fun onAdClosed() {
                Log.d(LandingActivity.TAG, "onAdClosed() called")
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                Log.d(LandingActivity.TAG, "onAdFailedToLoad() called with: errorCode = [$errorCode]")

            }

            override fun onAdLeftApplication() {
                Log.d(LandingActivity.TAG, "onAdLeftApplication() called")
            }

            // Shows the interstitial as soon as it loads, so it can appear right after launch
            // without waiting for onResume.
            override fun onAdLoaded() {
                Log.d(LandingActivity.TAG, "onAdLoaded() called")
                mInterstitialAd!!.show()
            }

            override fun onAdOpened() {
                Log.d(LandingActivity.TAG, "onAdOpened() called")

            }

        }

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            val photoGalleryListFragment: SimplePhotoGalleryListFragment = SimplePhotoGalleryListFragment.newInstance()
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, photoGalleryListFragment)
                    .commit()
        }
        // Runs on every creation, so permissions revoked while the app was away are asked for
        // again.
        checkAndRequestPermissions()
    }

    /**
     * Handles only the batch request code; other codes are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Log.d(TAG, "Permission callback called-------")
        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> {
                // Seeded with all three permissions as granted, so any permission left out of the
                // request because it was already held still counts as granted. For example, if
                // only CAMERA was requested and allowed, all three read as granted.
                val perms: HashMap<String, Int> = HashMap()
                // Initialize the map with the permissions
                perms[ACCESS_NETWORK_STATE] = PackageManager.PERMISSION_GRANTED
                perms[READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                perms[CAMERA] = PERMISSION_GRANTED
                // Fill with actual results from user
                if (grantResults.isNotEmpty()) {
                    for (i in permissions.indices)
                        perms[permissions[i]] = grantResults[i]

                    if (perms[ACCESS_NETWORK_STATE] == PackageManager.PERMISSION_GRANTED
                            && perms[READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                            && perms[CAMERA] == PERMISSION_GRANTED) {

                        // Re-checks instead of setting the flag directly, which finds nothing
                        // missing and sets it to true.
                        checkAndRequestPermissions()

                        // If the all permission was granted
                    } else {
                        Log.d(TAG, "Some permissions are not granted ask again ")
                        //permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_NETWORK_STATE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA)) {
                            //Send when a permission was denied
                            showDialogOK("Storage and camera permissions are required for editing your photos",
                                    DialogInterface.OnClickListener { dialog, which ->
                                        when (which) {
                                            DialogInterface.BUTTON_POSITIVE -> checkAndRequestPermissions()
                                            DialogInterface.BUTTON_NEGATIVE ->

                                                // proceed with logic by disabling the related features or quit the app.
                                                finish()
                                        }
                                    })
                        } else {
                            // Send when a permission was denied for always
                            explain("You need to give some mandatory permissions to continue. Do you want to go to app settings?")

                        }
                    }
                }
            }
        }
    }


    override fun onResume() {
        super.onResume()

        // The handler posts to the main thread's looper, and the check runs five seconds after
        // each resume.
        Handler().postDelayed({
            if (mInterstitialAd!!.isLoaded) {
                mInterstitialAd!!.show()
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.")
            }
        }, 5000)
    }

    companion object {
        private val TAG: String = "LandingActivity"
        /**
         * Must match the code passed to requestPermissions so that the result reaches the branch
         * that handles it.
         */
        private val REQUEST_ID_MULTIPLE_PERMISSIONS: Int = 1
        @SuppressLint("HardwareIds")
        fun getDeviceId(compat: Activity): String {
            var androidId: String = ""
            try {
                androidId = Settings.Secure.getString(compat.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
            }

            return androidId
        }
    }
}
