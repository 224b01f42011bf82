/*
 * Loads a page config on a worker thread, builds it into a subclass-supplied container on the UI
 * thread, and appends further pages of the last centre LIST when the user scrolls to the end.
 * getRemoteConfigAndShow first registers one broadcast receiver per action for the subclass's
 * target classes, and onDestroy pauses Glide and unregisters those receivers. loadMorePage and its
 * callbacks share loadedPage and loadingMore. Subclasses can also make back finish only on a
 * second press within two seconds.
 */
package com.valvito.canshowing.uilib.activity

import android.content.BroadcastReceiver
import android.view.KeyEvent
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.valvito.canshowing.uilib.bean.MenuBean
import com.valvito.canshowing.uilib.bean.PageConfig
import com.valvito.canshowing.uilib.broadcast.BroadcastRegister
import com.valvito.canshowing.uilib.enums.ThemeEnum
import com.valvito.canshowing.uilib.interfaces.OnScrollEndListener
import com.valvito.canshowing.uilib.interfaces.OnUIGetDataListener
import com.valvito.canshowing.uilib.utils.DataUtils
import com.valvito.canshowing.uilib.utils.ModuleUtils

abstract class BaseLibUIActivity : AppCompatActivity(), OnUIGetDataListener {
    /**
     * Receivers returned by BroadcastRegister, one per action; they stay null until
     * registerAllTarget runs, and onDestroy unregisters only the non-null ones.
     */
    private var moreBroadcastReceiver: BroadcastReceiver? = null
    private var effectBroadcastReceiver: BroadcastReceiver? = null
    private var singleBroadcastReceiver: BroadcastReceiver? = null
    private var multiBroadcastReceiver: BroadcastReceiver? = null
    private var headerRightBroadcastReceiver: BroadcastReceiver? = null
    private var remoteBroadcastReceiver: BroadcastReceiver? = null
    // 多个目标类
    abstract fun configEffectClass(): Class<*>
    abstract fun configHeaderRightClass(): Class<*>
    abstract fun configMoreClass(): Class<*>
    abstract fun configMultiClass(): Class<*>
    abstract fun configRemoteClass(): Class<*>
    abstract fun configSingleClass(): Class<*>
    abstract fun remoteUrl(): String
    /**
     * Parent the main view is built into and the one that loadMore appends to; it is read on the
     * UI thread after the config arrives.
     */
    abstract fun containerView(): RelativeLayout
    abstract fun configDoubleClickBack(): Boolean

    /**
     * Each call registers all six receivers anew and overwrites the stored fields.
     */
    private fun registerAllTarget() {
        registerMoreTarget()
        registerEffectTarget()
        registerSingleTarget()
        registerMultiTarget()
        registerHeaderRightTarget()
        registerRemoteTarget()
    }

    /**
     * Pairs an action string with the subclass's target class and keeps the returned receiver; the
     * five sibling methods below do the same for their own action and field.
     */
    private fun registerEffectTarget() {
        if (configEffectClass() != null) {
            effectBroadcastReceiver = BroadcastRegister.registerAction(
                this,
                "com.canshowing.ACTION_EFFECT", configEffectClass()
            )
        }
    }

    private fun registerHeaderRightTarget() {
        if (configHeaderRightClass() != null) {
            headerRightBroadcastReceiver = BroadcastRegister.registerAction(
                this,
                "com.canshowing.ACTION_HEADER_RIGHT", configHeaderRightClass()!!
            )
        }
    }

    private fun registerMoreTarget() {
        if (configMoreClass() != null) {
            moreBroadcastReceiver = BroadcastRegister.registerAction(
                this,
                "com.canshowing.ACTION_MORE", configMoreClass()
            )
        }
    }

    private fun registerMultiTarget() {
        if (configMultiClass()  != null) {
            multiBroadcastReceiver = BroadcastRegister.registerAction(
                this,
                "com.canshowing.ACTION_MULTI", configMultiClass()
            )
        }
    }

    private fun registerRemoteTarget() {
        if (configRemoteClass() != null) {
            remoteBroadcastReceiver = BroadcastRegister.registerAction(
                this,
                "com.canshowing.ACTION_REMOTE", configRemoteClass()!!
            )
        }
    }

