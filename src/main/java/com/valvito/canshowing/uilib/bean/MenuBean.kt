/*
 * Describes a menu entry that can hold child entries of its own type in data, so entries form a
 * tree. It is Serializable, and each nested child is a MenuBean too, so the whole tree can be
 * serialized. The toString override prints every field in declaration order and prints each child
 * in full.
 */
package com.valvito.canshowing.uilib.bean

import com.valvito.canshowing.uilib.enums.ActionEnum

import java.io.Serializable

/**
 * action defaults to the type string of ActionEnum.EFFECT, and data defaults to an empty list,
 * which makes the entry a leaf.
 */
class MenuBean(
    var effectsId: String,
    var effectsName: String = "",
    var tagid: String,
    var name: String = "",
    var md5: String,
    var width: String,
    var height: String,
    var zipFileOssUri: String,
    var iconOssUri: String,
    var displayOssUri: String,
    var modelPicNum: Int,
    var modelVedioNum: Int,
    var minsdk: Int,
    var isfree: Int,
    var isself: Int,
    var bannerUrl: String,
    var effectUrl: String,
    var tap: String = "",
    var descEnabled: Boolean = false,
    var action: String = ActionEnum.EFFECT.type,
    var extraData: String = "",
    var data: List<MenuBean> = mutableListOf()
) : Serializable {
    /**
     * String fields are wrapped in single quotes while numbers and booleans are left bare, so the
     * output shows which type each field has.
     */
    override fun toString(): String {
        return buildString {
            append("MenuBean(effectsId='")
            append(effectsId)
            append("', effectsName='")
            append(effectsName)
            append("', tagid='")
            append(tagid)
            append("', name='")
            append(name)
            append("', md5='")
            append(md5)
            append("', width='")
            append(width)
            append("', height='")
            append(height)
            append("', zipFileOssUri='")
            append(zipFileOssUri)
            append("', iconOssUri='")
            append(iconOssUri)
            append("', displayOssUri='")
            append(displayOssUri)
            append("', modelPicNum=")
            append(modelPicNum)
            append(", modelVedioNum=")
            append(modelVedioNum)
            append(", minsdk=")
            append(minsdk)
            append(", isfree=")
            append(isfree)
            append(", isself=")
            append(isself)
            append(", bannerUrl='")
            append(bannerUrl)
            append("', effectUrl='")
            append(effectUrl)
            append("', tap='")
            append(tap)
            append("', descEnabled=")
            append(descEnabled)
            append(", action='")
            append(action)
            append("', extraData='")
            append(extraData)
            append("', data=")
            // The list's own toString calls toString on each child, so a deep tree turns into one
            // long string.
            append(data)
            append(')')
        }
    }
}
