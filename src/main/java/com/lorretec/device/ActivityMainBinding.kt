package com.lorretec.device

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

/** The views of activity_main that MainActivity uses. */
class ActivityMainBinding(
    val root: ConstraintLayout,
    val headLayout: ConstraintLayout,
    val mainBodyTitle: AppCompatTextView,
    val mainCenterView: AppCompatImageView,
    val mainCoolView: AppCompatImageView,
    val mainScanView: AppCompatImageView,
    val recyclerView: RecyclerView,
    val settings: AppCompatImageView
)
