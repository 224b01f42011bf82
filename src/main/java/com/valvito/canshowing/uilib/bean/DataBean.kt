/*
 * Carries one configuration record whose content string holds the JSON for a PageConfig.
 */
package com.valvito.canshowing.uilib.bean

import com.google.gson.Gson

class DataBean(
    var configid: String,
    var content: String,
    var description: String,
    var packageName: String,
    var pageName: String
) {

    companion object {
        fun getPageConfig(data: DataBean): PageConfig {
            // A new Gson is built on each call, and content that is not valid JSON makes Gson
            // throw.
            return Gson().fromJson(data.content, PageConfig::class.java)
        }
    }

}
