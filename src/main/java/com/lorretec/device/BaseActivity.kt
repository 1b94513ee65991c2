package com.lorretec.device

import androidx.appcompat.app.AppCompatActivity

/** The app's screens are AppCompat activities. */
open class BaseActivity : AppCompatActivity()

/** The zodiac screens share this activity. */
open class BaseZodiacActivity : BaseActivity()
