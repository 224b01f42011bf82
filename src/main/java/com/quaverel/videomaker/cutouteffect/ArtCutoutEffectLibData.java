/*
 * Loads the catalogue of cutout effects and publishes it two ways: as a LiveData value set through
 * the handler, and through java.util.Observable notifications on the thread that did the loading.
 * The data comes from a cached or freshly posted network response, or from the single bundled
 * asset entry when loading fails. getData chooses between the cache and a POST on a background
 * executor. The cache callback or the cached text reaches parseJson, which builds a new flat list
 * and a grouped ArtCutEffect, swaps both fields and then notifies; errorResult is the shared
 * fallback. The lookup methods search the flat list, which is shuffled on each successful parse.
 */
package com.quaverel.videomaker.cutouteffect;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.quaverel.videomaker.cutouteffect.loader.ArtAppExecutor;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffect;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectResGroup;
import com.quaverel.videomaker.cutouteffect.res.ArtWBEffectResType;
import com.quaverel.videomaker.effect.ArtCutPasterApp;
import com.quaverel.videomaker.net.ArtNetJsonCache2;
import com.quaverel.videomaker.utils.ArtAppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线特效
 *
 */
public class ArtCutoutEffectLibData extends Observable {

    /**
     * parseJson copies these two material type values onto a group's type when it meets them.
     */
    public final static String sketchA = "sketchA";
    public final static String cartoonA = "cartoonA";
    public final static String normal = "normal";
    /**
     * The flat list of every entry. It is volatile because the executor thread writes it and other
     * threads read it, and it is replaced as a whole instead of edited.
     */
    private volatile List<ArtCutEffectRes> effects = new ArrayList<>();
    private List<ArtCutEffectRes> effectsLocal = new ArrayList<>();
    /**
     * The grouped result, replaced as a whole by parseJson and errorResult. It starts empty, so
     * getData's size check fails until a load finishes.
     */
    private volatile ArtCutEffect cutEffect = new ArtCutEffect();
    private MutableLiveData<ArtCutEffect> liveData = new MutableLiveData<>();
    /**
     * The no-argument Handler binds to the Looper of the constructing thread and throws if that
     * thread has none. LiveData.setValue must run on the main thread, so the first getInstance
     * call has to happen there.
     */
    private Handler handler = new Handler();

    private static ArtCutoutEffectLibData dataWrapper;

    /**
     * Creates the shared instance lazily under the class lock; every later call returns that same
     * object.
     */
    public static ArtCutoutEffectLibData getInstance() {
        if (dataWrapper == null) {
            synchronized (ArtCutoutEffectLibData.class) {
                if (dataWrapper == null) {
                    dataWrapper = new ArtCutoutEffectLibData();
                }
            }
        }
        return dataWrapper;
    }

    /**
     * initLocal runs here so that errorResult has the bundled entry to fall back on before any
     * load has finished.
     */
    public ArtCutoutEffectLibData() {
        setChanged();
        initLocal();
    }

    /**
     * The bundled "None" entry (the body without a background), unpacked from the assets like the
     * editors' Background entry. The editors list it ahead of the online groups, parseJson mixes
     * it into Hot, and errorResult falls back to it.
     */
    private void initLocal() {
        ArtCutEffectRes res = new ArtCutEffectRes();
        res.setResName("None");
        res.setGname("ASSETS");
        res.setResType(ArtWBEffectResType.ASSETS);
        res.setZipUrl("cut/None/data.zip");
        res.setResIsCutout(1);
        res.setUniqueId("noneresrabs");
        res.setIconUrl("file:///android_asset/cut/None/none.png");
        res.setImgUrl("file:///android_asset/cut/None/none.png");
        effectsLocal.add(res);
    }

    /**
     * 获取取数据的url
     */
    public static String _GetEffectNetUrl() {
        // A setting points the library at another server (e.g. a stand-in on this machine).
        String url = System.getProperty("videomaker.effectlib.url");
        // A non-empty system property wins; otherwise a built-in Base64 constant is decoded. The
        // same string is also the key under which ArtNetJsonCache2 stores the response and its max
        // age.
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        return new String(Base64.decode(
                ("aHR0cHM6Ly9zMS5waWNzam9pbi5jb20vTWF0ZXJpYWxfbGlicmFyeS9wdWJsaWMvVjIvUGN1dC9nZXRHcm91cEVmZmVjdHMy")
                        .getBytes(), Base64.DEFAULT));
    }

