/*
 * Hands the application to OkGo's shared instance so its HTTP client is initialized.
 */
package com.valvito.canshowing.uilib.application

import android.app.Application

import com.lzy.okgo.OkGo

object UIApplication {

    @JvmStatic
    fun initial(context: Application) {
        OkGo.getInstance().init(context)
    }

}
