/*
 * Concrete activity that inflates its layout and supplies the base class with its container,
 * config URL and one target class for every action. It starts the page load in onCreate and logs
 * clicked items.
 */
package com.valvito.canshowing.uilib.activity

import android.os.Bundle
import android.util.Log
import android.widget.RelativeLayout
import com.valvito.canshowing.uilib.bean.MenuBean
import com.valvito.canshowing.uilib.databinding.ActivityUiMainBinding

class MainUIActivity : BaseLibUIActivity() {
    private var TAG = toString()
    private lateinit var binding: ActivityUiMainBinding
    /**
     * Every config method below returns the same class; Class.forName looks it up by name on each
     * call and throws if it cannot be found.
     */
    override fun configEffectClass(): Class<*> {
        return Class.forName("com.mh.kexiu.uilib.TestActivity")
    }

    override fun configHeaderRightClass(): Class<*> {
        return Class.forName("com.mh.kexiu.uilib.TestActivity")
    }

    override fun configMoreClass(): Class<*> {
        return Class.forName("com.mh.kexiu.uilib.TestActivity")
    }

    override fun configMultiClass(): Class<*> {
        return Class.forName("com.mh.kexiu.uilib.TestActivity")
    }

    override fun configRemoteClass(): Class<*> {
        return Class.forName("com.mh.kexiu.uilib.TestActivity")
    }

    override fun configSingleClass(): Class<*> {
        return Class.forName("com.mh.kexiu.uilib.TestActivity")
    }

    override fun remoteUrl(): String {
       return "http://config.example/services/config/getConfig"
    }

    /**
     * Reads the lateinit binding, so it works only after onCreate has inflated it.
     */
    override fun containerView(): RelativeLayout {
        return binding.uiLlMain
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is set before the page load starts because the load's callbacks read
        // containerView.
        binding = ActivityUiMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // 1. get all the module view
       this.getRemoteConfigAndShow()
    }

    /**
     *  Called with the data of a clicked module item; logs it.
     */
    override fun onGetData(themeId: String, themeType: String, data: MenuBean) {
        // Logs at error level under the tag clickToGetData.
        Log.e("clickToGetData","themeId=$themeId,themeType=$themeType,data=$data")
    }

    /**
     * Double click back
     */
    override fun configDoubleClickBack(): Boolean {
      return true
    }
}
