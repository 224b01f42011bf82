/*
 * Builds an Android page at runtime from a PageConfig. Each ThemeBean in its themes list becomes
 * one view (banner, vertical grid, horizontal grid, list, tabbed list or a three-image pan block),
 * chosen by its type. getMainView stacks these views into a header, a top strip, a bottom strip
 * and a scrolling center column inside the caller's RelativeLayout. Item clicks go through
 * actionDirect, which requests permissions and then either calls OnUIGetDataListener or sends a
 * broadcast. Banner clicks, pan clicks and tab switches fetch data through DataUtils on worker
 * threads and return to the UI thread with runOnUiThread. Views carry their theme id as tag, and
 * the scroll listener and loadMore use that tag to find the RecyclerView of a LIST or TAB_LIST
 * block.
 */
package com.valvito.canshowing.uilib.utils

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.LinearLayout.VERTICAL
import android.widget.RelativeLayout
import android.widget.RelativeLayout.ABOVE
import android.widget.RelativeLayout.ALIGN_BOTTOM
import android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM
import android.widget.RelativeLayout.ALIGN_PARENT_LEFT
import android.widget.RelativeLayout.ALIGN_PARENT_RIGHT
import android.widget.RelativeLayout.ALIGN_PARENT_TOP
import android.widget.RelativeLayout.ALIGN_TOP
import android.widget.RelativeLayout.BELOW
import android.widget.RelativeLayout.CENTER_VERTICAL
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.valvito.canshowing.uilib.R
import com.valvito.canshowing.uilib.adapter.BaseAdapter
import com.valvito.canshowing.uilib.adapter.BaseDecoration
import com.valvito.canshowing.uilib.bean.MenuBean
import com.valvito.canshowing.uilib.bean.PageBean
import com.valvito.canshowing.uilib.bean.PageConfig
import com.valvito.canshowing.uilib.bean.ThemeBean
import com.valvito.canshowing.uilib.broadcast.BroadcastSend
import com.valvito.canshowing.uilib.enums.ActionEnum
import com.valvito.canshowing.uilib.enums.CornerEnum
import com.valvito.canshowing.uilib.enums.ListTypeEnum
import com.valvito.canshowing.uilib.enums.ThemeEnum
import com.valvito.canshowing.uilib.interfaces.OnScrollEndListener
import com.valvito.canshowing.uilib.interfaces.OnUIGetDataListener
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import java.util.WeakHashMap

/**
 * Holds no state apart from tabRequests. Every builder takes the hosting AppCompatActivity and
 * must run on the UI thread, because each one creates and mutates views directly.
 */
object ModuleUtils {

    /**
     * Maps each tab content adapter to the tab position most recently requested for it in
     * getTabData. A finished request only fills the adapter if its position still matches, so a
     * late reply for an earlier tab is dropped. Keys are held weakly, so an entry disappears once
     * its adapter is no longer strongly referenced elsewhere.
     */
    private val tabRequests = WeakHashMap<BaseAdapter, Int>()

