package com.oh.app.zsmart

import com.lorretec.device.BaseZodiacActivity

/**
 * Declares its own activity type, inheriting all behaviour from BaseZodiacActivity unchanged.
 */
class ZRoosterYearActivity : BaseZodiacActivity()
