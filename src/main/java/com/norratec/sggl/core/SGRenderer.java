/*
 * Serves as the GLSurfaceView renderer for a scene graph. onSurfaceCreated links two programs from
 * raw shader resources, one for 2D textures and one for OES video textures. onSurfaceChanged sizes
 * the viewport and refits the world-to-pixel matrix. onDrawFrame advances the player clock, clears
 * the screen and draws the graph under globalLock, and nodes draw through drawTexture. The lock
 * also guards graph swaps in setGlobal and finish and the pending save-frame request, which
 * writeFrame completes on the GL thread once the frame is drawn.
 */
package com.norratec.sggl.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.norratec.sggl.R;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.gl.GlUtils;
import app.gl.Viewport;
import app.scene.graph.GlobalGraph;
import app.scene.graph.GraphNode;
import geometry.Matrix3;
import geometry.Rect2;

/**
 * 场景图渲染器: owns the scene graph (behind a reentrant lock), the player clock, the model list and
 * the viewport, and draws the graph each frame with GLES 2 textured quads.
 */
public class SGRenderer implements GLSurfaceView.Renderer {
    public SGPlayerManager playerManager;
    public SGModelList modelList;
    public Viewport viewport = new Viewport();
    public int clearColor = Color.BLACK;
    public GraphNode selectedGraph = null;
    public Context context;
    public GlobalGraph global = new GlobalGraph();
    /**
     * The lock is reentrant, so code that already holds it may lock it again; each lockGlobal
     * needs a matching unlockGlobal.
     */
    public ReentrantLock globalLock = new ReentrantLock();

    // 默认着色器程序: 2D 纹理和 OES 外部纹理(视频)
    public int textureProgram = 0;
    public int externalProgram = 0;
    /**
     * Direct buffers of four coordinate pairs, refilled for every quad instead of being allocated
     * per draw.
     */
    public FloatBuffer vertexBuffer = floatBuffer(8);
    public FloatBuffer texCoordBuffer = floatBuffer(8);
    /**
     * Receives the combined matrix for the uMatrix uniform on each draw.
     */
    public float[] glMatrix = new float[16];

    // 等待中的保存帧请求, 在下一次 onDrawFrame 中完成
    public String framePath = null;
    public Bitmap.CompressFormat frameFormat;
    public int frameQuality;
    public SGWorkListener frameListener = null;

    public SGRenderer(Context context) {
        this.context = context;
        this.playerManager = new SGPlayerManager();
        // The player manager reaches the renderer through this back reference.
        this.playerManager.renderer = this;
        this.modelList = new SGModelList(this);
    }

    public Context getContext() {
        return context;
    }

    public GlobalGraph lockGlobal() {
        globalLock.lock();
        return global;
    }

    public void unlockGlobal() {
        globalLock.unlock();
    }

    /**
     * Returns the graph without taking globalLock, so a concurrent setGlobal can swap it
     * underneath the caller.
     */
    public GlobalGraph getGlobalUnsafe() {
        return global;
    }

    /** Takes a newly attached graph; the previous one is disposed so its background sound stops. */
    public void setGlobal(GlobalGraph graph) {
        GlobalGraph old = lockGlobal();
        try {
            // Setting the same graph again must not dispose it, so the swap is skipped in that
            // case.
            if (old != graph) {
                old.dispose();
                // The selection points into the old graph, so it is cleared along with it.
                selectedGraph = null;
                global = graph;
            }
        } finally {
            unlockGlobal();
        }
    }

    /** Disposes the graph and empties the model list. */
    public void finish() {
        GlobalGraph graph = lockGlobal();
        try {
            graph.dispose();
            modelList.clear();
            selectedGraph = null;
        } finally {
            unlockGlobal();
        }
    }

