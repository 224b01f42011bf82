/*
 * Queue step that sends a bitmap through AIImageProcess for the AI type given to setType and
 * passes the processed image on. load picks a helper through AiBitmapFactory: SrBitmapHelper for
 * "sr", DefaultBitmapHelper for any other type, including null. The helper shrinks the input into
 * requestBitmap, processImage runs on it, and the processor callbacks drop the request bitmap,
 * shrink the result so that both sides are below 2048, and report to the listener set on
 * QueueTask. A failure is reported both when the processor calls back with an error and when
 * processImage returns a code other than success.
 */
package com.quaverel.videomaker.powers.queues;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import org.cyvirix.aiimage.AIImageError;
import org.cyvirix.aiimage.AIImageProcess;

public class AiImageQueueTask extends QueueTask {

    /**
     * The bitmap given to load; it is compared with requestBitmap so that the caller's image is
     * not treated as a scaled copy.
     */
    public Bitmap sourceBitmap = null;
    public Bitmap requestBitmap = null;

    public String aiType = null;

    /**
     * Filled only by the processor's failure callback, so it can still be null after a failure
     * returned directly by processImage.
     */
    public AIImageError error;
    public Context context;

    public AiImageQueueTask(Context context){
        super();
        this.context = context;
    }

    public void setType(String type){
        aiType = type;
    }

    public interface AiBitmapHelper {
        Bitmap dealResultBitmap(Bitmap bitmap, int maxner);
        Bitmap getBitmapForRequest(Bitmap bitmap);
    }

    /**
     * Scaling used for the "sr" type: the input is shrunk by the factor from caculateScale, and
     * the result is later capped per side.
     */
    public class SrBitmapHelper implements  AiBitmapHelper {
        public Long maxPixels = 1920 * 1080L;
        /**
         * Divides by the factor, so 4000x3000 with factor about 2.22 is sent as about 1800x1350.
         */
        public Bitmap getBitmapForRequest(Bitmap bitmap){
            return  getScaledBitmap(bitmap, 1.0f / caculateScale(bitmap));
        }

        /**
         * Gets a shrink factor from the pixel count compared with maxPixels (1920*1080 =
         * 2,073,600). At 4×maxPixels or more, it halves repeatedly, then steps by 0.9 until below
         * maxPixels: 4000x3000 goes to 2000x1500, then to 1800x1350, then to 1620x1215, for 2/0.9²
         * ≈ 2.47. From maxPixels up to just under 4×, the factor is exactly 2, so 1920x1080
         * becomes 960x540. Below maxPixels it is 1 and the image is left as it is.
         */
        private float caculateScale(Bitmap bitmap) {
            if (bitmap == null || bitmap.isRecycled())
                return  0.0f;
            int h = bitmap.getHeight();
            int w = bitmap.getWidth();
            long pixels = h * w;
            float scalor = 1.0f;
            if(pixels >= maxPixels * 4) {
                float step = 2.0f;
                while (h * w >= this.maxPixels * 4){
                    h = (int)(h / step + 0.5f);
                    w = (int)(w / step + 0.5f);
                    scalor *= step;
                }
                step = 0.9f;
                while (h * w >= this.maxPixels){
                    h = (int)(h * step);
                    w = (int)(w * step);
                    scalor *= 1.0f / step;
                }
            }

            pixels = h * w;

            // This range can only be hit by an image that started in it, because the branch above
            // always ends below maxPixels.
            if (pixels >= maxPixels && pixels < maxPixels * 4) {
                scalor = 2.0f;
            }

            if(pixels >= maxPixels/4 && pixels < maxPixels) {
                float step = 0.9f;
                while (h * w >= this.maxPixels){
                    h = (int)(h * step + 0.5f);
                    w = (int)(w * step + 0.5f);
                    scalor *= 1.0f / step;
                }
            }

            pixels = h * w;
            if(pixels < maxPixels/4) {
                scalor = 1.0f;
            }
            return  scalor;
        }

        public Bitmap dealResultBitmap(Bitmap bitmap, int maxner) {
            return  dealResultBitmapImpl(bitmap, maxner);
        }

        /**
         * Multiplies both sides by 0.9 until each is below maxner and scales once by the product;
         * with 4000x3000 and 2048, seven steps give 0.9^7 ≈ 0.478, about 1913x1435. A bitmap that
         * is already small enough is returned as the same object.
         */
        private Bitmap dealResultBitmapImpl(Bitmap bitmap, int maxner) {
            if (bitmap == null || bitmap.isRecycled())
                return  null;

            float scalor = 1.0f;
            float step = 0.9f;
            int w = bitmap.getWidth(); int h = bitmap.getHeight();
            while (h >= maxner || w >= maxner) {
                h = (int)(h * step + 0.5f);
                w = (int)(w * step + 0.5f);
                scalor *= step;
            }
            if (scalor != 1.0f)
                return getScaledBitmap(bitmap, scalor);
            return  bitmap;
        }

