/*
 * Sends a shrunken copy of a photo to a remote segmentation service and turns the returned grey
 * score map into a transparent cutout of the original photo. process scales the image down and
 * posts it as a form with a signed JSON field. On the OkHttp callback thread the score map is
 * decoded, turned into an alpha mask, applied to the full-size source taken from the request tag,
 * and cropped to the masked area. The 1.5 factor used to shrink the upload is reused to scale the
 * mask and the crop rectangle back up. Results and failures reach the listener on the main thread
 * through mainHandler, and a mask at the photo's size is stored in the shared
 * ArtCutOutWrap.maskBit.
 */
package com.quaverel.videomaker.powers.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaverel.videomaker.cutouteffect.ArtCutOutWrap;
import com.quaverel.videomaker.utils.FlurryEventUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AiCutPaster {

    /**
     * System property whose value, when set, replaces the built-in endpoint in getUrl.
     */
    public static final String CUTOUT_URL_PROPERTY = "videomaker.cutout.url";

    /**
     * Last bitmap handed to process; the response path reads its source from the request tag
     * rather than from this field.
     */
    public Bitmap sourceBitmap;
    /**
     * Bound to the main looper so listener callbacks run on the UI thread, even though OkHttp
     * calls back on its own worker threads.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Read on the main thread at delivery time; if it is null then, the result is dropped.
     */
    public OnAiCutOutListener listener;
    public AiCutPaster(Context context) {
    }

    /**
     * Starts one asynchronous cutout. The failure codes passed on are -1 for bad input or a local
     * error, 0 for a network failure, and 1 (from cutResponseImpl) for an empty result.
     */
    public void process(final Bitmap srcBitmap) {
        // A missing or recycled bitmap fails at once, but the callback still arrives later through
        // the handler.
        if (srcBitmap == null || srcBitmap.isRecycled()){
            cutFailImpl(new Exception(),-1);
            return;
        }
        FlurryEventUtils.sendFlurryEvent("cutout", "cutout_request", "request");
        this.sourceBitmap = srcBitmap;
        try {
            String url = getUrl();
            // Uploads at two thirds of the size; maskWithSrc uses the same 1.5 factor to scale the
            // mask back up.
            Bitmap smallBitmap = smallBitmap(srcBitmap,1.5f);
            RequestBody body = getRequestBody(smallBitmap);
            //release of small bitmap;
            if (smallBitmap != null && smallBitmap != srcBitmap && !smallBitmap.isRecycled()){
                // createBitmap may return the source itself, so the identity check keeps the
                // caller's bitmap from being recycled. The form body already holds the encoded
                // string, so the small copy is no longer needed.
                smallBitmap.recycle();
            }
            // The original bitmap travels on the request as its tag, so the callback can mask the
            // full-size image.
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .tag(srcBitmap)
                    .build();
            // A fresh client is built for each call, with 15 s connect and 20 s read and write
            // timeouts.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    FlurryEventUtils.sendFlurryEvent("cutout", "cutout_request_fail", e.toString());
                    cutFailImpl(e,0);
                    e.printStackTrace();
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Runs on an OkHttp thread, so the decoding and per-pixel mask work stay off
                    // the UI thread.
                    cutResponseImpl(call,response);
                }
            });
        } catch (Exception e) {
            // Any exception while building the request, including one from encoding or signing, is
            // reported with code -1.
            FlurryEventUtils.sendFlurryEvent("cutout", "cutout_request_fail", "UnKnown Error");
            cutFailImpl(e,-1);
            e.printStackTrace();
        }
    }

    /**
     * Builds the form. The img field holds the Base64 JPEG of the small bitmap. The data field
     * holds a JSON of package name, a timestamp in seconds and a fixed data string, passed with
     * the embedded key string through RsaUtils.encrypt.
     */
    private RequestBody getRequestBody(Bitmap srcBitmap) throws Exception {
        String imgBase64 = CutOutUtils.bitmaptoString(srcBitmap);
        JSONObject json = new JSONObject();
        json.put("pkg","com.photoeditor.photo.effects");
        // Epoch seconds, cast to int.
        json.put("ts",(int)(System.currentTimeMillis() / 1000));
        json.put("data","app.pic.com");
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("img",imgBase64);
        String params = json.toString();
        String sign = RsaUtils.encrypt(params, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAto4URLiN/OkTVcD1XNF8\nZ7Guj0TP6ZhsWb3qr9ycv6ZG4ZUI/781SmzKqJLYlb2xAXJj+6wqkiqwLWE/VYlI\n+42G3o466iZt2KCfu/ce+OAeJYbAcFUzkZFGnH+VorZ63YMWx6SHIpJHKYsFdCcg\nwcbPlXkOL37/f9VrzcD1DJAMPAFn7kMRWbWKqCzQskJzi3KyJmcnydbuP8bvXs4/\nYSKqTg0kH12aWZbeNVTGhNli7raOONeN4LTYcgaihER1Rkp0a1gb86bfoco2c3IA\njPp8D9NMeR8t7IRoy70Fhn9H2oJZ3o6RSMCiaSNokK+XYyxTUbdZfxwdy8l9P2CB\n1QIDAQAB");
        formBuilder.add("data",sign);
        return formBuilder.build();
    }

    /**
     * Returns the system property value when it is present; otherwise it decodes the endpoint from
     * a Base64 constant on each call.
     */
    private String getUrl() {
        // A stand-in service on this machine, when set, takes the place of the remote endpoint.
        String standIn = System.getProperty(CUTOUT_URL_PROPERTY);
        if (standIn != null) {
            return standIn;
        }
        String url = new String(Base64.decode("aHR0cHM6Ly9pbWcuc3F1YXJlcGljMS5jb20vQWRfbGlicmFyeS9wdWJsaWMvYW5kL1BjdXQvZ2V0U2VnbWVudFBlcnNvbg==".getBytes(), Base64.DEFAULT));
        return url;
    }

    /**
     * Scales by 1/rate with filtering; with rate 1.5, a 1500x900 bitmap becomes about 1000x600.
     */
    private Bitmap smallBitmap(Bitmap originSource,float rate) throws Exception{
        Bitmap smallBitmap = null;
        float scale = 1 / rate;
        Matrix matrix = new Matrix();
        matrix.postScale(scale,scale);
        smallBitmap = Bitmap.createBitmap(originSource, 0, 0, (int) originSource.getWidth(),
                (int) originSource.getHeight(), matrix, true);
        return smallBitmap;
    }

    /**
     * Runs the whole pipeline on the worker thread: JSON body to scoremap Base64, then to a
     * bitmap, then to the cropped cutout. Only delivery moves to the main thread.
     */
    private void cutResponseImpl(final Call call, final Response response){
        String scoremapBase64 = getMaskBase64(response);
        Bitmap scoreMapBMP = CutOutUtils.stringtoBitmap(scoremapBase64);
        final Bitmap result = maskWithSrc((Bitmap) call.request().tag(),scoreMapBMP);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null){
                    // A null result covers an absent scoremap, an image that won't decode or an
                    // empty crop region, and each is reported with code 1 and a fixed message.
                    if (result == null || result.isRecycled()){
                        listener.onFail("抠出空图",1);
                        FlurryEventUtils.sendFlurryEvent("cutout", "cutout_request_response", "no_pic");
                    }else{
                        FlurryEventUtils.sendFlurryEvent("cutout", "cutout_request_response", "success");
                        listener.onSuccCutOut(result);
                    }
                }
            }
        });
    }

    /**
     * Returns data.scoremap from a JSON body, or null when the body is not valid JSON, lacks that
     * key or reading fails; only data.scoremap decides the result.
     */
    private String getMaskBase64(Response response) {
        String scoremapBase64 = null;
        try {
            String result = response.body().string();
            if (JSON.isValid(result)){
                JSONObject json = (JSONObject) JSON.parse(result);
                if (json.containsKey("status")){
                    json.getIntValue("status");
                }
                if (json.containsKey("data")){
                    JSONObject data = json.getJSONObject("data");
                    if (data.containsKey("scoremap")){
                        scoremapBase64 = data.getString("scoremap");
                    }
                }
                if (json.containsKey("msg")){
                    json.getString("msg");
                }
            }
        } catch (Exception e) {
        }
        return scoremapBase64;
    }

    /**
     * Turns the score map into an alpha mask, publishes a copy resized to the source, and frees
     * the score map. It then masks the full-size source and crops it to the mask's bounds scaled
     * by 1.5.
     */
    private Bitmap maskWithSrc(Bitmap src,Bitmap scoreMapBMP) {
        Bitmap maskPasteBmp = alphaMaskBitmap(scoreMapBMP);
        // The person mask at the photo's size, for the mask editor and the cartoon screen.
        if (maskPasteBmp != null) {
            ArtCutOutWrap.maskBit = Bitmap.createScaledBitmap(maskPasteBmp, src.getWidth(), src.getHeight(), true);
        }
        // When alphaMaskBitmap succeeds it returns a new bitmap, so the score map can be recycled
        // once the mask exists.
        if (scoreMapBMP != null && scoreMapBMP != maskPasteBmp && !scoreMapBMP.isRecycled()){
            scoreMapBMP.recycle();
        }
        //get cutout retangle bmp
        Bitmap cutRetangleBmp = cutOutWithAlphaMask(src, maskPasteBmp, 1.5f );
        // Bounds are found in mask coordinates, which clipCutOUtRetangleBitmap multiplies by the
        // same 1.5.
        Rect maskRect = CutOutUtils.getMaskRect(maskPasteBmp);
        return clipCutOUtRetangleBitmap(cutRetangleBmp,maskRect,1.5f);
    }

    /**
     * Crops the full-size cutout to maskRect scaled by scale, with right and bottom clamped to the
     * bitmap. For example, maskRect (10,20,110,220) at 1.5 gives (15,30,165,330). The zero rect
     * from getMaskRect for an empty mask yields null.
     */
    private Bitmap clipCutOUtRetangleBitmap(Bitmap maskPasteBmp, Rect maskRect,float scale) {
        if (maskPasteBmp == null || maskPasteBmp.isRecycled()){
            return null;
        }
        Rect clipRect = new Rect();
        clipRect.top = (int)(maskRect.top * scale);
        clipRect.left = (int)(maskRect.left * scale);
        clipRect.bottom = (int)(maskRect.bottom * scale);
        if (clipRect.bottom > maskPasteBmp.getHeight()){
            clipRect.bottom = maskPasteBmp.getHeight();
        }
        clipRect.right = (int)(maskRect.right * scale);
        if (clipRect.right > maskPasteBmp.getWidth()){
            clipRect.right = maskPasteBmp.getWidth();
        }
        if ((clipRect.right - clipRect.left > 0) && (clipRect.bottom - clipRect.top > 0)){
            Bitmap cutOutCropBitmap = Bitmap.createBitmap(clipRect.right - clipRect.left,clipRect.bottom - clipRect.top, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cutOutCropBitmap);
            Rect paste = new Rect();
            paste.top = 0;
            paste.left = 0;
            paste.bottom = clipRect.bottom - clipRect.top;
            paste.right = clipRect.right- clipRect.left ;
            canvas.drawBitmap(maskPasteBmp,clipRect,paste,null);
            return cutOutCropBitmap;
        }else {
            return null;
        }
    }

    /**
     * Builds a white bitmap whose alpha is the low 8 bits (the blue channel) of each score pixel,
     * so grey 0xFF808080 becomes 0x80FFFFFF. It makes one getPixel and one setPixel call per
     * pixel.
     */
    private Bitmap alphaMaskBitmap(Bitmap scoreMapBMP) {
        if (scoreMapBMP == null || scoreMapBMP.isRecycled()){
            return null;
        }
        Bitmap alphaMask = Bitmap.createBitmap(scoreMapBMP.getWidth(),scoreMapBMP.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0 ; y < scoreMapBMP.getHeight(); y++){
            for (int x = 0 ; x < scoreMapBMP.getWidth() ; x++){
                int color = scoreMapBMP.getPixel(x,y) & 0x000000FF ;
                alphaMask.setPixel(x,y,color << 24 | 0x00FFFFFF);
            }
        }
        return alphaMask;
    }

    /**
     * Draws the source, then draws the mask scaled by scale with DST_IN, so inside the scaled
     * mask's area each source pixel keeps the mask's alpha. A null, recycled or zero-sized input
     * gives null.
     */
    private Bitmap cutOutWithAlphaMask(Bitmap originSource, Bitmap alphaMask,float scale){
        if (originSource == null || originSource.isRecycled() || (originSource.getWidth() <= 0 || originSource.getHeight() <= 0) || (alphaMask == null || alphaMask.isRecycled())){
            return null;
        }
        Bitmap cutoutBitmap = Bitmap.createBitmap(originSource.getWidth(),originSource.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cutoutBitmap);
        canvas.drawBitmap(originSource,0,0,null);
        Matrix matrix = new Matrix();
        matrix.postScale(scale,scale);
        Paint paint = new Paint();
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(porterDuffXfermode);
        paint.setAntiAlias(true);
        canvas.drawBitmap(alphaMask,matrix,paint);
        return cutoutBitmap;
    }

    /**
     * Paints the source over a solid red background of the same size, so transparent areas show as
     * red.
     */
    private Bitmap bitmapWithRedColor(Bitmap srcBitmap) {
        Bitmap cutAllBmp = Bitmap.createBitmap(srcBitmap.getWidth(),srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cutAllBmp);
        canvas.drawColor(Color.RED);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        canvas.drawBitmap(srcBitmap,matrix,paint);
        return cutAllBmp;
    }

    /**
     * Posts e.toString() and the code to the listener on the main thread.
     */
    private void cutFailImpl(final Exception e, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null){
                    listener.onFail(e.toString(),code);
                }
            }
        });
    }

    public void setOnAiCutOutListener(OnAiCutOutListener listener) {
        this.listener = listener;
    }

    public interface OnAiCutOutListener{
        public void onSuccCutOut(Bitmap bitmap);
        public void onFail(String e, int code);
    }
}