    /** Saves the next drawn frame to path and then calls listener.done on the GL thread. */
    public void saveFrame(String path, Bitmap.CompressFormat format, int quality, SGWorkListener listener) {
        // The fields are set under the lock so onDrawFrame sees all four together; it checks only
        // frameListener.
        lockGlobal();
        framePath = path;
        frameFormat = format;
        frameQuality = quality;
        frameListener = listener;
        unlockGlobal();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        String vertex = GlUtils.readRawResource(context, R.raw.square_texture_v);
        textureProgram = GlUtils.linkProgram(vertex, GlUtils.readRawResource(context, R.raw.square_texture_f));
        // Both programs share one vertex shader and differ only in the fragment shader, which here
        // samples an OES texture.
        externalProgram = GlUtils.linkProgram(vertex, GlUtils.readRawResource(context, R.raw.square_texture_oes_f));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // glViewport runs outside the lock because it only changes GL state.
        GLES20.glViewport(0, 0, width, height);
        GlobalGraph graph = lockGlobal();
        try {
            viewport.width = width;
            viewport.height = height;
            // Refitting here keeps the graph centered after each size change.
            viewport.setFromLayer(graph);
        } finally {
            unlockGlobal();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The clock ticks before drawing so every node in this frame reads the same time.
        playerManager.renderTick();
        GLES20.glClearColor(Color.red(clearColor) / 255f, Color.green(clearColor) / 255f,
                Color.blue(clearColor) / 255f, Color.alpha(clearColor) / 255f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GlobalGraph graph = lockGlobal();
        try {
            graph.drawTree(viewport.getMatrix());
            if (frameListener != null) {
                // Reading back here, after drawTree and before the buffer swap, captures exactly
                // this frame.
                writeFrame();
            }
        } finally {
            unlockGlobal();
        }
    }

    /**
     * Draws the texture over localBounds, mapped by worldMatrix (world to view pixels) into clip
     * space. Program 0 takes the default program; external marks an OES (video) texture.
     */
    public void drawTexture(int textureId, Matrix3 worldMatrix, Rect2 localBounds, SGBlendMode mode,
                            boolean external, float alpha, int program) {
        // Draws nothing for a missing texture (-1), a node without bounds, or before the surface
        // has a size.
        if (textureId == -1 || localBounds == null || viewport.width <= 0 || viewport.height <= 0) {
            return;
        }
        // For example, program 0 with external true gives externalProgram, and a nonzero program
        // is used as given.
        int prog = program != 0 ? program : (external ? externalProgram : textureProgram);
        GLES20.glUseProgram(prog);

        // 混合: ALPHA 总是混合(预乘 alpha), NONE 只在半透明时混合, SRC 直接覆盖
        if (mode == SGBlendMode.ALPHA || (mode == SGBlendMode.NONE && alpha < 1.0F)) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // GL_ONE for the source expects colors already multiplied by alpha.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        // The corners go in triangle-strip order, top-left, top-right, bottom-left, bottom-right
        // with y down, forming two triangles.
        vertexBuffer.put(0, localBounds.minX).put(1, localBounds.minY)
                .put(2, localBounds.maxX).put(3, localBounds.minY)
                .put(4, localBounds.minX).put(5, localBounds.maxY)
                .put(6, localBounds.maxX).put(7, localBounds.maxY);
        // 视频帧的纹理坐标上下颠倒
        float top = external ? 1 : 0;
        // For a 2D texture top is 0 and bottom 1; for a video frame they swap to 1 and 0.
        float bottom = 1 - top;
        texCoordBuffer.put(0, 0).put(1, top).put(2, 1).put(3, top)
                .put(4, 0).put(5, bottom).put(6, 1).put(7, bottom);

        // view pixels (y down) -> clip space
        Matrix3 toClip = Matrix3.scale(2.0F / viewport.width, -2.0F / viewport.height)
                .multiply(Matrix3.translate(-1, 1));
        // With a 1000x500 view, pixel (0,0) maps to clip (-1,1) and (1000,500) to (1,-1);
        // worldMatrix comes first because points are row vectors.
        worldMatrix.multiply(toClip).toGlArray(glMatrix);

        int aPosition = GLES20.glGetAttribLocation(prog, "aPosition");
        int aTexCoord = GLES20.glGetAttribLocation(prog, "aTexCoord");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(prog, "uMatrix"), 1, false, glMatrix, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(prog, "uAlpha"), alpha);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(prog, "uTexture"), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        int target = external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        GLES20.glBindTexture(target, textureId);
        // The buffers are filled with absolute puts, so their position is set to 0 before GL reads
        // them.
        vertexBuffer.position(0);
        texCoordBuffer.position(0);
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(aTexCoord);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Attributes and the texture are unbound after the draw, so the next draw, maybe with
        // another program, starts from a clean state.
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);
        GLES20.glBindTexture(target, 0);
    }

    /** Reads the drawn frame back, flips it upright and writes it to framePath. */
    public void writeFrame() {
        SGWorkListener listener = frameListener;
        // The request is cleared first, so a failure here does not make the next frame save again.
        frameListener = null;
        boolean ok = false;
        String text;
        int w = viewport.width, h = viewport.height;
        try (FileOutputStream out = new FileOutputStream(framePath)) {
            // Four bytes per RGBA pixel; for example 1080x1920 needs 8,294,400 bytes.
            ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.LITTLE_ENDIAN);
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // ARGB_8888 keeps its bytes in memory in RGBA order, so the read pixels copy over
            // without conversion.
            bmp.copyPixelsFromBuffer(pixels);
            android.graphics.Matrix flip = new android.graphics.Matrix();
            // glReadPixels returns rows bottom-up, so a vertical flip puts the first row on top.
            flip.preScale(1, -1);
            Bitmap upright = Bitmap.createBitmap(bmp, 0, 0, w, h, flip, false);
            ok = upright.compress(frameFormat, frameQuality, out);
            bmp.recycle();
            upright.recycle();
            text = ok ? "save frame success" : "SGRenderer saveFrame() compress failed";
        } catch (Exception e) {
            text = "SGRenderer saveFrame() exception! " + e;
        }
        // The listener is called on the GL thread while globalLock is still held by onDrawFrame.
        listener.done(ok, text);
    }

    private static FloatBuffer floatBuffer(int size) {
        // Native byte order is used because GL reads vertex data in the platform's order.
        return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
