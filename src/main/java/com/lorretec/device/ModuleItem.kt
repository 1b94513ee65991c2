/*
 * Binds one home-screen grid cell by its key: the key picks the icon, the title, the detail text
 * and the click action. Creating a holder also makes this item's adapter the one FileCache
 * refreshes, so a finished scan redraws the cells with the new totals. Phone boost and wifi
 * security open their screens; any other key starts a storage scan on click.
 */
package com.lorretec.device

import android.text.format.Formatter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.main.MainActivity
import com.oh.app.modules.phoneboost.PhoneBoostActivity
import com.oh.app.modules.wifimanager.WifiManagerActivity

/**
 * A cell of the home screen's module grid. Junk clean and useless APKs also show the totals of
 * the last storage scan.
 */
class ModuleItem(private val activity: MainActivity, val key: String) : BaseItem() {

    override val layoutRes: Int
        get() = R.layout.main_module_item

    override fun createViewHolder(view: View, adapter: ItemAdapter<*>): RecyclerView.ViewHolder {
        // Each new holder overwrites FileCache.shownIn, so only the adapter that last created a
        // cell gets refreshed.
        FileCache.shownIn = adapter
        return SimpleViewHolder(view, adapter, false)
    }

    override fun bindViewHolder(
        adapter: ItemAdapter<*>,
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        val view = holder.itemView
        // Unknown keys fall to the wifi security icon and title.
        val (icon, title) = when (key) {
            "JUNK_CLEAN" -> R.drawable.main_module_junk_clean to R.string.main_module_junk_clean
            "PHONE_BOOST" -> R.drawable.main_module_phone_boost to R.string.main_module_phone_boost
            "USELESS_APKS" -> R.drawable.main_module_useless_apks to R.string.main_module_useless_apks
            else -> R.drawable.main_module_wifi_security to R.string.main_module_wifi_security
        }
        view.findViewById<ImageView>(R.id.iv_icon)!!.setImageResource(icon)
        view.findViewById<TextView>(R.id.tv_title)!!.setText(title)
        // formatShortFileSize turns the byte count into a short rounded size string for the
        // device's locale; keys without totals show an empty detail.
        view.findViewById<TextView>(R.id.tv_detail)!!.text = when (key) {
            "JUNK_CLEAN" -> Formatter.formatShortFileSize(activity, FileCache.junkSize)
            "USELESS_APKS" -> activity.getString(R.string.main_module_apk_count, FileCache.apkCount)
            else -> ""
        }
        view.setOnClickListener {
            when (key) {
                "PHONE_BOOST" -> ActivityLauncher.launch(activity, PhoneBoostActivity::class.java)
                "WIFI_SECURITY" -> ActivityLauncher.launch(activity, WifiManagerActivity::class.java)
                else -> StorageScanner.start()
            }
        }
    }
}
