package com.lorretec.device

import android.content.Context
import android.content.Intent

object UuidStore {
    fun launch(context: Context, cls: Class<*>) {
        context.startActivity(Intent(context, cls))
    }
}
