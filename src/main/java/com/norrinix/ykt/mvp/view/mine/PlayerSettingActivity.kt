/*
 * Lets the user view and change video playback settings kept in the CACHE shared preferences.
 * onCreate registers the activity as the listener for seven switches and two quality rows, then
 * initView copies the stored values into the widgets. Every later switch toggle or dialog choice
 * is written at once with commit() under a Const.SP key. The quality rows open a two-item dialog
 * whose chosen index is stored as an int, and initText turns the stored ints back into label text.
 */
package com.norrinix.ykt.mvp.view.mine

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView
import com.norrinix.R
import com.norrinix.ykt.CACHE
import com.norrinix.ykt.Const
import edu.melvora.swant.baselib.common.base.BaseBarActivity

class PlayerSettingActivity : BaseBarActivity(), CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    lateinit var sp: SharedPreferences

    override fun onClick(v: View?) {
        // One builder serves both rows: the title is set only for the two known ids, and the
        // choice goes under the play key only for the play row, under the cache key for any other
        // view.
        val builder = AlertDialog.Builder(mContext)
        when (v?.id) {
            R.id.fl_cache_sharpness -> builder.setTitle("设置缓存清晰度")
            R.id.fl_play_sharpness -> builder.setTitle("设置播放清晰度")
        }
        // Index i is stored as is: picking the second entry stores 1, which initText shows as the
        // second label; initText then refreshes both labels right after the write.
        builder.setItems(arrayOf("标清优先", "高清优先")) { dialogInterface: DialogInterface, i: Int ->
            if (v?.id == R.id.fl_play_sharpness) {
                sp.edit().putInt(Const.SP.VIDEO_PLAY_LV, i).commit()
            } else {
                sp.edit().putInt(Const.SP.VIDEO_CACHE_LV, i).commit()
            }
            initText()
        }
        builder.create().show()
    }

    private fun initText() {
        // Only a stored 0 shows the first label; any other value, including the default 1 used
        // when nothing is stored yet, shows the second.
        findViewById<TextView>(R.id.tv_cache_sharpness).text = if (sp?.getInt(Const.SP.VIDEO_CACHE_LV, 1) == 0) "标清优先" else "高清优先"
        findViewById<TextView>(R.id.tv_play_sharpness).text = if (sp?.getInt(Const.SP.VIDEO_PLAY_LV, 1) == 0) "标清优先" else "高清优先"
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.sw_play -> sp.edit().putBoolean(Const.SP.ALLOW_PLAY, isChecked).commit()
            R.id.sw_download -> sp.edit().putBoolean(Const.SP.ALLOW_DOWNLOAD, isChecked).commit()
            R.id.sw_pip -> sp.edit().putBoolean(Const.SP.ALLOW_PIP, isChecked).commit()
            R.id.sw_auto_cache -> sp.edit().putBoolean(Const.SP.CACHE_WHEN_PLAYING, isChecked).commit()
            R.id.sw_auto_play -> sp.edit().putBoolean(Const.SP.ALLOW_AUTO_PLAY, isChecked).commit()
            R.id.sw_auto_continue -> sp.edit().putBoolean(Const.SP.ALLOW_AUTO_CONTINUE, isChecked).commit()
            R.id.sw_auto_play_when_enter -> sp.edit().putBoolean(Const.SP.ALLOW_AUTO_PLAY_WHEN_ENTER, isChecked).commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player_setting)
        var toolbar = findViewById<View>(R.id.toolbar)
        setToolbar(toolbar)
        sp = getSharedPreferences(CACHE, Context.MODE_PRIVATE)
        // Listeners are attached before initView sets isChecked, so loading a stored value that
        // differs from the layout's initial state fires onCheckedChanged, which writes that same
        // value back.
        findViewById<Switch>(R.id.sw_play).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.sw_download).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.sw_auto_play).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.sw_pip).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.sw_auto_cache).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.sw_auto_continue).setOnCheckedChangeListener(this)
        findViewById<Switch>(R.id.sw_auto_play_when_enter).setOnCheckedChangeListener(this)
        findViewById<FrameLayout>(R.id.fl_cache_sharpness).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_play_sharpness).setOnClickListener(this)
        initView(sp)
    }

    private fun initView(sp: SharedPreferences) {
        findViewById<Switch>(R.id.sw_play).isChecked = sp.getBoolean(Const.SP.ALLOW_PLAY, true)
        findViewById<Switch>(R.id.sw_download).isChecked = sp.getBoolean(Const.SP.ALLOW_DOWNLOAD, true)
        // Picture-in-picture needs Android O or newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById<FrameLayout>(R.id.fl_pip).visibility = View.VISIBLE
            // Below Android O the row is hidden and this switch is never loaded from storage; its
            // default is false, as are auto cache and auto play on enter, while the other four
            // switches default to true.
            findViewById<Switch>(R.id.sw_pip).isChecked = sp.getBoolean(Const.SP.ALLOW_PIP, false)
        } else {
            findViewById<FrameLayout>(R.id.fl_pip).visibility = View.GONE
        }

        findViewById<Switch>(R.id.sw_auto_play).isChecked = sp.getBoolean(Const.SP.ALLOW_AUTO_PLAY, true)
        findViewById<Switch>(R.id.sw_auto_cache).isChecked = sp.getBoolean(Const.SP.CACHE_WHEN_PLAYING, false)
        findViewById<Switch>(R.id.sw_auto_continue).isChecked = sp.getBoolean(Const.SP.ALLOW_AUTO_CONTINUE, true)
        findViewById<Switch>(R.id.sw_auto_play_when_enter).isChecked = sp.getBoolean(Const.SP.ALLOW_AUTO_PLAY_WHEN_ENTER, false)
        initText()
    }

    override fun setToolbar(tool: View) {
        super.setToolbar(tool)
        enableBackIcon()
        title = "播放设置"
    }
}
