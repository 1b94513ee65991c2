/*
 * Runs the module screens under Robolectric with system services faked through shadows. It covers
 * the boost screen reached from a launch intent, the Wi-Fi card fed by a shadow WifiInfo, one
 * photo-clean row bound through ItemAdapter, and every zodiac-year screen. Each test sets the fake
 * state before building the screen it checks.
 */
package com.oh.app.modules

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorretec.device.BaseItem
import com.lorretec.device.ItemAdapter
import com.lorretec.device.KeyValueStore
import com.lorretec.device.PhotoCleanItem
import com.oh.app.R
import com.oh.app.main.MainActivity
import com.oh.app.modules.phoneboost.PhoneBoostActivity
import com.oh.app.modules.wifimanager.WifiManagerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
class ModuleScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun boostFromTheLaunchIntentStopsOtherAppsAndRecordsTheClean() {
        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Three running processes, one of them the app's own package; the expected "2 apps
        // stopped" shows that the app's own process is left alone.
        shadowOf(activityManager).setProcesses(listOf("com.oh.app", "com.other.one", "com.other.two").map { name ->
            ActivityManager.RunningAppProcessInfo(name, 1, arrayOf(name))
        })
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("EXTRA_KEY_TO_BOOST", true)).setup().get()
        // first() throws if the queue runs out without the boost screen, which fails the test.
        val started = generateSequence { shadowOf(main).nextStartedActivity }
            .first { it.component?.className == PhoneBoostActivity::class.java.name }
        // Read before the boost screen starts, so a clean time at or after it proves that this run
        // stored it.
        val before = System.currentTimeMillis()
        // Built from the intent the main screen started, so it carries the same extras.
        val boost = Robolectric.buildActivity(PhoneBoostActivity::class.java, started).setup().get()
        assertEquals("2 apps stopped", boost.findViewById<TextView>(R.id.tv_boost_result)!!.text.toString())
        assertTrue(KeyValueStore.get("PREF_FILE_NAME_CPU_COOLER").getLong("PREF_KEY_LAST_CLEAN_TIME") >= before)
    }

    @Test
    fun wifiCardShowsTheConnectionAndTheArrowCollapsesAndExpandsIt() {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID("Home")
        shadowOf(info).setInetAddress(java.net.InetAddress.getByName("192.168.1.20"))
        shadowOf(info).setLinkSpeed(72)
        shadowOf(info).setRssi(-50)
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(info)
        val activity = Robolectric.buildActivity(WifiManagerActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        fun text(position: Int, id: Int) =
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id)!!.text.toString()
        // A header row at 0 and four value rows for SSID, address, link speed and signal strength.
        assertEquals(5, list.adapter!!.itemCount)
        assertEquals(listOf("Home", "192.168.1.20", "72 Mbps", "-50 dBm"), (1..4).map { text(it, R.id.tv_value) })
        // Only the last row gets the rounded-bottom background; the row above it is plain white.
        assertEquals(R.drawable.shape_card_bg_bottom_rounded, shadowOf(list.getChildAt(4).background).createdFromResId)
        assertEquals(R.color.white_100, shadowOf(list.getChildAt(3).background).createdFromResId)

        val toggle = list.getChildAt(0).findViewById<View>(R.id.iv_toggle)!!
        // The arrow collapses the card to its header; a click on the header row itself then
        // expands it again.
        toggle.performClick()
        assertEquals(1, list.adapter!!.itemCount)
        list.getChildAt(0).performClick()
        assertEquals(5, list.adapter!!.itemCount)
    }

    @Test
    fun photoCleanRowShowsTitleAndCountAndRunsItsAction() {
        var clicks = 0
        val item = PhotoCleanItem(app, "Similar photos") { clicks++ }
        item.count = 12
        val adapter = ItemAdapter<BaseItem>(listOf(item))
        // A bare FrameLayout serves as parent, since the holder is only created and bound, never
        // attached.
        val holder = adapter.onCreateViewHolder(FrameLayout(app), adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0)
        val row = holder.itemView
        assertEquals("Similar photos", row.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals("12 photos", row.findViewById<TextView>(R.id.tv_count)!!.text.toString())
        listOf(R.id.extra_view, R.id.option_view, R.id.indicator_view)
            .forEach { assertEquals(View.GONE, row.findViewById<View>(it)!!.visibility) }
        row.performClick()
        assertEquals(1, clicks)
    }

    @Test
    fun eachZodiacActivityStarts() {
        listOf("Rat", "Ox", "Tiger", "Rabbit", "Dragon", "Snake", "Horse", "Sheep", "Monkey", "Rooster", "Dog", "Pig").forEach {
            // Class.forName throws for a missing screen, and asSubclass throws if the class is not
            // an Activity, so each name must exist as an Activity.
            val cls = Class.forName("com.oh.app.zsmart.Z${it}YearActivity").asSubclass(android.app.Activity::class.java)
            val intent = Intent().setClassName(app, cls.name)
            // isShown requires the decor view to be visible and attached to a window.
            assertTrue(Robolectric.buildActivity(cls, intent).setup().get().window.decorView.isShown)
        }
    }
}
