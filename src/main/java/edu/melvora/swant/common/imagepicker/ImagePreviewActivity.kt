package edu.melvora.swant.common.imagepicker

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView

import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide

import edu.melvora.swant.baselib.common.adapter.ViewsPagerAdapter
import edu.melvora.swant.baselib.common.base.BaseActivity

/**
 * Full-screen pages of the image addresses in the "images" extra, opened at "index". Each image
 * carries its address as transition name; a tap closes the screen.
 */
class ImagePreviewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adapter = ViewsPagerAdapter()
        intent.getStringArrayListExtra("images")?.forEach { url ->
            val image = ImageView(this)
            ViewCompat.setTransitionName(image, url)
            image.setOnClickListener { supportFinishAfterTransition() }
            Glide.with(this).load(url).into(image)
            adapter.addView(image, url)
        }
        val pager = ViewPager(this)
        pager.setBackgroundColor(Color.BLACK)
        pager.adapter = adapter
        pager.currentItem = intent.getIntExtra("index", 0)
        setContentView(pager)
    }
}
