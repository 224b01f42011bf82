/*
 * Feeds a list of MenuBean items into a RecyclerView, using one row layout for the whole adapter
 * based on ListTypeEnum. addData replaces the list and loadMore appends to it. setSelection stores
 * a position and an icon URL, then rebinds every row. TEXT rows mark only the selected row, while
 * every other type shows an image with an optional badge and description icon.
 * setOnItemClickListener must run before any row is clicked, because each bound row calls the
 * lateinit listener.
 */
package com.valvito.canshowing.uilib.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valvito.canshowing.uilib.R
import com.valvito.canshowing.uilib.bean.MenuBean
import com.valvito.canshowing.uilib.bean.PageBean
import com.valvito.canshowing.uilib.bean.ThemeBean
import com.valvito.canshowing.uilib.enums.CornerEnum
import com.valvito.canshowing.uilib.enums.ListTypeEnum
import com.valvito.canshowing.uilib.enums.TapsEnum

class BaseAdapter (
    private val context: Context,
    private val type: ListTypeEnum,
    private val theme: ThemeBean,
    private val pageConfig: PageBean = PageBean(),
) : RecyclerView.Adapter<BaseAdapter.BaseViewHolder>()  {


    /**
     * Reading this before setOnItemClickListener has assigned it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var clickListener:(pos: Int) -> Unit

    private val gridList: MutableList<MenuBean> = mutableListOf()
    /**
     * Starts at 0, so the first TEXT row is drawn as selected until setSelection is called.
     */
    var selection:Int = 0
        private set
    private var selectUrl:String = ""

    @SuppressLint("NotifyDataSetChanged")
    fun addData(data: List<MenuBean>) {
        gridList.clear()
        gridList.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        gridList.clear()
    }

    override fun getItemCount(): Int {
        return gridList.size
    }

    /**
     * Only the new range is announced. For example, 10 existing items plus 5 new ones gives
     * notifyItemRangeInserted(10, 5), which covers positions 10 to 14.
     */
    fun loadMore(data: List<MenuBean>) {
        val size = gridList.size
        gridList.addAll(data)
        notifyItemRangeInserted(size, data.size)
    }

    fun setOnItemClickListener(onItemClick: (pos: Int) -> Unit) {
        clickListener = onItemClick
    }

    /**
     * A full rebind is needed because both the old and the new selected rows must change their
     * color and icon.
     */
    fun setSelection(pos:Int, selectUrl:String = ""){
        this@BaseAdapter.selection = pos
        this@BaseAdapter.selectUrl = selectUrl
        notifyDataSetChanged()
    }

    @SuppressLint("CheckResult")
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (type == ListTypeEnum.TEXT) {
            holder.desc.visibility = View.VISIBLE
            holder.desc.text = gridList[position].name
            holder.desc.setTypeface(Typeface.DEFAULT_BOLD)
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // fontColor and baseColor must be valid color strings.
            holder.desc.setTextColor(if (selection == position) Color.parseColor(pageConfig.fontColor) else Color.parseColor(pageConfig.baseColor))
            // Here context must be an Activity, or the cast throws. The load is skipped once the
            // activity is destroyed, because Glide rejects requests for a destroyed activity.
            if (!((context as Activity).isDestroyed)) {
                Glide.with(context)
                    .load(selectUrl)
                    .into(holder.icon)
            }
            holder.icon.visibility = if (selection == position) View.VISIBLE else View.INVISIBLE
        } else {
            holder.icon.visibility = View.VISIBLE
            // The last argument is true only when the URI contains ".gif".
            CornerEnum.loadCorner(
                context,
                theme.config.cornerType,
                gridList[position].displayOssUri,
                holder.icon,
                gridList[position].displayOssUri.contains(".gif")
            )
            holder.desc.text = gridList[position].effectsName
            // An empty theme.fontColor falls back to pageConfig.fontColor.
            holder.desc.setTextColor(if (theme.fontColor == "") Color.parseColor(pageConfig.fontColor) else Color.parseColor(theme.fontColor))
            if (gridList[position].tap != null && gridList[position].tap != "") {
                holder.tap.visibility = View.VISIBLE
                // An unrecognised tap value gives null, which hides the tap view.
                when (TapsEnum.getTap(gridList[position].tap)) {
                    // For a recognised tag, the icon URL from pageConfig is loaded only when it is
                    // non-empty.
                    TapsEnum.HOT -> if ((pageConfig.hotIcon != "")) Glide.with(context).load(pageConfig.hotIcon)
                        .into(holder.tap) else null
                    TapsEnum.NEW -> if ((pageConfig.newIcon != "")) Glide.with(context).load(pageConfig.newIcon)
                        .into(holder.tap) else null
                    TapsEnum.VIP -> if ((pageConfig.vipIcon != "")) Glide.with(context).load(pageConfig.vipIcon)
                        .into(holder.tap) else null
                    null -> {
                        holder.tap.visibility = View.GONE
                    }
                }
            } else {
                holder.tap.visibility = View.GONE
            }
            if (gridList[position].descEnabled) {
                holder.ivDesc.visibility = View.VISIBLE
                if ((pageConfig.descIcon != "")) Glide.with(context).load(pageConfig.descIcon).into(holder.ivDesc)
            } else {
                holder.ivDesc.visibility = View.GONE
            }
        }
        // The lambda captures the position at bind time, and this is the value passed to the
        // listener.
        holder.itemView.setOnClickListener {
            clickListener.invoke(position)
        }
    }

    /**
     * viewType is not used, so every row gets the layout chosen by type. Any type not listed falls
     * back to ui_item_main_list.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(
            LayoutInflater.from(context)
                .inflate(
                    when (type) {
                        ListTypeEnum.GRID -> R.layout.ui_item_grid_item
                        ListTypeEnum.GRID_H -> R.layout.ui_item_grid_h_item
                        ListTypeEnum.TITLE_LIST -> R.layout.ui_item_main_title_list
                        ListTypeEnum.TEXT -> R.layout.ui_item_text
                        else -> R.layout.ui_item_main_list
                    }, parent, false
                )
        )
    }

    /**
     * Every layout used in onCreateViewHolder must contain all four ids. Otherwise assigning a
     * missing view to these non-null properties throws.
     */
    inner class BaseViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        var icon: ImageView = itemView.findViewById(R.id.iv_icon)
        var desc: TextView = itemView.findViewById(R.id.tv_desc)
        var tap: ImageView = itemView.findViewById(R.id.iv_tap)
        var ivDesc: ImageView = itemView.findViewById(R.id.iv_desc)
    }
}
