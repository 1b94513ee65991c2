package com.oh.app.modules.wifimanager

import android.content.Context
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorretec.device.BaseActivity
import com.lorretec.device.BaseItem
import com.lorretec.device.ItemAdapter
import com.lorretec.device.KeyValueItem
import com.lorretec.device.WifiSecurityItem
import com.oh.app.R

/**
 * Shows the current wifi connection in a card that collapses and expands.
 */
class WifiManagerActivity : BaseActivity() {

    /**
     * Reads the connection once, turns it into four key-value rows held by a WifiSecurityItem, and
     * hands that single item to an ItemAdapter, which shows the rows only while the item is
     * expanded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_manager)
        val info = (applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo
        val ip = info.ipAddress
        val securityItem = WifiSecurityItem(this)
        securityItem.items.addAll(
            listOf(
                KeyValueItem(getString(R.string.wifi_manager_name), info.ssid.removeSurrounding("\"")),
                KeyValueItem(
                    getString(R.string.wifi_manager_ip),
                    "${ip and 0xff}.${ip shr 8 and 0xff}.${ip shr 16 and 0xff}.${ip shr 24 and 0xff}"
                ),
                KeyValueItem(getString(R.string.wifi_manager_speed), "${info.linkSpeed} ${WifiInfo.LINK_SPEED_UNITS}"),
                KeyValueItem(getString(R.string.wifi_manager_signal), "${info.rssi} dBm")
            )
        )
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)!!
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = ItemAdapter<BaseItem>(listOf(securityItem))
    }
}
