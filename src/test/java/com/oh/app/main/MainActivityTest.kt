/*
 * Starts MainActivity under Robolectric and checks the home grid, the cooling title and launch
 * routing. It also checks the double-back exit with its delayed review, the storage scan after a
 * permission answer, the interstitial reload on resume and the main-page flag. Shared static
 * objects carry state from one screen to the next, so reset() clears the ones these tests read
 * before each test. start() and cellText() let a test create the screen and read a grid cell
 * without layout.
 */
package com.oh.app.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorretec.device.FileCache
import com.lorretec.device.HttpUtils
import com.lorretec.device.InterstitialLoader
import com.lorretec.device.KeyValueStore
import com.lorretec.device.MainPageState
import com.lorretec.device.ModuleItem
import com.lorretec.device.ReviewManager
import com.lorretec.device.StatusBarHelper
import com.oh.app.R
import com.oh.app.modules.phoneboost.PhoneBoostActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun reset() {
        // Static fields outlive one activity, so a value left by an earlier test would change what
        // the next one sees.
        MainPageState.viewed = false
        FileCache.junkSize = 0
        FileCache.apkCount = 0
        HttpUtils.launchIntent = null
    }

    private fun start(intent: Intent? = null): MainActivity {
        val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        return controller.setup().get()
    }

    private fun cellText(activity: MainActivity, position: Int, id: Int): String {
        // Creates and binds a fresh holder for one position instead of using an attached one, so a
        // cell can be read even if the grid never laid it out.
        val holder = activity.adapter.onCreateViewHolder(activity.binding.recyclerView, activity.adapter.getItemViewType(position))
        activity.adapter.onBindViewHolder(holder, position)
        return holder.itemView.findViewById<TextView>(id)!!.text.toString()
    }

    @Test
    fun homeScreenShowsHeaderBelowTransparentBarAndFourModulesTwoPerRow() {
        val activity = start()
        assertEquals(Color.TRANSPARENT, activity.window.statusBarColor)
        assertTrue(StatusBarHelper.statusBarHeight > 0)
        // The header is padded down by exactly the status bar height, which keeps its content
        // below the transparent bar.
        assertEquals(StatusBarHelper.statusBarHeight, activity.binding.headLayout.paddingTop)
        val recyclerView = activity.binding.recyclerView
        val layoutManager = recyclerView.layoutManager as GridLayoutManager
        assertEquals(2, layoutManager.spanCount)
        assertEquals(RecyclerView.VERTICAL, layoutManager.orientation)
        // The grid keeps this key order, so positions 1 and 3 below are the Phone Boost and Wi-Fi
        // Security cells.
        assertEquals(listOf("JUNK_CLEAN", "PHONE_BOOST", "USELESS_APKS", "WIFI_SECURITY"), activity.items.map { (it as ModuleItem).key })
        assertEquals(4, recyclerView.adapter!!.itemCount)
        assertEquals("Phone Boost", cellText(activity, 1, R.id.tv_title))
        assertEquals("Wi-Fi Security", cellText(activity, 3, R.id.tv_title))
    }

    @Test
    fun coolingStatusIsGoodWithinTwoMinutesOfTheLastClean() {
        val store = KeyValueStore.get("PREF_FILE_NAME_CPU_COOLER")
        // Sixty seconds ago lies inside the two-minute window and gives the good title; 121
        // seconds lies just past it and gives the overheat title. Each title is read from a
        // freshly started screen.
        store.putLong("PREF_KEY_LAST_CLEAN_TIME", System.currentTimeMillis() - 60_000)
        assertEquals(activityTitle(), RuntimeEnvironment.getApplication().getString(R.string.main_temperature_good))
        store.putLong("PREF_KEY_LAST_CLEAN_TIME", System.currentTimeMillis() - 121_000)
        assertEquals(activityTitle(), RuntimeEnvironment.getApplication().getString(R.string.main_device_over_heat))
    }

    private fun activityTitle(): String = start().binding.mainBodyTitle.text.toString()

    @Test
    fun launchRoutingOpensBoostOrLogsTheOriginAtMostEveryTwoSeconds() {
        val boost = start(Intent().putExtra("EXTRA_KEY_TO_BOOST", true))
        // nextStartedActivity gives null once the queue is empty, which ends the sequence, so
        // any() fails if the boost screen was never started.
        assertTrue(generateSequence { shadowOf(boost).nextStartedActivity }
            .any { it.component?.className == PhoneBoostActivity::class.java.name })
        assertNull(HttpUtils.launchIntent)

        // The device has been up for a while; create() alone keeps the looper, and so the clock, still.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
        val first = Intent().putExtra("EXTRA_ORIGIN_NAME", "notification")
        val controller = Robolectric.buildActivity(MainActivity::class.java, first).create()
        assertEquals(first, HttpUtils.launchIntent)
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "app_open: from=notification" })
        val second = Intent().putExtra("EXTRA_ORIGIN_NAME", "widget")
        // Comes with no time passed, inside the two-second window, so the stored intent stays the
        // first one.
        controller.newIntent(second)
        assertEquals(first, HttpUtils.launchIntent)
        // A gap of exactly 2000 ms is enough for the next origin to be taken.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000))
        controller.newIntent(second)
        assertEquals(second, HttpUtils.launchIntent)
    }

    @Test
    fun backTwiceWithinTwoSecondsExitsAndTheFirstExitSchedulesTheReview() {
        val looper = shadowOf(Looper.getMainLooper())
        val activity = start()
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.main_back_tip), ShadowToast.getTextOfLatestToast())
        // Waiting the full two seconds makes the next press a first press again, so only the press
        // after it finishes the screen.
        looper.idleFor(Duration.ofMillis(2000))
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        val review = ReviewManager.getInstance()
        // The first exit leaves a message pending on the review handler.
        assertTrue(review.handler.hasMessages(2))

        // A further minute of looper time lets that message run: the market page for the package
        // opens and the FRVM flag is set.
        looper.idleFor(Duration.ofMillis(60000))
        val market = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("market://details?id=com.oh.app", market.dataString)
        assertTrue(review.prefs.mmkv!!.getBoolean("FRVM", false))

        val again = start()
        again.onBackPressed()
        again.onBackPressed()
        assertTrue(again.isFinishing)
        // With FRVM already set, a second exit leaves no review message pending.
        assertFalse(review.handler.hasMessages(2))
    }

    @Test
    fun grantedStorageIsScannedAndTheCellsShowTheTotals() {
        val root = Environment.getExternalStorageDirectory()
        // a.tmp is expected to make up the whole 300-byte junk total, and Download/x.apk the
        // single APK.
        File(root, "a.tmp").writeBytes(ByteArray(300))
        File(root, "Download").mkdirs()
        File(root, "Download/x.apk").writeBytes(ByteArray(10))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = start()
        val deadline = System.currentTimeMillis() + 10_000
        // The totals arrive after start() returns, so the loop sleeps and drains the main looper
        // until an APK is counted or ten seconds pass. After that the assertions fail rather than
        // hang.
        while (FileCache.apkCount == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(300L, FileCache.junkSize)
        assertEquals("300 B", cellText(activity, 0, R.id.tv_detail))
        assertEquals("1 APKs", cellText(activity, 2, R.id.tv_detail))
    }

    @Test
    fun refusedStorageStartsNoScan() {
        File(Environment.getExternalStorageDirectory(), "a.tmp").writeBytes(ByteArray(300))
        val activity = start()
        // Without a grant the screen asks for storage with request code 10086, which the answer
        // below must echo.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(10086, request.requestCode)
        activity.onRequestPermissionsResult(10086, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // Gives a scan, had one been started, time to report before the zero total is checked.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0L, FileCache.junkSize)
    }

    @Test
    fun resumeReleasesAConsumedAdAndRequestsANewOne() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val loader = InterstitialLoader.instance!!
        // setup() is expected to leave an ad loaded and no request pending;
        // InterstitialRequest.load answers at once.
        val ad = loader.loadedAd!!
        assertNull(loader.pendingRequest)
        ad.isConsumed = true
        // A consumed ad must be replaced on resume, again with nothing left pending.
        controller.pause().resume()
        assertNotSame(ad, loader.loadedAd)
        assertNull(loader.pendingRequest)
    }

    @Test
    fun mainPageViewedFlagIsStored() {
        start()
        // The flag is saved in the opt_ex_ads store and also reported through HttpUtils.flags.
        assertTrue(KeyValueStore.get("opt_ex_ads").mmkv!!.getBoolean("MAIN_PAGE_VIEWED", false))
        assertEquals(true, HttpUtils.flags["onMainPageViewed"])
    }
}
