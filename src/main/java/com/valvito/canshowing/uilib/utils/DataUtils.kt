/*
 * Fetches a page configuration and the content lists it points to, using blocking JSON POST
 * requests made with OkHttp and parsed with Gson. requestConfig sends the package name, page name
 * and version, and builds a PageConfig from the first returned DataBean. It then calls requestData
 * once for each theme that has a content URL, and stores that theme's list in contentList. Both
 * methods call execute() on the calling thread, so they must run off the main thread. On failure
 * they cast the context to Activity to show a toast, so callers must pass an Activity.
 */
package com.valvito.canshowing.uilib.utils

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valvito.canshowing.uilib.bean.BaseCallback
import com.valvito.canshowing.uilib.bean.DataBean
import com.valvito.canshowing.uilib.bean.MenuBean
import com.valvito.canshowing.uilib.bean.PageConfig

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONObject

object DataUtils {
    fun requestConfig(
        context: Context,
        url: String,
        pageName: String,
        version: String
    ): PageConfig? {
        ActivityUtils.showLoadingDialog(context);
        val json = JSONObject()
        json.put("packageName", context.packageName);
        json.put("pageName", pageName);
        json.put("version", version);

        val requestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json.toString()
        )

        val client = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()

        try {
            val request = Request.Builder().url(url).post(requestBody).build()
            val call = client.newCall(request).execute()
            if (call.isSuccessful) {
                val type = object : TypeToken<BaseCallback<DataBean>>() {}.type
                val result = Gson().fromJson<BaseCallback<DataBean>>(call.body()!!.string(), type)
                // An empty data array produces no toast. It falls through to close the dialog and
                // return null.
                if (result.data.size > 0) {
                    val pageConfig = DataBean.getPageConfig(result.data[0]);
                    // Load the content list of every theme that has a content URL
                    runBlocking {
                        for (theme in pageConfig.themes) {
                            // Themes whose contentUrl is empty keep whatever contentList they
                            // already had.
                            if (theme.contentUrl != "") {
                                val result = async {
                                    requestData(context, theme.contentUrl) }
                                theme.contentList = result.await().toMutableList()
                            }
                        }
                    }

                    ActivityUtils.closeLoadingDialog(context);
                    Log.e("result", Gson().toJson(pageConfig))

                    return pageConfig;
                }
            } else {
                // A non-2xx response is closed here because its body is never read.
                call.close()
                (context as Activity).runOnUiThread {
                    Toast.makeText(context,
                        "Base config request failed!Try again later!",
                        Toast.LENGTH_SHORT).show()
                }
            }
        } catch (exp: Exception) {
            (context as Activity).runOnUiThread {
                Toast.makeText(context,
                    "Base config request failed!Try again later!",
                    Toast.LENGTH_SHORT).show()
            }
        }

        ActivityUtils.closeLoadingDialog(context);
        return null;
    }


    /**
     * Returns the parsed MenuBean list. Any failure gives an empty list, so callers cannot tell a
     * failed request from empty content.
     */
    fun requestData(context: Context, url: String, page: Int = -1, tag: String? = ""): List<MenuBean> {
        ActivityUtils.showLoadingDialog(context);
        val json = JSONObject()
        // The default page of -1 means no paging. Any other page adds a fixed pageSize of 10.
        if (page != -1) {
            json.put("page", page)
            json.put("pageSize", 10)
        }
        // Any URL that contains "tags" anywhere also gets isAll set to true.
        if (url.contains("tags")) {
            json.put("isAll", true);
        }
        // This shadows the parameter. A non-empty tag is appended with no separator, so
        // ".../list/" with tag "abc" becomes ".../list/abc".
        var url = url;
        if (tag != "") {
            url = url + tag;
        }

        val requestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json.toString()
        )

        val client = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()

        try {
            val request = Request.Builder().url(url).post(requestBody).build()
            val call = client.newCall(request).execute()
            if (call.isSuccessful) {
                val tp = object : TypeToken<BaseCallback<MenuBean>>() {}.type
                val result = Gson().fromJson<BaseCallback<MenuBean>>(call.body()!!.string(), tp)

                // The dialog is closed before isSuccess is checked. If the call is unsuccessful,
                // the code falls through and closes it again, then returns an empty list.
                ActivityUtils.closeLoadingDialog(context);
                if (result.isSuccess) {
                    return result.data;
                }

            } else {
                // The response is closed because its body is left unread.
                call.close()
                (context as Activity).runOnUiThread {
                    Toast.makeText(context,
                        "Content request failed!Try again later!",
                        Toast.LENGTH_SHORT).show()
                }
            }
        } catch (exp: Exception) {
            (context as Activity).runOnUiThread {
                Toast.makeText(context,
                    "Content request failed!Try again later!",
                    Toast.LENGTH_SHORT).show()
            }
        }

        ActivityUtils.closeLoadingDialog(context);
        return arrayListOf();
    }
}
