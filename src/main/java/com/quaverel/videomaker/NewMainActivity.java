package com.quaverel.videomaker;

import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.quaverel.videomaker.homehelper.EffctLibDataTimeRefresh;
import com.quaverel.videomaker.powers.PouwerUIActivity;
import com.quaverel.videomaker.powers.PowerPreviewActivity;
import com.valvito.canshowing.uilib.activity.BaseLibUIActivity;
import com.valvito.canshowing.uilib.bean.MenuBean;
import com.valvito.canshowing.uilib.databinding.ActivityUiMainBinding;

/**
 * The home page: the uilib page built from the page-config server, whose item clicks open this
 * app's screens.
 */
public class NewMainActivity extends BaseLibUIActivity {
    /**
     * Overrides the page-config URL (R.string.home_config_url) on this machine.
     */
    public static final String CONFIG_URL_PROPERTY = "videomaker.config.url";

    /**
     * The screen an effect item opens: the effect preview, which reads the clicked MenuBean under
     * "effect".
     */
    static final Class<?> PREVIEW_SCREEN = PowerPreviewActivity.class;

    /**
     * The screen of the data-less actions (a module's "more", the header's right button): the
     * effect list.
     */
    static final Class<?> EFFECT_LIST_SCREEN = PouwerUIActivity.class;

    /**
     * The effect library is refreshed at most once a minute while the home page comes back.
     */
    static final long EFFECT_LIB_REFRESH_SECONDS = 60;

    private final EffctLibDataTimeRefresh effectLibRefresh = new EffctLibDataTimeRefresh();

    private ActivityUiMainBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityUiMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        getRemoteConfigAndShow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        effectLibRefresh.getData(this, EFFECT_LIB_REFRESH_SECONDS, false);
    }

    @NonNull
    @Override
    public Class<?> configEffectClass() {
        return PREVIEW_SCREEN;
    }

    @NonNull
    @Override
    public Class<?> configHeaderRightClass() {
        return EFFECT_LIST_SCREEN;
    }

    @NonNull
    @Override
    public Class<?> configMoreClass() {
        return EFFECT_LIST_SCREEN;
    }

    @NonNull
    @Override
    public Class<?> configMultiClass() {
        return PREVIEW_SCREEN;
    }

    @NonNull
    @Override
    public Class<?> configRemoteClass() {
        return PREVIEW_SCREEN;
    }

    @NonNull
    @Override
    public Class<?> configSingleClass() {
        return PREVIEW_SCREEN;
    }

    @NonNull
    @Override
    public String remoteUrl() {
        return System.getProperty(CONFIG_URL_PROPERTY, getString(R.string.home_config_url));
    }

    @NonNull
    @Override
    public RelativeLayout containerView() {
        return binding.uiLlMain;
    }

    @Override
    public boolean configDoubleClickBack() {
        return true;
    }

    @Override
    public void onGetData(@NonNull String themeId, @NonNull String themeType, @NonNull MenuBean data) {
        Log.i("NewMainActivity", "themeId=" + themeId + ",themeType=" + themeType + ",data=" + data.getEffectsId());
    }
}