    /**
     * Builds a result from the bundled entries only: a flat list plus one Hot group. It does
     * nothing if effectsLocal is empty, and it does not notify observers; its callers do that.
     */
    private void errorResult() {
        if (effectsLocal != null && effectsLocal.size() > 0) {
            // Makes two separate copies, so the flat list and the Hot group's list are distinct
            // lists.
            final List<ArtCutEffectRes> effects = new ArrayList<>(effectsLocal);
            final ArtCutEffect cutEffect = new ArtCutEffect();
            ArtCutEffectResGroup hot = new ArtCutEffectResGroup();
            hot.setName("Hot");
            hot.setIcon("file:///android_asset/cut/home_hot.png");
            List<ArtCutEffectRes> dres = new ArrayList<>(effectsLocal);
            cutEffect.addItem(hot, dres);
            // The fields are assigned before the post, so anything reading them sees the new state
            // before the LiveData observers fire.
            this.effects = effects;
            this.cutEffect = cutEffect;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    liveData.setValue(cutEffect);
                }
            });
        }
    }


    private void parseJson(String json, Context context) {
        try {
            // A null from the cache records a max age of 0 for the URL and falls back. The
            // notification happens here because the return skips the tail of the method.
            if (json == null) {
                ArtNetJsonCache2 artNetJsonCache2 = new ArtNetJsonCache2(context);
                artNetJsonCache2.setNetApiMaxAge(context, _GetEffectNetUrl(), 0);
                errorResult();
                setChanged();
                notifyObservers();
                return;
            }
            JSONObject jsonObject = new JSONObject(json);
            // Any status other than 200 takes the else branch, which sets max age 0 and calls
            // errorResult; the tail of the method then notifies.
            if (jsonObject.getInt("status") == 200) {
                String data = jsonObject.getString("data");
                // data needs at least 6 characters because the first five are skipped before
                // Base64 decoding. A 5-character value returns here, keeps the previous data and
                // sends no notification, since the return bypasses the tail.
                if (TextUtils.isEmpty(data) || data.length() < 6) {
                    return;
                }
                String newData = data.substring(5);
                String dataJson = new String(Base64.decode(newData.getBytes(), Base64.DEFAULT));
                JSONArray array = new JSONArray(dataJson);
                // An empty array replaces nothing, but observers are still notified at the end.
                if (array.length() > 0) {
                    final List<ArtCutEffectRes> effects = new ArrayList<>();
                    final ArtCutEffect cutEffect = new ArtCutEffect();

                    for (int i = 0; i < array.length(); i++) {
                        // A non-object element throws ClassCastException to the outer catch, so
                        // the whole result falls back to errorResult.
                        JSONObject obj = (JSONObject) array.get(i);
                        ArtCutEffectResGroup effectGroup = new ArtCutEffectResGroup();
                        effectGroup.setName(getString(obj, "name"));
                        effectGroup.setIcon(getString(obj, "icon"));
                        effectGroup.setSort_num(getInt(obj, "sort_num"));
                        List<ArtCutEffectRes> dres = null;
                        // An exception inside one group ends that group's loop. For example, a
                        // missing "material" makes getJSONObject throw. Entries added before the
                        // failure stay in both lists, and the group is kept because dres is
                        // already non-null.
                        try {
                            JSONArray array2 = (JSONArray) obj.get("conf");
                            if (array2 != null && array2.length() > 0) {
                                dres = new ArrayList<>();
                                for (int j = 0; j < array2.length(); j++) {
                                    ArtCutEffectRes cutEffectRes = new ArtCutEffectRes();
                                    JSONObject res = (JSONObject) array2.get(j);
                                    cutEffectRes.setResType(ArtWBEffectResType.ONLINE);
                                    cutEffectRes.setUniqueId(getString(res, "uniqid"));
                                    cutEffectRes.setSort_num(getInt(res, "sort_num"));
                                    cutEffectRes.setGname(effectGroup.getName());
                                    cutEffectRes.setIs_hot(getInt(res, "is_hot"));
                                    //添加is_new
                                    cutEffectRes.setIs_new(getInt(res, "is_new"));
                                    cutEffectRes.setIs_lock(getInt(res, "is_lock"));
                                    cutEffectRes.setIs_music(getInt(res, "is_music"));
                                    JSONObject resdata = res.getJSONObject("material");
                                    if (resdata != null) {
                                        cutEffectRes.setResId(getString(resdata, "id"));
                                        cutEffectRes.setResName(getString(resdata, "name"));
                                        cutEffectRes.setIconUrl(getString(resdata, "icon"));
                                        cutEffectRes.setImgUrl(getString(resdata, "image"));
                                        cutEffectRes.setImageHeight(getInt(resdata, "height"));
                                        cutEffectRes.setImageWidth(getInt(resdata, "width"));
                                        cutEffectRes.setZipUrl(getString(resdata, "data_zip"));
                                        cutEffectRes.setType(getString(resdata, "type"));
                                        cutEffectRes.setResVersion(getInt(resdata, "version"));
                                        cutEffectRes.setResIsCutout(getInt(resdata, "is_cut"));


                                        // While the group has no type, it takes the type of its
                                        // first material that is sketchA or cartoonA; other types
                                        // leave it unset.
                                        if (effectGroup.getType() == null) {
                                            String materialType = getString(resdata, "type");
                                            if (sketchA.equals(materialType) || cartoonA.equals(materialType)) {
                                                effectGroup.setType(materialType);
                                            }

                                        }
                                    }
                                    // Each parsed entry is added to both the flat list and its
                                    // group's list.
                                    effects.add(cutEffectRes);
                                    dres.add(cutEffectRes);

                                }
                            }

                        } catch (Exception e) {

                        }

                        // A group whose conf is missing or empty is dropped.
                        if (dres != null) {
                            cutEffect.addItem(effectGroup, dres);
                        }

                    }
                    // The bundled entry is prepended and then shuffled in. For example, two groups
                    // with 3 and 4 entries give a flat list of 8, a Hot group of 8, and an
                    // aggregate of three groups with Hot first.
                    if (effectsLocal != null && effectsLocal.size() > 0) {
                        effects.addAll(0, effectsLocal);
                    }
                    Collections.shuffle(effects);
                    ArtCutEffectResGroup hot = new ArtCutEffectResGroup();
                    hot.setName("Hot");
                    hot.setIcon("file:///android_asset/cut/home_hot.png");
                    // Hot gets its own list, though it holds the same entry objects as the flat
                    // list.
                    List<ArtCutEffectRes> dres = new ArrayList<>(effects);
                    cutEffect.addItemFirst(hot, dres);
                    this.effects = effects;
                    this.cutEffect = cutEffect;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            liveData.setValue(cutEffect);
                        }
                    });
                }


            } else {
                ArtNetJsonCache2 artNetJsonCache2 = new ArtNetJsonCache2(context);
                artNetJsonCache2.setNetApiMaxAge(context, _GetEffectNetUrl(), 0);
                errorResult();
            }

        } catch (Exception e) {
            // Any failure while parsing sets max age 0 and falls back to the bundled entry.
            e.printStackTrace();
            ArtNetJsonCache2 artNetJsonCache2 = new ArtNetJsonCache2(context);
            artNetJsonCache2.setNetApiMaxAge(context, _GetEffectNetUrl(), 0);
            errorResult();

        }
        // Observers run synchronously on the calling thread, which is the executor thread when
        // this comes from getData. They therefore run before the posted setValue, and they must
        // switch threads themselves for UI work.
        setChanged();
        notifyObservers();
    }

    /**
     * Returns "" when the key is absent or holds JSON null.
     */
    private String getString(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject.isNull(key)) {
            return "";
        }
        return jsonObject.getString(key);
    }

    /**
     * Returns -1 when the key is absent or holds JSON null; a non-numeric value still throws
     * JSONException.
     */
    public int getInt(JSONObject jsonObject, String key) throws JSONException {
        if ((jsonObject.isNull(key))) {
            return -1;
        }
        return jsonObject.getInt(key);
    }


    public void getData(Context context, boolean isActive) {
        // 非强制刷新且已有足够数据时，直接通知观察者
        if (!isActive) {
            // A call that is not forced reuses the current data when the aggregate's size is above
            // 5. It only notifies observers and does not set LiveData again.
            if (cutEffect != null && cutEffect.size() > 5) {
                setChanged();
                notifyObservers();
                return;
            }
        }

        //获取网络数据
        ArtAppExecutor.getExecutor().execute(
                new Runnable() {
                    @Override
                    public void run() {

                        // A new cache object is made on each run. Its callback is registered
                        // before any request, so the response and failures reach it.
                        final ArtNetJsonCache2 artNetJsonCache2 = new ArtNetJsonCache2(context);
                        artNetJsonCache2.setCacheCallback(new ArtNetJsonCache2.CacheCallback() {
                            @Override
                            public void dataError() {
                                errorResult();
                                setChanged();
                                notifyObservers();
                            }

                            @Override
                            public void jsonDown(String json) {
                                // 缓存有效期 8 小时
                                artNetJsonCache2.setNetApiMaxAge(context, _GetEffectNetUrl(), 28800000L);
                                parseJson(json, context);
                            }
                        });
                        //先判断是否缓存过期
                        if (artNetJsonCache2.isExpires(context, _GetEffectNetUrl())) {


                            try {
                                JSONObject postData = new JSONObject();
                                postData.put("statue", 2);
                                postData.put("package", "com.quaverel.videomaker");
                                long currTime = System.currentTimeMillis();
                                // ts is in whole seconds; for example, 12,345 ms becomes 12.
                                postData.put("ts", currTime / 1000L);
                                postData.put("version", ArtAppUtils.getVersionCode(ArtCutPasterApp.getContext()));
                                // The third argument is 1 when isMaxSet reports a stored max age
                                // for the URL, and 0 otherwise.
                                if (artNetJsonCache2.isMaxSet(context, _GetEffectNetUrl())) {
                                    artNetJsonCache2.getJsonFromNet(_GetEffectNetUrl(), postData, 1);
                                } else {
                                    artNetJsonCache2.getJsonFromNet(_GetEffectNetUrl(), postData, 0);
                                }
                            } catch (Exception e) {
                                // A failure while building or sending the request falls back and
                                // notifies here, because parseJson is never reached.
                                e.printStackTrace();
                                errorResult();
                                setChanged();
                                notifyObservers();
                            }

                        } else {
                            // The cached text may be null, which parseJson's null branch handles.
                            parseJson(artNetJsonCache2.get(_GetEffectNetUrl()), context);
                        }


                    }
                });

    }

    /**
     * This class sets the value only through handler posts.
     */
    public LiveData<ArtCutEffect> getLiveData() {
        return liveData;
    }

    /**
     * Returns the result of copyItem() on the current aggregate rather than the field itself.
     */
    public ArtCutEffect getCutEffect() {
        return cutEffect.copyItem();
    }

    /**
     * Returns the list instance itself. This class replaces the list rather than editing it, so a
     * held reference keeps the earlier load.
     */
    public List<ArtCutEffectRes> getEffects() {
        return effects;
    }

    public List<ArtCutEffectRes> getEffectsLocal() {
        return effectsLocal;
    }

    /**
     * The index is into the shuffled flat list, so the same id can map to a different position
     * after each load. Returns -1 for an empty id or no match.
     */
    public int getEffectPosByUniqId(String uniqId) {
        if (!TextUtils.isEmpty(uniqId) && effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                if (uniqId.equals(effects.get(i).getUniqueId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns null for an empty id, an empty list or no match.
     */
    public ArtCutEffectRes getEffectByUniqId(String uniqId) {
        if (!TextUtils.isEmpty(uniqId)) {
            if (effects.size() == 0) {
                return null;
            }
            for (ArtCutEffectRes artEffectRes : effects) {
                if (uniqId.equals(artEffectRes.getUniqueId())) {
                    return artEffectRes;
                }
            }
        }
        return null;
    }

    /**
     * Matches by unique id, not by object identity; a null argument gives -1.
     */
    public int getEffectPosByRes(ArtCutEffectRes artEffectRes) {
        if (artEffectRes == null) {
            return -1;
        }
        for (int i = 0; i < effects.size(); i++) {
            if (effects.get(i).getUniqueId().equals(artEffectRes.getUniqueId())) {
                return i;
            }
        }
        return -1;
    }
}