    private fun registerSingleTarget() {
        if (configSingleClass() != null) {
            singleBroadcastReceiver = BroadcastRegister.registerAction(
                this,
                "com.canshowing.ACTION_SINGLE", configSingleClass()
            )
        }
    }

    fun getRemoteConfigAndShow(){
        registerAllTarget()
        val activity = this
        Thread {
            val pageData:PageConfig? = DataUtils.requestConfig(activity,remoteUrl(),
                this.javaClass.name,
                "")
            runOnUiThread {
                // A null config leaves the container empty; otherwise reaching the end of the
                // scroll asks loadMorePage for the next page.
                if (pageData != null) {
                    ModuleUtils.getMainView(activity,pageData,containerView(),activity,
                        object : OnScrollEndListener {
                            override fun onTouchEnd() {
                                loadMorePage(pageData)
                            }
                        })
                }
            }
        }.start()
    }

    /**
     * Page of the last centre LIST already shown; its first page came with the config.
     */
    private var loadedPage = 1
    /**
     * True while a page request is in flight, so repeated scroll-end events start at most one
     * request; only the UI-thread callback clears it.
     */
    private var loadingMore = false

    /**
     * Fetches the next page of the last theme of the scrolling centre column, the one loadMore
     * appends to, when it is a LIST, and appends it on the UI thread.
     */
    private fun loadMorePage(pageData: PageConfig) {
        val theme = pageData.themes.lastOrNull { it.align == -1 }
        // Returns without a request when one is already running, when no theme has align -1, or
        // when that theme is not a LIST.
        if (loadingMore || theme == null || ThemeEnum.getTheme(theme.type) != ThemeEnum.LIST) {
            return
        }
        loadingMore = true
        val activity = this
        Thread {
            // Asks for the page after the last one shown: with loadedPage 1 it requests page 2,
            // and after that succeeds, page 3.
            val dataList: List<MenuBean> = DataUtils.requestData(activity, theme.contentUrl, loadedPage + 1)
            runOnUiThread {
                // An empty result leaves loadedPage unchanged, so the next scroll end asks for the
                // same page again.
                if (dataList.isNotEmpty()) {
                    loadedPage++
                    // Clicks index contentList, so the new rows go there too.
                    theme.contentList.addAll(dataList)
                    ModuleUtils.loadMore(dataList, containerView(), pageData.themes)
                }
                // Cleared whether or not rows arrived, letting the next scroll end try again.
                loadingMore = false
            }
        }.start()
    }

    override fun onDestroy() {
        // The isDestroyed check and the catch keep a failing Glide call from skipping the receiver
        // cleanup below.
        try {
            if (!this.isDestroyed) {
                Glide.with(this).pauseRequests()
                Glide.with(this).pauseAllRequests()
            }
        }catch (e : Exception) {
            e.printStackTrace()
        }
        if (moreBroadcastReceiver != null) unregisterReceiver(moreBroadcastReceiver)
        if (effectBroadcastReceiver != null) unregisterReceiver(effectBroadcastReceiver)
        if (singleBroadcastReceiver != null) unregisterReceiver(singleBroadcastReceiver)
        if (multiBroadcastReceiver != null) unregisterReceiver(multiBroadcastReceiver)
        if (headerRightBroadcastReceiver != null) unregisterReceiver(headerRightBroadcastReceiver)
        if (remoteBroadcastReceiver != null) unregisterReceiver(remoteBroadcastReceiver)
        super.onDestroy()
    }

    /**
     * Starts at -1, so the first back press is more than 2000 ms after it and only shows the
     * toast.
     */
    private var firstClickTime: Long = -1
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (configDoubleClickBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            val secondClickTime = System.currentTimeMillis()
            // Example: a press at 10000 ms stores 10000; a second at 11500 ms is 1500 ms later and
            // finishes, while one at 12500 ms shows the toast again and becomes the new start.
            if (secondClickTime - firstClickTime > 2000) {
                Toast.makeText(this, "Double click to finish!!", Toast.LENGTH_SHORT).show()
                firstClickTime = secondClickTime
                return true
            } else {
                this.finish()
            }
        }
        // Other keys, and the press that finished the activity, still reach the default handling.
        return super.onKeyDown(keyCode, event)
    }
}
