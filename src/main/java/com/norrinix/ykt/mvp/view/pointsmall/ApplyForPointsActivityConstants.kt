/*
 * Top-level values that Java callers see through the class ApplyForPointsActivityKt.
 */
@file:JvmName("ApplyForPointsActivityKt")

package com.norrinix.ykt.mvp.view.pointsmall

val video_max_length = 16

val SECOND = 1000
