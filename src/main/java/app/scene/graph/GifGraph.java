/*
 * A scene graph node that shows an animated GIF as a texture, choosing the frame from the
 * renderer's global clock instead of advanceTime. onAttach loads the GIF and sets bounds to its
 * pixel size, draw uploads the chosen frame to a GL texture only when the frame changes, and
 * release frees the texture and the decoder. writeFields and parseFields keep the file name, cycle
 * length, start time and cycle count in JSON.
 */
package app.scene.graph;

import android.graphics.Bitmap;

import app.gl.GlUtils;
import geometry.Matrix3;
import geometry.Rect2;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class GifGraph extends GraphNode {
    public String gifFileName;
    public int gifDuration;
    public int numberCycles = 1;
    public long beginTime = 0;

    public GifDrawable gifDrawable = null;
    public int frameCount = 0;
    public int textureId = -1;
    public int currentFrame = -1;

    @Override
    public void advanceTime(long dt) {
    }

    @Override
    public void draw(Matrix3 matrix) {
        // Before beginTime frame 0 shows, after numberCycles full cycles the last frame holds, and
        // in between the frame is the position in the current cycle scaled to frameCount: with
        // beginTime 0, gifDuration 1000, 10 frames and time 1250, the cycle position is 250 and
        // the frame is 2.
        int curFrame = 0;
        if(gifDrawable == null) {
            return;
        }
        long elapsedMillis = renderer.playerManager.getGlobalTimeMillis();
        if(elapsedMillis<beginTime) {
            curFrame = 0;
        }
        else if(elapsedMillis>beginTime+numberCycles*gifDuration) {
            curFrame = frameCount-1;
        }
        else {
            long elapsedTimeInOneCycle = (elapsedMillis-beginTime) % gifDuration;
            curFrame = (int)(elapsedTimeInOneCycle * frameCount / gifDuration);
        }

        // A texture is built only when the frame changes; the previous one is deleted first and
        // the bitmap is recycled once uploaded.
        if(curFrame!=currentFrame) {
            Bitmap bitmap = gifDrawable.seekToFrameAndGet(curFrame);
            if (textureId != -1) {
                GlUtils.deleteTexture(textureId);
            }//end if
            textureId = GlUtils.loadTexture(bitmap, false, "SGGifGraph");
            bitmap.recycle();
            currentFrame = curFrame;
        }

        float bbminX = bounds.minX;
        if(textureId != -1) {
            renderer.drawTexture(textureId, matrix, bounds, blendMode, false, getWorldAlpha(), 0);
        }
    }

    @Override
    public void initialize() {
    }

    @Override
    public void onAttach() {
        try {
            // Any failure here is swallowed, leaving gifDrawable null so draw returns without
            // drawing.
            gifDrawable = new GifDrawable(renderer.getGlobalUnsafe().dirPath+ gifFileName);
            frameCount = gifDrawable.getNumberOfFrames();
            bounds = new Rect2(0,0,gifDrawable.getIntrinsicWidth(),gifDrawable.getIntrinsicHeight());
            dirty = true;
        }
        catch(Throwable ex) {
            ex.toString();
        }
    }

    @Override
    public void release() {
        // textureId -1 marks that no texture is held.
        if(textureId >= 0){
            GlUtils.deleteTexture(textureId);
            textureId = -1;
        }
        if(gifDrawable != null) {
            gifDrawable.recycle();
            gifDrawable = null;
        }
    }

    @Override
    public void writeFields(JSONObject jsonObj) {
        try {
            jsonObj.put("gifFileName", gifFileName);
            jsonObj.put("gifDuration", gifDuration);
            jsonObj.put("beginTime", beginTime);
            jsonObj.put("numberCycles",numberCycles);
        }
        catch(Exception ex) {
        }
    }

    @Override
    public void parseFields(JSONObject jsonObj) {
        // Missing keys fall back to an empty name, 1000 ms per cycle, start time 0 and one cycle.
        gifFileName = jsonObj.optString("gifFileName","");
        gifDuration = jsonObj.optInt("gifDuration",1000);
        beginTime = jsonObj.optLong("beginTime",0);
        numberCycles = jsonObj.optInt("numberCycles",1);
    }

    @Override
    public String getClassName() {
        return "gif";
    }
}
