/*
 * Checks the app's components under Robolectric: the battery provider's call method, the notify
 * URI builder, the clean service's bind, the path from broadcast to screen-event listener, the
 * error report of a controller with no adapter, and the removal rules of list nodes.
 * ScreenEventDispatcher's state is process-wide, so the test using it resets it first and removes
 * its listener at the end.
 */
package com.lorretec.device

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Looper
import android.widget.FrameLayout
import androidx.core.app.BundleCompat
import com.oh.app.main.MainActivity
import com.oh.bb.mmkv.ValueNotifyProvider
import com.oh.clean.CleanService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class ComponentsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun batteryProviderHandsOutTheBinderOnlyForItsMethod() {
        val uri = Uri.parse("content://com.oh.app.batterymonitor")
        val bundle = app.contentResolver.call(uri, "METHOD_GET_BATTERY_STATE_MANAGER", null, null)!!
        assertSame(BatteryStateManager.instance, BundleCompat.getBinder(bundle, "EXTRA_KEY_BINDER"))
        // Any other method name gets an empty bundle rather than null.
        assertTrue(app.contentResolver.call(uri, "OTHER", null, null)!!.isEmpty)
    }

    @Test
    fun valueNotifyUriNamesThePackageAuthority() {
        // The authority is the package name followed by a fixed suffix, and the given path is
        // appended as it stands.
        assertEquals(
            "content://com.oh.app.oh.bb.mmkvnotify/user/flag",
            ValueNotifyProvider.ValueNotifyUri.buildUri(app, "user/flag").toString()
        )
    }

    @Test
    fun bindingCleanServiceGivesTheCleanBinder() {
        val service = Robolectric.buildService(CleanService::class.java).create().get()
        assertSame(CleanBinder.instance, service.onBind(Intent(app, CleanService::class.java)))
    }

    @Test
    fun screenEventsReachListenersOncePerSecondAndPerReason() {
        // Resets the once-per-process flag so this activity's setup registers the receiver again.
        ScreenEventDispatcher.registered = false
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val calls = ArrayList<String>()
        // A dynamic proxy records the name of every listener method called, whatever its
        // arguments.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ScreenEventDispatcher.Listener::class.java)) { _, method, _ ->
            calls.add(method.name)
        } as ScreenEventDispatcher.Listener
        ScreenEventDispatcher.listeners.add(listener)
        fun send(intent: Intent) {
            // Clearing the last dispatch times first keeps the once-per-second limit from holding
            // back this broadcast.
            ScreenEventDispatcher.lastDispatchTimes.clear()
            app.sendBroadcast(intent)
            shadowOf(Looper.getMainLooper()).idle()
        }
        send(Intent(Intent.ACTION_SCREEN_ON))
        // Sent without clearing, this second screen-on falls within the same second and yields no
        // call, so onScreenOn appears only once.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        shadowOf(Looper.getMainLooper()).idle()
        send(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        send(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"))
        // Only the homekey and recentapps reasons reach listeners; dream yields no call.
        send(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "dream"))
        for (state in listOf(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.DetailedState.DISCONNECTED)) {
            // The last argument marks only the CONNECTED info as connected, giving one connected
            // and one disconnected call.
            val info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED)
            send(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info))
        }
        ScreenEventDispatcher.lastDispatchTimes.clear()
        // One clear covers both broadcasts: CONNECTING yields no call and does not hold back the
        // CONNECTED that follows.
        for (state in listOf(NetworkInfo.State.CONNECTING, NetworkInfo.State.CONNECTED)) {
            val info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state)
            app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info))
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(
            listOf("onScreenOn", "onHomeKeyPressed", "onRecentAppsPressed", "onWifiConnected", "onWifiDisconnected", "onWifiConnected"),
            calls
        )
        ScreenEventDispatcher.listeners.remove(listener)
    }

    @Test
    fun missingAdapterReportsItsVendor() {
        val controller = MissingAdapterController(ViewParams("acme"))
        var reported: Pair<Int, ErrorResult>? = null
        controller.errorListener = { type, error -> reported = type to error }
        controller.attachView(app, FrameLayout(app))
        // Pins the reported type and error code to these values and checks that the message
        // carries the vendor name.
        assertEquals(6, reported!!.first)
        assertEquals(15001, reported!!.second.code)
        assertEquals("not found adapter, vendor = acme", reported!!.second.message)
    }

    @Test
    fun headNodeIsNeverRemovedAndAPlainNodeOnce() {
        val head = HeadNode()
        assertFalse(head.isRemovable)
        // The head is never removable: remove() throws IllegalStateException instead of returning
        // false.
        assertTrue(runCatching { head.remove() }.exceptionOrNull() is IllegalStateException)
        val node = ListNode()
        // Links node and head into a two-element ring before removing the node.
        node.prev = head
        node.next = head
        head.next = node
        head.prev = node
        assertTrue(node.remove())
        assertSame(head, head.next)
        // A second remove finds the node already unlinked and returns false.
        assertFalse(node.remove())
    }
}
