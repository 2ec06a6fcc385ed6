/*
 * Application base that publishes itself as the static instance in onCreate. It keeps a list of
 * live BaseActivity objects, which BaseActivity adds in its onCreate and removes in its onDestroy.
 */
package edu.melvora.swant.baselib.common.base

import android.app.Application

/**
 * 自定义的BaseApplication
 */
abstract class BaseApplication : Application() {


    var activitys: ArrayList<BaseActivity>? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    /**
     * 添加Activity到容器中
     */
    fun addActivity(activity: BaseActivity) {
        if (activitys == null) {
            activitys = ArrayList<BaseActivity>()
        }
        activitys!!.add(activity)
    }

    /**
     * 从容器中删除已销毁的Activity
     */
    fun removeActivity(activity: BaseActivity) {
        if (activitys != null) {
            this.activitys?.remove(activity)
        }
    }

    companion object {

        /**
         * Being lateinit, reading it before onCreate throws.
         */
        lateinit var instance: BaseApplication

        @JvmName("getInstance_2")
        fun getInstance(): BaseApplication = instance

    }

}