        private Bitmap getScaledBitmap(Bitmap source, float scalor) {
            if (source == null) {
                return null;
            }
            int wider = source.getWidth();
            int higher = source.getHeight();
            Matrix matrix = new Matrix();
            matrix.preScale(scalor, scalor);
            // Filtering is off here, unlike DefaultBitmapHelper.smallBitmap.
            Bitmap retB = Bitmap.createBitmap(source, 0, 0, wider, higher, matrix, false);
            boolean tf = retB.equals(source);
            if (tf) {
            }
            return retB;
        }
    }


    public class DefaultBitmapHelper implements  AiBitmapHelper {
        public Long maxPixels = 1920 * 1080L;
        public Bitmap getBitmapForRequest(Bitmap bitmap){
            float scal = caculateScale(bitmap);
            if (scal <= 1.0f) {
                return  bitmap;
            } else {
                return  smallBitmap(bitmap, scal);
            }
        }

        /**
         * Returns the pixel-count ratio over maxPixels plus 2 % margin; 3840x2160 gives 8,294,400
         * / 2,073,600 × 1.02 = 4.08. Images at or under maxPixels give 1, so they are sent as they
         * are.
         */
        private float caculateScale(Bitmap bitmap) {
            if (bitmap == null || bitmap.isRecycled())
                return  0.0f;
            int h = bitmap.getHeight();
            int w = bitmap.getWidth();
            long pixels = h * w;
            float scalor = 1.0f;
            if(pixels > maxPixels) {
                scalor = pixels / (1.0f * maxPixels);
                scalor *= 1.02f;
            }
            return  scalor;
        }

        /**
         * The ratio is applied to each side, so the 4.08 above scales 3840x2160 by about 0.245 to
         * roughly 941x529.
         */
        private Bitmap smallBitmap(Bitmap bm, float scal) {
            float scale = 1f / scal; //两个必须一样
            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm
                    .getHeight(), matrix, true);
            return newbm;
        }

        /**
         * Results of the default types are passed on without resizing.
         */
        public Bitmap dealResultBitmap(Bitmap bitmap, int maxner) {
            return  bitmap;
        }
    }


    /**
     * setAiType must be called before forRequest or forResult, because helper is null until then.
     */
    public class AiBitmapFactory {
        public AiBitmapHelper helper;

        private String mInnierAiType = null;

        public void setAiType(String type) {
            this.mInnierAiType = type;
            if ("sr".equals(mInnierAiType)) {
                helper = new SrBitmapHelper();
            } else {
                helper = new DefaultBitmapHelper();
            }
        }

        public Bitmap forRequest(Bitmap bitmap) {
            return  helper.getBitmapForRequest(bitmap);
        }
        public Bitmap forResult(Bitmap bitmap, int maxner) {
            return  helper.dealResultBitmap(bitmap, maxner);
        }
    }

    public AIImageError getError()  {
        return  this.error;
    }

    @Override
    public void load(final Bitmap bitmap) {
        String aiType = this.aiType;
        sourceBitmap = bitmap;
        AiBitmapFactory factory = new AiBitmapFactory();
        factory.setAiType(aiType);

        // The helper may return the same bitmap or a new scaled copy; recycleForRequestBitmap
        // depends on that difference.
        requestBitmap = factory.forRequest(bitmap);
        int w = requestBitmap.getWidth();
        int h = requestBitmap.getHeight();

        AIImageProcess processor = new AIImageProcess(this.context, new AIImageProcess.AIImageProcessListener() {
            @Override
            public void onImageProcessFailed(AIImageError processError){
                // The request copy is dropped before the error is stored and reported.
                releaseRequestBitmap(AiImageQueueTask.this);
                error = processError;
                if (listener != null)
                    listener.onFail(AiImageQueueTask.this);
            }

            @Override
            public void onImageProcessed(Bitmap retBitmap) {
                releaseRequestBitmap(AiImageQueueTask.this);
                // The result is capped so that each side stays below 2048.
                Bitmap resultBitmap = factory.forResult(retBitmap, 2048);
                // When forResult made a scaled copy, the processor's own output is recycled; when
                // it returned the same object, that object is what the listener receives, so it
                // must stay alive.
                if (null != retBitmap && retBitmap != resultBitmap) {
                    if (!retBitmap.isRecycled()) {
                        retBitmap.recycle();
                    }
                }
                if(listener != null)
                {
                    listener.onLoad(AiImageQueueTask.this,resultBitmap);
                }
            }
        });

        // A non-success return is reported as a failure straight away, apart from the processor
        // callbacks.
        AIImageError.AIImageErrorCode result = processor.processImage(requestBitmap, aiType);
        if (result != AIImageError.AIImageErrorCode.AIIMAGE_SUCCESS) {
            if(listener != null)
            {
                listener.onFail(AiImageQueueTask.this);
            }
        }
    }

    /**
     * Only clears the field when it holds a separate scaled copy that is not yet recycled; the
     * bitmap itself is not recycled here.
     */
    private void recycleForRequestBitmap()  {
        if (requestBitmap != sourceBitmap) {
            if (!requestBitmap.isRecycled()) {
                boolean flag= requestBitmap.isRecycled();
                requestBitmap = null;
            }
        }
    }

    public static void releaseRequestBitmap(AiImageQueueTask processor)  {
        processor.recycleForRequestBitmap();
    }

}