    /**
     * Runs the click action for item, but only after the storage permission group and the camera
     * permission are granted. Which action runs comes from item.action, or from
     * themeBean.itemAction when the item has none. The payload that is delivered is sourceData,
     * which callers may set to a bean other than item.
     */
    fun actionDirect(
        context: AppCompatActivity,
        themeBean: ThemeBean,
        item: MenuBean,
        sourceData: MenuBean,
        onUIGetDataListener: OnUIGetDataListener
    ) {
        // The work happens inside the permission callback, so when actionDirect returns the action
        // has not run yet and may never run if the user refuses.
        XXPermissions.with(context).permission(Permission.Group.STORAGE)
            .permission(Permission.CAMERA)
            .request { _, allGranted ->
                if (allGranted) {
                    // When neither the item nor the theme names an action, the item is given the
                    // EFFECT type. This writes into the shared MenuBean, so later clicks on the
                    // same item skip this branch. Example: item.action null and itemAction ""
                    // leads to item.action set to EFFECT's type, which the next line then picks.
                    if (item.action.isNullOrEmpty() && themeBean.itemAction.isNullOrEmpty()) {
                        item.action = ActionEnum.EFFECT.type
                    }
                    // The item's own action wins whenever it is non-empty. ActionEnum.getAction
                    // turns the stored type into the action string compared below.
                    val action =
                        ActionEnum.getAction(if (item.action.isNullOrEmpty()) themeBean.itemAction else item.action)
                    //数据回调请求
                    if (action == "com.canshowing.ACTION_ORIGIN_DATA") {
                        // The origin-data action is handled in-process: the listener receives the
                        // theme id, the theme type and sourceData, and no broadcast is sent.
                        onUIGetDataListener.onGetData(themeBean.id, themeBean.type, sourceData)
                    } else {
                        // Any other action is broadcast with sourceData attached. item only
                        // decided which action this is, so in panTo the broadcast carries the
                        // fetched bean, not the clicked one.
                        BroadcastSend.sendBroadcast(context, action, sourceData)
                    }
                } else {
                    //拒绝所有权限
                    Toast.makeText(
                        context,
                        "Please allow all permissions and try again!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
    }

    /**
     * Wraps content in a vertical LinearLayout. Child 0 is a title row and child 1 is the content.
     * The row is added even when both title and more are empty. The scroll listener and loadMore
     * depend on the content sitting at index 1.
     */
    private fun addTitle(
        context: AppCompatActivity,
        content: View,
        config: ThemeBean,
        pageBean: PageBean
    ): LinearLayout {
        // A destroyed activity gets a bare, untagged LinearLayout that does not contain content,
        // so the caller still receives a view to add.
        if (!context.isDestroyed) {
            val linearLayout = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
            }
            val relativeLayout = RelativeLayout(context)
            if (config.title != "") {
                // A title beginning with "http" is treated as an image URL and loaded into an
                // ImageView; any other non-empty title is shown as bold text.
                if (config.title.startsWith("http")) {
                    val imageView = ImageView(context)
                    Glide.with(context).load(config.title).into(imageView)
                    relativeLayout.addView(
                        imageView,
                        getRelativeLayoutParams(
                            context,
                            config.config.horizontalMargin,
                            config.config.verticalMargin
                        )
                    )
                } else {
                    val textView = TextView(context)
                    textView.text = config.title
                    textView.textSize =
                        DimenUtils.transformSP(context, 10).toFloat()
                    // Color.parseColor throws IllegalArgumentException for an unparseable string,
                    // so pageBean.fontColor must be a valid color string whenever a text title or
                    // text more link is shown.
                    textView.setTextColor(Color.parseColor(pageBean.fontColor))
                    textView.paint.isFakeBoldText = true
                    relativeLayout.addView(
                        textView,
                        getRelativeLayoutParams(
                            context,
                            config.config.horizontalMargin,
                            config.config.verticalMargin
                        )
                    )
                }
            }
            if (config.more != "") {
                // The "more" element follows the same image-or-text rule as the title, but it is
                // aligned to the right edge of the row and is clickable.
                if (config.more.startsWith("http")) {
                    val imageView = ImageView(context)
                    Glide.with(context).load(config.more).into(imageView)
                    relativeLayout.addView(
                        imageView,
                        getRelativeLayoutParams(
                            context,
                            config.config.horizontalMargin,
                            config.config.verticalMargin,
                            ALIGN_PARENT_RIGHT
                        )
                    )
                    imageView.setOnClickListener {
                        // The more click broadcasts only the resolved moreAction with no MenuBean
                        // payload, unlike item clicks that pass through actionDirect.
                        BroadcastSend.sendBroadcast(context, ActionEnum.getAction(config.moreAction))
                    }
                } else {
                    val textView = TextView(context)
                    textView.text = config.more
                    textView.textSize =
                        DimenUtils.transformSP(context, 10).toFloat()
                    textView.setTextColor(Color.parseColor(pageBean.fontColor))
                    relativeLayout.addView(
                        textView,
                        getRelativeLayoutParams(
                            context,
                            config.config.horizontalMargin,
                            config.config.verticalMargin,
                            ALIGN_PARENT_RIGHT
                        )
                    )
                    textView.setOnClickListener {
                        BroadcastSend.sendBroadcast(context, ActionEnum.getAction(config.moreAction))
                    }
                }
            }
            linearLayout.addView(relativeLayout)
            // The content receives the theme's margins and height here. getMainView later applies
            // the same margins again to this wrapper.
            linearLayout.addView(
                content, getLinearLayoutParams(
                    context,
                    config.config.horizontalMargin,
                    config.config.verticalMargin,
                    config.height
                )
            )
            // The theme id is set as the tag so that the scroll listener and loadMore can map this
            // wrapper back to its ThemeBean.
            linearLayout.tag = config.id

            return linearLayout
        } else {
            return LinearLayout(context)
        }
    }

    /**
     * Applies the theme's padding and background to view, then wraps it in a title row unless
     * needTitle is false. The vertical padding is split between top and bottom with integer
     * division. Example: verticalPadding 10 gives 5 per side before conversion, and 5 gives 2 per
     * side.
     */
    private fun baseConfigView(
        context: AppCompatActivity,
        view: View,
        config: ThemeBean,
        pageConfig: PageBean,
        needTitle: Boolean = true,
        isTab: Boolean = false
    ): View {
        view.setPadding(
            DimenUtils.transformSP(context, config.config.horizontalPadding),
            DimenUtils.transformSP(context, config.config.verticalPadding / 2),
            DimenUtils.transformSP(context, config.config.horizontalPadding),
            DimenUtils.transformSP(context, config.config.verticalPadding / 2)
        )
        //背景图
        if (!context.isDestroyed && config.backImgUrl != "") {
            // The background image loads asynchronously, so the view is returned before it arrives
            // and receives the drawable later in onResourceReady.
            Glide.with(context).load(config.backImgUrl)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        // For tab lists the image goes to the third child of the RelativeLayout.
                        // That child exists only when tabDown added the extra empty layer in
                        // getTabList; otherwise nothing gets the background.
                        if (isTab) {
                            val relativeLayout = (view as RelativeLayout)
                            if (relativeLayout.childCount > 2) {
                                relativeLayout.getChildAt(2).background = resource
                            }
                        } else {
                            view.background = resource
                        }
                    }
                })
        }
        // Only the banner passes false here, so every other block is returned wrapped by addTitle.
        return if (needTitle) {
            //标题
            addTitle(context, view, config, pageConfig)
        } else {
            view
        }
    }

    /**
     * Builds an image carousel over config.contentList. It is tied to the activity lifecycle and
     * has a circle indicator. A click fetches the item's effectUrl on a worker thread and then
     * runs actionDirect with the first returned bean as both item and payload.
     */
    private fun getBanner(
        context: AppCompatActivity,
        config: ThemeBean,
        pageConfig: PageBean,
        uiGetDataListener: OnUIGetDataListener
    ): View {
        val banner = Banner<MenuBean, BannerImageAdapter<MenuBean>>(context)
        banner.addBannerLifecycleObserver(context)
        val indicator = CircleIndicator(context)
        banner.setIndicator(indicator)

        banner.setAdapter(object : BannerImageAdapter<MenuBean>(config.contentList) {
            override fun onBindView(
                holder: BannerImageHolder,
                data: MenuBean,
                position: Int,
                size: Int
            ) {
                // FIT_XY stretches each image to the holder's bounds, ignoring its aspect ratio,
                // before the corner style is applied by CornerEnum.loadCorner.
                holder.imageView.scaleType = ImageView.ScaleType.FIT_XY
                CornerEnum.loadCorner(
                    context,
                    config.config.cornerType,
                    data.bannerUrl,
                    holder.imageView
                )
            }
        })
        // galleryType 1 and 2 choose the library's two gallery presentations with fixed spacing
        // arguments; any other value leaves the plain banner.
        if (config.config.galleryType == 1) {
            banner.setBannerGalleryEffect(50, 10)
        } else if (config.config.galleryType == 2) {
            banner.setBannerGalleryMZ(20)
        }
        banner.isAutoLoop(config.config.auto)
        banner.setLoopTime(config.config.loopTime.toLong())
        // The request runs on a new thread so that a blocking DataUtils call does not stall the UI
        // thread. Both outcomes are posted back with runOnUiThread because they touch views or
        // show toasts.
        banner.setOnBannerListener { data: MenuBean, _: Int ->
            Thread {
                val dataBeanList =
                    DataUtils.requestData(context, (data.effectUrl))
                if (dataBeanList.isNotEmpty()) {
                    context.runOnUiThread {
                        actionDirect(
                            context,
                            config,
                            dataBeanList[0]!!,
                            dataBeanList[0]!!,
                            uiGetDataListener
                        )
                    }
                } else {
                    // An empty result shows a failure toast and runs no action.
                    context.runOnUiThread {
                        Toast.makeText(
                            context,
                            "Request Failed! Try it again!",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }.start()
        }
        // The banner is not wrapped by addTitle, so its tag is set on the banner itself, and the
        // false argument on the next line keeps it without a title row.
        banner.tag = config.id
        return baseConfigView(context, banner, config, pageConfig, false)
    }

    /**
     * Builds a vertical grid whose column count is config.config.row, which is also passed to the
     * decoration. Nested scrolling is turned off so that the outer NestedScrollView does the
     * scrolling.
     */
    private fun getGrid(
        context: AppCompatActivity,
        config: ThemeBean,
        pageConfig: PageBean,
        uiGetDataListener: OnUIGetDataListener
    ): View {
        val recyclerView = RecyclerView(context)
        val gridLayoutManager = GridLayoutManager(context, config.config.row)
        val baseAdapter = BaseAdapter(context, ListTypeEnum.GRID, config, pageConfig)
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.adapter = baseAdapter
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.addItemDecoration(
            BaseDecoration(
                DimenUtils.transformSP(context, config.config.innerDivider),
                config.config.row
            )
        )
        baseAdapter.apply {
            addData(config.contentList)
            // The clicked position is used as an index into config.contentList. This matches the
            // adapter because the adapter was filled from the same list just above.
            setOnItemClickListener {
                val data = config.contentList[it]
                actionDirect(context, config, data, data, uiGetDataListener)
            }
        }
        return baseConfigView(context, recyclerView, config, pageConfig)
    }

    /**
     * Builds a single horizontally scrolling row from config.contentList. Its decoration receives
     * only the converted divider, with no column count.
     */
    private fun getGridH(
        context: AppCompatActivity,
        config: ThemeBean,
        pageConfig: PageBean,
        uiGetDataListener: OnUIGetDataListener
    ): View {
        val recyclerView = RecyclerView(context)
        val linearLayoutManager = LinearLayoutManager(context)
        val baseAdapter = BaseAdapter(context, ListTypeEnum.GRID_H, config, pageConfig)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = baseAdapter
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.addItemDecoration(
            BaseDecoration(
                DimenUtils.transformSP(
                    context,
                    config.config.innerDivider
                )
            )
        )
        baseAdapter.apply {
            addData(config.contentList)
            setOnItemClickListener {
                val data = config.contentList[it]
                actionDirect(context, config, data, data, uiGetDataListener)
            }
        }
        return baseConfigView(context, recyclerView, config, pageConfig)
    }

    @SuppressLint("SetTextI18n")
    private fun getHeaderView(context: AppCompatActivity, headerData: PageBean): View {
        // A page with neither a title nor a right icon gets the empty layout ui_item_none instead
        // of the header layout.
        if (headerData.title == "" && headerData.headerRight == "") {
            return LayoutInflater.from(context).inflate(R.layout.ui_item_none, null)
        }
        if (!context.isDestroyed) {
            val view = LayoutInflater.from(context).inflate(R.layout.ui_item_header, null)
            val tvHeaderTitle = view.findViewById<TextView>(R.id.tv_header_title)
            val ivHeaderTitle = view.findViewById<ImageView>(R.id.iv_header_title)
            val ivHeaderRight = view.findViewById<ImageView>(R.id.iv_header_right)
            // A title beginning with "http" is loaded as an image and the text view is hidden;
            // otherwise the text is shown and the image view is hidden.
            if (headerData.title.startsWith("http")) {
                tvHeaderTitle.visibility = View.GONE
                ivHeaderTitle.visibility = View.VISIBLE
                Glide.with(context).load(headerData.title).into(ivHeaderTitle)
            } else {
                tvHeaderTitle.visibility = View.VISIBLE
                ivHeaderTitle.visibility = View.GONE
                tvHeaderTitle.text = headerData.title + " "
                // headerData.fontColor must parse as a color here, or Color.parseColor throws
                // while the page is being built.
                tvHeaderTitle.setTextColor(Color.parseColor(headerData.fontColor))
            }
            // The right icon stays hidden unless headerRight is set. headerRight is always loaded
            // as an image, with no "http" check, and its click broadcasts headerRightAction
            // without a payload.
            ivHeaderRight.visibility = View.GONE
            if (headerData.headerRight != "") {
                ivHeaderRight.visibility = View.VISIBLE
                Glide.with(context).load(headerData.headerRight).into(ivHeaderRight)
                ivHeaderRight.setOnClickListener {
                    BroadcastSend.sendBroadcast(
                        context,
                        ActionEnum.getAction(headerData.headerRightAction)
                    )
                }
            }
            return view
        } else {
            // A destroyed activity gets an empty RelativeLayout. getMainView still assigns the
            // header id to it, so the layout rules that refer to that id continue to resolve.
            return RelativeLayout(context)
        }
    }


    /**
     * Produces full-width LinearLayout params. A height of -2, the value of WRAP_CONTENT, keeps
     * wrap-content; any other height is converted by DimenUtils. The horizontal margin goes on
     * both sides and the vertical margin is halved between top and bottom. Example: vMargin 8
     * gives 4 top and 4 bottom before conversion.
     */
    private fun getLinearLayoutParams(
        context: AppCompatActivity,
        hMargin: Int,
        vMargin: Int,
        height: Int
    ): ViewGroup.LayoutParams {
        val dpLeftMargin: Int = DimenUtils.transformSP(context, hMargin)
        val dpVerticalMargin: Int = DimenUtils.transformSP(context, vMargin)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            if (height == -2) ViewGroup.LayoutParams.WRAP_CONTENT else DimenUtils.transformSP(
                context,
                height
            )
        )
        layoutParams.setMargins(dpLeftMargin, dpVerticalMargin / 2, dpLeftMargin, dpVerticalMargin / 2)
        return layoutParams
    }

    private fun getList(
        context: AppCompatActivity,
        config: ThemeBean,
        pageConfig: PageBean,
        uiGetDataListener: OnUIGetDataListener
    ): View {
        val recyclerView = RecyclerView(context)
        var decorationMargin = true
        // A single column uses a plain LinearLayoutManager and turns off the decoration margin.
        // Larger values create a staggered grid with that many columns.
        if (config.config.row == 1) {
            recyclerView.layoutManager = LinearLayoutManager(context)
            decorationMargin = false
        } else {
            val gridLayoutManager = StaggeredGridLayoutManager(
                config.config.row,
                StaggeredGridLayoutManager.VERTICAL
            )
            recyclerView.apply {
                // With no view animation and no item animator, changes in the staggered grid are
                // applied at once without item animations.
                this.animation = null
                itemAnimator = null
                layoutManager = gridLayoutManager
            }
        }

        // nameShow selects the item layout that shows names (TITLE_LIST) instead of the plain LIST
        // layout.
        val baseAdapter = BaseAdapter(
            context,
            if (config.config.nameShow) ListTypeEnum.TITLE_LIST else ListTypeEnum.LIST,
            config,
            pageConfig
        )
        baseAdapter.apply {
            setOnItemClickListener {
                // The click index refers to config.contentList, the list the adapter is filled
                // from below.
                val data = config.contentList[it]
                actionDirect(context, config, data, data, uiGetDataListener)
            }
        }
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.addItemDecoration(
            BaseDecoration(
                DimenUtils.transformSP(context, config.config.innerDivider),
                config.config.row,
                decorationMargin
            )
        )
        recyclerView.adapter = baseAdapter
        baseAdapter.addData(config.contentList)
        return baseConfigView(context, recyclerView, config, pageConfig)
    }

    /**
     * Builds the whole page on the UI thread and adds it to uiLlMain. Each theme is built into
     * viewMap, placed into the top strip, the bottom strip or the center column by its align
     * value, and the center column is put inside a NestedScrollView. Reaching the end of that
     * scroll view calls touchEndListener.onTouchEnd. Calling this twice appends a second page
     * rather than replacing the first.
     */
    fun getMainView(
        context: AppCompatActivity,
        pageConfig: PageConfig,
        uiLlMain: RelativeLayout,
        dataListener: OnUIGetDataListener,
        touchEndListener: OnScrollEndListener
    ) {
        context.runOnUiThread {
            if (!context.isDestroyed) {
                // Views are keyed by theme id, so when two themes share an id only the last one
                // built is kept.
                val viewMap = mutableMapOf<Any, View>()
                val mainView = RelativeLayout(context)
                val topScrollView = LinearLayout(context).apply { orientation = VERTICAL }
                val bottomScrollView = LinearLayout(context).apply { orientation = VERTICAL }
                val centerScrollView = LinearLayout(context).apply { orientation = VERTICAL }
                val scrollView = NestedScrollView(context)
                pageConfig.themes.forEach {
                    // A type that ThemeEnum does not know maps to null, shows a toast and leaves
                    // no entry in viewMap, so placement below skips that theme.
                    val theme = ThemeEnum.getTheme(it.type)
                    when (theme) {
                        ThemeEnum.BANNER -> {
                            viewMap[it.id] = getBanner(context, it, pageConfig.page, dataListener)
                        }
                        ThemeEnum.GRID -> {
                            viewMap[it.id] = getGrid(context, it, pageConfig.page, dataListener)
                        }
                        ThemeEnum.GRID_H -> {
                            viewMap[it.id] = getGridH(context, it, pageConfig.page, dataListener)
                        }
                        ThemeEnum.LIST -> {
                            viewMap[it.id] = getList(context, it, pageConfig.page, dataListener)
                        }
                        ThemeEnum.TAB_LIST -> {
                            viewMap[it.id] =
                                getTabList(context, it, pageConfig.page, dataListener)
                        }
                        ThemeEnum.PAN -> {
                            viewMap[it.id] = getPan(context, it, pageConfig.page, dataListener)
                        }
                        null -> {
                            Toast.makeText(
                                context,
                                "传入类型出错！",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                // align 1 places a theme in the fixed top strip, 0 in the fixed bottom strip and
                // -1 in the scrolling center; any other value builds the view but never adds it to
                // the page.
                val topList = pageConfig.themes.filter {
                    it.align == 1
                }

                val bottomList = pageConfig.themes.filter {
                    it.align == 0
                }

                val centerList = pageConfig.themes.filter {
                    it.align == -1
                }
                if (topList.isNotEmpty()) {
                    topList.forEach {
                        // Themes with no built view, such as those with an unknown type, are
                        // skipped.
                        if (viewMap[it.id] == null) return@forEach
                        // The theme is looked up again by id; this returns the first theme with
                        // that id, which is it unless ids repeat. Its margins and height are then
                        // applied to the wrapper.
                        val filter = pageConfig.themes.firstOrNull { config ->
                            config.id == it.id
                        }
                        filter?.let { config->
                            topScrollView.addView(
                                viewMap[it.id], getLinearLayoutParams(
                                    context,
                                    config.config.horizontalMargin,
                                    config.config.verticalMargin,
                                    config.height
                                )
                            )
                        }
                    }
                }

                if (bottomList.isNotEmpty()) {
                    bottomList.forEach {
                        if (viewMap[it.id] == null) return@forEach
                        val filter = pageConfig.themes.firstOrNull { config ->
                            config.id == it.id
                        }
                        filter?.let { config->
                            bottomScrollView.addView(
                                viewMap[it.id], getLinearLayoutParams(
                                    context,
                                    config.config.horizontalMargin,
                                    config.config.verticalMargin,
                                    config.height
                                )
                            )
                        }
                    }
                }

                // The center column follows the same rules as the strips; here the empty-list
                // check is left out, which has the same effect.
                centerList.forEach {
                    if (viewMap[it.id] != null) {
                        val filter = pageConfig.themes.firstOrNull { config ->
                            config.id == it.id
                        }
                        filter?.let { config->
                            centerScrollView.addView(
                                viewMap[it.id], getLinearLayoutParams(
                                    context,
                                    config.config.horizontalMargin,
                                    config.config.verticalMargin,
                                    config.height
                                )
                            )
                        }
                    }
                }
                // On every scroll the listener walks the center column. The last child tagged with
                // a LIST or TAB_LIST theme decides which RecyclerView is refreshed. Children whose
                // tag matches no theme are ignored.
                scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                    val layout = scrollView.getChildAt(0) as LinearLayout
                    var themeIsAdjust: ThemeBean? = null
                    var mAdapterItem: RecyclerView? = null

                    layout.children.forEach {
                        val themeId = it.tag
                        themeIsAdjust = pageConfig.themes.firstOrNull { themeBean ->
                            themeBean.id == themeId
                        }
                        if (themeIsAdjust != null) {
                            when {
                                ThemeEnum.getTheme(themeIsAdjust!!.type) == ThemeEnum.LIST -> {
                                    // For a LIST block, child 1 of the addTitle wrapper is its
                                    // RecyclerView.
                                    mAdapterItem =
                                        (it as LinearLayout).getChildAt(1) as RecyclerView
                                }
                                ThemeEnum.TAB_LIST == ThemeEnum.getTheme(themeIsAdjust!!.type) -> {
                                    // For a TAB_LIST block, the wrapper's last child is the tab
                                    // RelativeLayout. Its child 1 is the content RecyclerView,
                                    // because the tab strip was added first.
                                    mAdapterItem = ((it as LinearLayout)
                                        .getChildAt(it.childCount - 1) as RelativeLayout)
                                        .getChildAt(1) as RecyclerView
                                }
                            }
                        }
                    }
                    // Span assignments are re-evaluated only for a RecyclerView that uses a
                    // StaggeredGridLayoutManager.
                    if (mAdapterItem != null && mAdapterItem!!.layoutManager is StaggeredGridLayoutManager) {
                        (mAdapterItem!!.layoutManager as StaggeredGridLayoutManager)
                            .invalidateSpanAssignments() //防止第一行到顶部有空白区域
                        // Item decorations are invalidated after the spans are reassigned, so
                        // their offsets are recomputed for the new layout.
                        mAdapterItem!!.invalidateItemDecorations()
                    }
                    // This fires only when the scroll reaches exactly the bottom. Example: content
                    // 3000 px tall in a 1800 px viewport reaches it at scrollY 1200.
                    if (scrollY == scrollView.getChildAt(0).measuredHeight - scrollView.measuredHeight){
                        touchEndListener.onTouchEnd()
                    }
                })
                // A page background image, loaded asynchronously, takes precedence over backColor.
                // backColor is parsed only when no image is given and must then be a valid color.
                if (pageConfig.page.backImg != "") {
                    Glide.with(context).load(pageConfig.page.backImg)
                        .into(object : SimpleTarget<Drawable>() {
                            override fun onResourceReady(
                                resource: Drawable,
                                transition: Transition<in Drawable>?
                            ) {
                                uiLlMain.background = resource
                            }
                        })
                } else {
                    uiLlMain.setBackgroundColor(Color.parseColor(pageConfig.page.backColor))
                }
                // mainView is a RelativeLayout. The header is pinned to the top, the top strip
                // sits below the header, the bottom strip is pinned to the bottom, and the scroll
                // view fills the space between the two strips. The ids are assigned before adding
                // so that the BELOW and ABOVE rules can find their anchors.
                mainView.addView(
                    getHeaderView(context, pageConfig.page).apply {
                        id = R.id.ui_header
                    },
                    getRelativeLayoutParams(
                        context,
                        0,
                        0,
                        ALIGN_PARENT_TOP,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
                mainView.addView(
                    topScrollView.apply {
                        id = R.id.ui_ll_top
                    },
                    getRelativeLayoutParams(
                        context,
                        0,
                        0,
                        ALIGN_PARENT_LEFT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        addRule(BELOW, R.id.ui_header)
                    }
                )

                mainView.addView(
                    bottomScrollView.apply {
                        id = R.id.ui_ll_bottom
                    },
                    getRelativeLayoutParams(
                        context,
                        0,
                        0,
                        ALIGN_PARENT_BOTTOM,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )

                mainView.addView(
                    scrollView.apply {
                        id = R.id.ui_ll_scroll
                    },
                    getRelativeLayoutParams(
                        context,
                        0,
                        0,
                        ALIGN_PARENT_LEFT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    ).apply {
                        addRule(
                            ABOVE,
                            R.id.ui_ll_bottom
                        )
                        addRule(
                            BELOW,
                            R.id.ui_ll_top
                        )
                    }
                )
                // The center column is the NestedScrollView's only child; the scroll listener and
                // loadMore reach it with getChildAt(0).
                scrollView.addView(
                    centerScrollView,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
                // loadMore expects the container it receives to have this RelativeLayout as its
                // first child.
                uiLlMain.addView(
                    mainView,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
            }
        }
    }


    /**
     * 三张图：一侧大图，另一侧上下两张小图
     */
    private fun getPan(
        context: AppCompatActivity,
        config: ThemeBean,
        pageConfig: PageBean,
        uiGetDataListener: OnUIGetDataListener
    ): View {
        // A pan block needs exactly three items. Any other count shows a toast and returns an
        // empty, untagged RelativeLayout. Because the caller is already on the UI thread,
        // runOnUiThread shows the toast right away.
        if (config.contentList.size != 3) {
            context.runOnUiThread {
                Toast.makeText(context, "Pan View Config Error!", Toast.LENGTH_SHORT).show()
            }
            return RelativeLayout(context)
        }
        val relativeLayout = RelativeLayout(context)
        // The width of the default display in pixels is the basis for sizing all three images.
        val screenWidth = context.windowManager.defaultDisplay.width
        val allMargin = config.config.horizontalMargin * 3
        // The large image is square and takes half of the screen width left after three horizontal
        // margins and four horizontal paddings. Example: a 1080 px screen where DimenUtils turns
        // 50 into 150 gives (1080 - 150) / 2 = 465.
        val bigPanWidth =
            (screenWidth - DimenUtils.transformSP(context, allMargin + config.config.horizontalPadding * 4)) / 2
        val bigPan = ImageView(context)
        bigPan.id = R.id.ui_big_pan
        bigPan.scaleType = ImageView.ScaleType.FIT_XY
        // panType "left" places the large image on the left and the small ones on the right; any
        // other value mirrors this.
        relativeLayout.addView(
            bigPan, getRelativeLayoutParams(
                context,
                0,
                0,
                if (config.config.panType == "left") ALIGN_PARENT_LEFT else ALIGN_PARENT_RIGHT,
                bigPanWidth,
                bigPanWidth
            )
        )
        CornerEnum.loadCorner(
            context,
            config.config.cornerType,
            config.contentList[0].bannerUrl,
            bigPan,
            config.contentList[0].bannerUrl.contains(".gif")
        )
        bigPan.setOnClickListener {
            panTo(context, config.contentList[0], uiGetDataListener, config)
        }
        // Each small image is the large image's width wide and about half as tall, after
        // subtracting four unconverted vertical margins. Example: 465 and verticalMargin 8 give
        // (465 - 32) / 2 = 216.
        val smallPanHeight = (bigPanWidth - config.config.verticalMargin * 4) / 2
        val smallTopPan = ImageView(context)
        smallTopPan.id = R.id.ui_small_top_pan
        smallTopPan.scaleType = ImageView.ScaleType.FIT_XY
        relativeLayout.addView(
            smallTopPan, getRelativeLayoutParams(
                context,
                0,
                0,
                if (config.config.panType == "left") ALIGN_PARENT_RIGHT else ALIGN_PARENT_LEFT,
                bigPanWidth,
                smallPanHeight
            ).apply {
                // The top small image is aligned with the large image's top edge. CENTER_VERTICAL,
                // which getRelativeLayoutParams always adds, is removed so that the edge alignment
                // takes effect.
                addRule(ALIGN_TOP, bigPan.id)
                removeRule(CENTER_VERTICAL)
            }
        )
        CornerEnum.loadCorner(
            context,
            config.config.cornerType,
            config.contentList[1].bannerUrl,
            smallTopPan,
            config.contentList[1].bannerUrl.contains(".gif")
        )
        smallTopPan.setOnClickListener {
            panTo(context, config.contentList[1], uiGetDataListener, config)
        }
        val smallBottomPan = ImageView(context)
        smallBottomPan.id = R.id.ui_small_bottom_pan
        smallBottomPan.scaleType = ImageView.ScaleType.FIT_XY
        relativeLayout.addView(
            smallBottomPan, getRelativeLayoutParams(
                context,
                0,
                0,
                if (config.config.panType == "left") ALIGN_PARENT_RIGHT else ALIGN_PARENT_LEFT,
                bigPanWidth,
                smallPanHeight
            ).apply {
                // The bottom small image is aligned with the large image's bottom edge. The gap
                // between the two small images is bigPanWidth minus twice smallPanHeight.
                addRule(ALIGN_BOTTOM, bigPan.id)
                removeRule(CENTER_VERTICAL)
            }
        )
        CornerEnum.loadCorner(
            context,
            config.config.cornerType,
            config.contentList[2].bannerUrl,
            smallBottomPan,
            config.contentList[2].bannerUrl.contains(".gif")
        )
        smallBottomPan.setOnClickListener {
            panTo(context, config.contentList[2], uiGetDataListener, config)
        }
        // The three-image layout is returned with padding, background and title applied like the
        // other blocks.
        return baseConfigView(context, relativeLayout, config, pageConfig)
    }


    /**
     * Always adds CENTER_VERTICAL as well as the ori rule. The width and height defaults of -2
     * mean wrap-content. The top and bottom margins are a quarter of the converted hMargin and the
     * left margin is the converted vMargin; no right margin is set. Example: if the defaults
     * convert to 36 and 24, the result is 9 top, 9 bottom and 24 left.
     */
    private fun getRelativeLayoutParams(
        context: AppCompatActivity,
        hMargin: Int = 12,
        vMargin: Int = 8,
        ori: Int = ALIGN_PARENT_LEFT,
        width: Int = -2,
        height: Int = -2
    ): RelativeLayout.LayoutParams {
        val leftMargin = DimenUtils.transformSP(context, hMargin)
        val verticalMargin = DimenUtils.transformSP(context, vMargin)
        val layoutParams = RelativeLayout.LayoutParams(
            width,
            height
        )
        layoutParams.addRule(CENTER_VERTICAL)
        layoutParams.addRule(ori)
        layoutParams.topMargin = leftMargin / 4
        layoutParams.leftMargin = verticalMargin
        layoutParams.bottomMargin = leftMargin / 4
        return layoutParams
    }

    fun getTabData(
        context: AppCompatActivity,
        pos: Int,
        config: ThemeBean,
        adapter: BaseAdapter
    ) {
        // The position is recorded before the thread starts, so a later call for the same adapter
        // replaces it and marks this request as stale.
        tabRequests[adapter] = pos
        Thread {
            runBlocking {
                // A null or empty data list triggers a fetch; a filled list is reused. Each tab
                // therefore fetches only once, unless its earlier reply was empty.
                if (config.contentList[pos].data == null ||
                    (config.contentList[pos].data != null && config.contentList[pos].data.isEmpty())
                ) {
                    // The async block is awaited right away inside runBlocking, so the thread
                    // waits for the reply before posting to the UI.
                    val deferred = async {
                        DataUtils.requestData(
                            context,
                            config.contentBackUpUrl,
                            -1,
                            config.contentList[pos].tagid
                        )
                    }
                    // The reply is cached on the tab's MenuBean even if it is stale, so switching
                    // back to that tab later reuses it.
                    config.contentList[pos].data = deferred.await()
                }

                context.runOnUiThread {
                    // Stale replies are dropped. Example: tapping tab 1 and then tab 2 sets the
                    // entry to 2, so when tab 1's reply arrives, 2 != 1 and the adapter is not
                    // filled.
                    if (tabRequests[adapter] == pos) adapter.addData(config.contentList[pos].data)
                }
            }
        }.start()
    }


    /**
     * Builds a horizontal tab strip and a content list in one RelativeLayout. A tab tap clears the
     * content and loads that tab's data through getTabData. With tabDown the strip sits at the
     * bottom and the content fills the space above it; otherwise the strip is on top and the
     * content wraps below it.
     */
    private fun getTabList(
        context: AppCompatActivity,
        config: ThemeBean,
        pageConfig: PageBean,
        uiGetDataListener: OnUIGetDataListener
    ): View {
        val relativeLayout = RelativeLayout(context)
        relativeLayout.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            if (config.config.tabDown) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Child views cannot take focus, so focus stays on the container instead of moving into
        // the lists.
        relativeLayout.descendantFocusability = RelativeLayout.FOCUS_BLOCK_DESCENDANTS
        val tabRecycler = RecyclerView(context)
        tabRecycler.id = R.id.ui_tab_list
        val tabLayoutManager = LinearLayoutManager(context)
        tabLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        val tabAdapter = BaseAdapter(context, ListTypeEnum.TEXT, config, pageConfig)
        tabRecycler.addItemDecoration(
            BaseDecoration(
                DimenUtils.transformSP(
                    context,
                    config.config.innerDivider
                )
            )
        )
        tabRecycler.layoutManager = tabLayoutManager
        tabRecycler.adapter = tabAdapter

        val contentRecycler = RecyclerView(context)

        var decorationMargin = true
        // The content uses a plain list for a single column and a staggered grid otherwise, and
        // the decoration margin follows the same rule as in getList.
        if (config.config.row == 1) {
            contentRecycler.apply {
                layoutManager = LinearLayoutManager(context)
            }
            decorationMargin = false
        } else {
            val gridLayoutManager = StaggeredGridLayoutManager(
                config.config.row,
                StaggeredGridLayoutManager.VERTICAL
            )
            contentRecycler.apply {
                animation = null
                itemAnimator = null
                layoutManager = gridLayoutManager
            }
            decorationMargin = true
        }

        val contentAdapter = BaseAdapter(
            context,
            if (config.config.nameShow) ListTypeEnum.TITLE_LIST else ListTypeEnum.LIST,
            config,
            pageConfig
        )
        // The click index refers to the selected tab's data list, the list that getTabData put
        // into the adapter.
        contentAdapter.setOnItemClickListener {
            if (config.contentList != null && config.contentList[tabAdapter.selection] != null &&
                config.contentList[tabAdapter.selection].data != null
            ) {
                val data = config.contentList[tabAdapter.selection].data[it]
                actionDirect(context, config, data, data, uiGetDataListener)
            }
        }
        contentRecycler.isNestedScrollingEnabled = false
        contentRecycler.addItemDecoration(
            BaseDecoration(
                DimenUtils.transformSP(
                    context,
                    config.config.innerDivider
                ), config.config.row, decorationMargin
            )
        )
        contentRecycler.adapter = contentAdapter
        if (config.config.tabDown)
            // Only the tabDown layout listens to content scrolling. Each scroll posts a span
            // reassignment to the UI thread's looper; the cast matches the earlier branch, where
            // row values other than 1 set a StaggeredGridLayoutManager.
            contentRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    Handler().post {
                        if (config.config.row != 1) {
                            (contentRecycler.layoutManager as StaggeredGridLayoutManager)
                                .invalidateSpanAssignments() //防止第一行到顶部有空白区域
                            contentRecycler.invalidateItemDecorations()
                        }
                    }
                }
            })

        tabAdapter.setOnItemClickListener {
            // The content is cleared first so that the previous tab's items are not shown while
            // the new tab loads.
            contentAdapter.clearData()
            tabAdapter.setSelection(it, pageConfig.selectionBackUrl)
            getTabData(context, it, config, contentAdapter)
        }
        tabAdapter.addData(config.contentList)
        // With no tabs, no selection or fetch happens, and a bare RelativeLayout is returned
        // without title, padding or tag.
        if (config.contentList.isNotEmpty()) {
            // The first tab is selected and loaded at build time.
            tabAdapter.setSelection(0, pageConfig.selectionBackUrl)
            getTabData(context, 0, config, contentAdapter)
            val tabParams =
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            val contentParams: RelativeLayout.LayoutParams
            if (config.config.tabDown) {
                tabParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                tabParams.topMargin = DimenUtils.transformSP(context, 6)
                contentParams =
                    RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                contentParams.addRule(RelativeLayout.ABOVE, tabRecycler.id)
            } else {
                tabParams.bottomMargin = DimenUtils.transformSP(context, 6)
                contentParams =
                    RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                contentParams.addRule(RelativeLayout.BELOW, tabRecycler.id)
            }
            relativeLayout.addView(tabRecycler, tabParams)
            relativeLayout.addView(contentRecycler, contentParams)
            if (config.config.tabDown)
                // tabDown adds an empty third layer that shares contentParams with the content
                // list; baseConfigView's tab branch puts the background image on this layer.
                relativeLayout.addView(RelativeLayout(context), contentParams)
            // isTab tells baseConfigView to put the background on the third child rather than on
            // the whole layout.
            return baseConfigView(context, relativeLayout, config, pageConfig, true, true)
        } else {
            return RelativeLayout(context)
        }
    }

    /**
     * Runs a pan image click. If the item's action is not origin-data, it fetches effectUrl first.
     * The clicked item still selects the action, and the first fetched bean becomes the payload.
     * Only data.action is checked here, while actionDirect also falls back to the theme's
     * itemAction.
     */
    private fun panTo(
        context: AppCompatActivity,
        data: MenuBean,
        uiGetDataListener: OnUIGetDataListener,
        themeBean: ThemeBean
    ) {
        Thread {
            if (ActionEnum.getAction(data.action) != "com.canshowing.ACTION_ORIGIN_DATA") {
                val dataBeans =
                    DataUtils.requestData(context, data.effectUrl)
                if (dataBeans.isNotEmpty()) {
                    context.runOnUiThread {
                        actionDirect(
                            context,
                            themeBean,
                            data,
                            dataBeans[0]!!,
                            uiGetDataListener
                        )
                    }
                } else {
                    // An empty fetch result shows a failure toast and runs no action.
                    context.runOnUiThread {
                        Toast.makeText(
                            context,
                            "Request Failed! Try it again!",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } else {
                // Origin-data items skip the fetch and pass the clicked bean as both item and
                // payload.
                context.runOnUiThread {
                    actionDirect(context, themeBean, data, data, uiGetDataListener)
                }
            }
        }.start()
    }

    /**
     * Appends data to the last block of the center column, but only when that block is a LIST or
     * TAB_LIST; any other type is ignored. mainView must be the container filled by getMainView,
     * with the page RelativeLayout as its first child.
     */
    fun loadMore(data: List<MenuBean>, mainView: ViewGroup, themes: List<ThemeBean>){
        val topScrollView = (mainView.getChildAt(0) as ViewGroup).children.firstOrNull {
            it.id == R.id.ui_ll_scroll
        }
        if (topScrollView != null) {
            // The center column must hold at least one view, because last() throws
            // NoSuchElementException on an empty sequence.
            val lastView =
                ((topScrollView as ViewGroup).getChildAt(0) as LinearLayout)
                    .children.last()
            val listTag = lastView.tag
            val firstOrNull = themes.firstOrNull { it.id == listTag}
            var mAdapterItem: RecyclerView? =null
            if (firstOrNull != null) {
                when {
                    ThemeEnum.getTheme(firstOrNull.type) == ThemeEnum.LIST -> {
                        mAdapterItem = ((lastView as LinearLayout).getChildAt(1) as RecyclerView)
                    }
                    ThemeEnum.TAB_LIST == ThemeEnum.getTheme(firstOrNull.type) -> {
                        mAdapterItem = (((lastView as LinearLayout)
                            .getChildAt(lastView.childCount - 1) as RelativeLayout)
                            .getChildAt(1) as RecyclerView)
                    }
                }
                // The RecyclerView is found by the same child positions the scroll listener uses,
                // and its adapter receives the new items through BaseAdapter.loadMore.
                if (mAdapterItem != null) {
                    (mAdapterItem.adapter as BaseAdapter).loadMore(data)
                }
            }
        }
    }
}
