/*
 * Hosts the main screen: onCreate binds the layout by hand, fills a two-column grid with four
 * module tiles and wires the click listeners. It then either requests storage read permission or
 * starts the storage scan and file cache load at once. Launch intents go through handleIntent both
 * at creation and in onNewIntent, and the boost flag read from the creating intent is used up by
 * the first call. onResume recolours the header from the last CPU-cooler clean time, keeps one
 * interstitial ad loaded or loading, and records the first main-page view. Back must be pressed
 * twice within two seconds to finish, and the first such finish may schedule a review prompt.
 */
package com.oh.app.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.lorretec.device.ActivityLauncher
import com.lorretec.device.ActivityMainBinding
import com.lorretec.device.Analytics
import com.lorretec.device.BaseActivity
import com.lorretec.device.BaseItem
import com.lorretec.device.BoostClickListener
import com.lorretec.device.FileCache
import com.lorretec.device.HttpUtils
import com.lorretec.device.InterstitialListener
import com.lorretec.device.InterstitialLoader
import com.lorretec.device.InterstitialRequest
import com.lorretec.device.KeyValueStore
import com.lorretec.device.MainPageState
import com.lorretec.device.ModuleAdapter
import com.lorretec.device.ModuleItem
import com.lorretec.device.RegisterReceiverRunnable
import com.lorretec.device.ReviewManager
import com.lorretec.device.ScanRotationRunnable
import com.lorretec.device.SettingsClickListener
import com.lorretec.device.StatusBarHelper
import com.lorretec.device.StorageScanner
import com.oh.app.R
import com.oh.app.modules.phoneboost.PhoneBoostActivity
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager

class MainActivity : BaseActivity() {

    lateinit var binding: ActivityMainBinding
    lateinit var adapter: ModuleAdapter<BaseItem>
    /**
     * Main-looper handler; it clears backPressArmed two seconds after a first back press.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Backing list given to the adapter; onCreate clears it and refills it with four items before
     * calling updateItems.
     */
    val items = ArrayList<BaseItem>()

    /**
     * Set by the confirming back press; once true, every later back press returns at once.
     */
    var exiting: Boolean = false
    /**
     * True during the two-second window after a first back press, when one more press exits.
     */
    var backPressArmed: Boolean = false
    var backToast: Toast? = null
    /**
     * Keeps the review scheduling and finish() to a single run.
     */
    var exitStarted: Boolean = false

    /**
     * Taken from the creating intent's EXTRA_KEY_TO_BOOST; the next non-null intent clears it and
     * opens phone boost instead of the normal handling.
     */
    var shouldBoost: Boolean = false
    /**
     * elapsedRealtime of the last intent passed on, used to drop intents arriving within 2000 ms
     * of it.
     */
    var lastIntentTime: Long = 0L

    /**
     * Intents delivered to a running instance take the same path as the launching intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Opens phone boost when requested; otherwise passes the intent on and reports its origin,
     * at most once every two seconds.
     */
    fun handleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        // The boost branch runs before the throttle, so it is never dropped and does not update
        // lastIntentTime.
        if (shouldBoost) {
            shouldBoost = false
            ActivityLauncher.launch(this, PhoneBoostActivity::class.java)
            return
        }
        // Throttle example: after an intent handled at 4000 ms, one at 5000 ms is dropped and one
        // at 6000 ms passes; a dropped intent is neither forwarded nor logged.
        if (SystemClock.elapsedRealtime() - lastIntentTime < 2000L) {
            return
        }
        lastIntentTime = SystemClock.elapsedRealtime()
        HttpUtils.handleLaunchIntent(this, intent)
        val originName: String? = intent.getStringExtra("EXTRA_ORIGIN_NAME")
        // The origin event is logged only for a non-empty EXTRA_ORIGIN_NAME, and a missing extra
        // counts as empty.
        if ((originName ?: "").isNotEmpty()) {
            Analytics.logEvent("app_open", "from", intent.getStringExtra("EXTRA_ORIGIN_NAME") ?: "")
        }
    }

    override fun onBackPressed() {
        if (exiting) {
            return
        }
        // The first press shows a tip and arms the window; a press inside the window cancels the
        // tip and exits.
        if (!backPressArmed) {
            backPressArmed = true
            backToast = Toast.makeText(this, R.string.main_back_tip, Toast.LENGTH_SHORT)
            backToast?.show()
            // Disarms after two seconds, so a later press starts over with a new tip.
            handler.postDelayed({
                backPressArmed = false
            }, 2000L)
        } else {
            backToast?.cancel()
            exiting = true
            if (!exitStarted) {
                exitStarted = true
                val reviewManager = ReviewManager.getInstance()
                // FOPEN defaults to true, so a missing or unreadable store counts as a first open.
                var firstOpen = true
                try {
                    val mmkv = reviewManager.prefs.mmkv
                    if (mmkv != null) {
                        firstOpen = mmkv.getBoolean("FOPEN", true)
                    }
                } catch (e: Throwable) {
                    // keep the default when the store can't be read
                }
                if (firstOpen) {
                    val reviewed = try {
                        reviewManager.prefs.mmkv?.getBoolean("FRVM", false) ?: false
                    } catch (e: Throwable) {
                        false
                    }
                    // On the first exit, when FRVM is not set, message 2 is posted to the review
                    // manager's handler with a one-minute delay.
                    if (!reviewed) {
                        reviewManager.handler.sendEmptyMessageDelayed(2, 60000L)
                    }
                    // Cleared so that later exits skip this whole block.
                    reviewManager.prefs.putBoolean("FOPEN", false)
                }
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(com.oh.app.common.R.style.AppTheme)
        super.onCreate(savedInstanceState)
        // Bind the views of activity_main, failing on the first required one that is missing
        val rootView = layoutInflater.inflate(R.layout.activity_main, null, false)
        // missingId is moved on just before each lookup, so the exception names the first view not
        // found.
        var missingId = R.id.cool_label
        binding = run {
            if (ViewBindings.findChildViewById<AppCompatTextView>(rootView, R.id.cool_label) != null) {
                missingId = R.id.head_layout
                val headLayout = ViewBindings.findChildViewById<ConstraintLayout>(rootView, R.id.head_layout)
                if (headLayout != null) {
                    missingId = R.id.head_title
                    if (ViewBindings.findChildViewById<AppCompatImageView>(rootView, R.id.head_title) != null) {
                        missingId = R.id.main_body_title
                        val mainBodyTitle =
                            ViewBindings.findChildViewById<AppCompatTextView>(rootView, R.id.main_body_title)
                        if (mainBodyTitle != null) {
                            missingId = R.id.main_center_view
                            val mainCenterView =
                                ViewBindings.findChildViewById<AppCompatImageView>(rootView, R.id.main_center_view)
                            if (mainCenterView != null) {
                                missingId = R.id.main_cool_view
                                val mainCoolView =
                                    ViewBindings.findChildViewById<AppCompatImageView>(rootView, R.id.main_cool_view)
                                if (mainCoolView != null) {
                                    missingId = R.id.main_scan_view
                                    val mainScanView =
                                        ViewBindings.findChildViewById<AppCompatImageView>(rootView, R.id.main_scan_view)
                                    if (mainScanView != null) {
                                        missingId = R.id.module_container
                                        if (ViewBindings.findChildViewById<ConstraintLayout>(
                                                rootView,
                                                R.id.module_container
                                            ) != null
                                        ) {
                                            missingId = R.id.recycler_view
                                            val recyclerView =
                                                ViewBindings.findChildViewById<RecyclerView>(rootView, R.id.recycler_view)
                                            if (recyclerView != null) {
                                                missingId = R.id.settings
                                                val settings =
                                                    ViewBindings.findChildViewById<AppCompatImageView>(rootView, R.id.settings)
                                                if (settings != null) {
                                                    // cool_label, head_title and module_container are
                                                    // only checked for presence and are not passed to
                                                    // the binding.
                                                    return@run ActivityMainBinding(
                                                        rootView as ConstraintLayout,
                                                        headLayout,
                                                        mainBodyTitle,
                                                        mainCenterView,
                                                        mainCoolView,
                                                        mainScanView,
                                                        recyclerView,
                                                        settings
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when a lookup returns null; the nested checks stop at the first missing
            // view.
            throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(missingId))
        }
        setContentView(binding.root)

        val statusBarHelper = StatusBarHelper.with(this)
        statusBarHelper.transparentBar()
        statusBarHelper.commit()
        // With the bar made transparent, content draws beneath it, and this top padding keeps the
        // header below it.
        binding.headLayout.setPadding(0, StatusBarHelper.statusBarHeight, 0, 0)

        // Read before the handleIntent call below, so the launching intent can open phone boost.
        shouldBoost = intent?.getBooleanExtra("EXTRA_KEY_TO_BOOST", false) ?: false

        adapter = ModuleAdapter<BaseItem>(items)
        binding.recyclerView.adapter = adapter
        // Two columns, so the four module tiles form a 2×2 grid.
        binding.recyclerView.layoutManager = SmoothScrollGridLayoutManager(this, 2)
        binding.recyclerView.setHasFixedSize(true)
        binding.root.post(RegisterReceiverRunnable(this, 10))

        binding.settings.setOnClickListener(SettingsClickListener(this, 2))

        run {
            items.clear()
            items.add(ModuleItem(this, "JUNK_CLEAN"))
            items.add(ModuleItem(this, "PHONE_BOOST"))
            items.add(ModuleItem(this, "USELESS_APKS"))
            items.add(ModuleItem(this, "WIFI_SECURITY"))
            // Items go into the same list the adapter was built with and are then pushed through
            // updateItems.
            adapter.updateItems(items, false)
        }

        binding.mainCenterView.setOnClickListener(BoostClickListener(this, 2))
        binding.mainScanView.post(ScanRotationRunnable(this, 1))

        handleIntent(intent)

        // Without read permission, scanning waits for onRequestPermissionsResult with request code
        // 10086; with it, scanning and cache loading start now.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                10086
            )
        } else {
            StorageScanner.start()
            FileCache.load()
        }

        // Put in a shared slot that onResume reads; each onCreate replaces the loader held there.
        InterstitialLoader.instance = InterstitialLoader(this)

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, since a single permission is requested; a denial or an
        // empty result array leaves scanning off.
        if (requestCode == 10086 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            StorageScanner.start()
            FileCache.load()
        }
    }

    override fun onResume() {
        super.onResume()
        // Milliseconds since the last CPU-cooler clean. For example, 90 s ago gives 90000 < 120000
        // and the blue "temperature good" state, while 3 minutes ago gives the red overheat state.
        // No temperature reading takes part in the choice.
        val elapsed: Long = System.currentTimeMillis() -
            KeyValueStore.get("PREF_FILE_NAME_CPU_COOLER").getLong("PREF_KEY_LAST_CLEAN_TIME")
        if (elapsed < 60000 * 2) {
            binding.mainScanView.setImageResource(R.drawable.main_center_circle_bg_blue)
            binding.mainCoolView.setImageResource(R.drawable.main_icon_cpu_blue)
            binding.mainBodyTitle.text = getString(R.string.main_temperature_good)
            binding.mainBodyTitle.alpha = 0.54f
            binding.mainBodyTitle.setTextColor(Color.parseColor("#404040"))
        } else {
            binding.mainScanView.setImageResource(R.drawable.main_center_circle_bg_red)
            binding.mainCoolView.setImageResource(R.drawable.main_icon_cpu_red)
            binding.mainBodyTitle.text = getString(R.string.main_device_over_heat)
            binding.mainBodyTitle.alpha = 1.0f
            binding.mainBodyTitle.setTextColor(Color.parseColor("#F61515"))
        }

        val adsHelper = InterstitialLoader.instance
        if (adsHelper != null) {
            // A consumed ad is released and dropped so that a new one can be requested.
            adsHelper.loadedAd?.let {
                if (it.isConsumed) {
                    it.release()
                    adsHelper.loadedAd = null
                }
            }
            // A request starts only when no ad is held and none is in flight, so repeated resumes
            // do not stack requests.
            if (adsHelper.loadedAd == null && adsHelper.pendingRequest == null) {
                adsHelper.pendingRequest = InterstitialRequest("InterstitialDonePage-Nature")
                adsHelper.pendingRequest?.load(adsHelper.activity, InterstitialListener(adsHelper))
            }
        }
        // The flag is set first, so the persisted value and the HttpUtils flag are written only
        // while MainPageState.viewed is still false.
        if (!MainPageState.viewed) {
            MainPageState.viewed = true
            KeyValueStore.get("opt_ex_ads").putBoolean("MAIN_PAGE_VIEWED", true)
            HttpUtils.setFlag(applicationContext, "onMainPageViewed", true)
        }
    }
}
