/*
 * Wraps the GLES 2 calls the renderer needs for textures and shader programs. loadTexture uploads
 * a bitmap with linear filtering and edge clamping and leaves no texture bound. linkProgram
 * compiles both shaders through compileShader, links them and frees the shader objects. The delete
 * helpers skip the failure values the builders return: -1 for textures, 0 for programs.
 * readRawResource reads a raw resource as UTF-8 text through FileUtils.readStream.
 */
package app.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.norratec.sggl.core.SGException;

import java.io.IOException;
import java.io.InputStream;

/**
 * OpenGL ES 2 helpers: textures, shaders and programs. All calls must run on the GL thread.
 */
public class GlUtils {
    private static final String TAG = "GlUtils";

    /** Uploads the bitmap into a new 2D texture and returns its id, or -1 for a null bitmap. */
    public static int loadTexture(Bitmap bitmap, boolean recycle, String tag) {
        if (bitmap == null) {
            Log.w(TAG, tag + ": loadTexture() bitmap == null");
            return -1;
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Unbinding afterwards keeps later texture calls from changing this texture by accident.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (recycle) {
            // The pixels are already in GL memory at this point, so the bitmap can be recycled
            // when the caller no longer needs it.
            bitmap.recycle();
        }
        return textures[0];
    }

    public static void deleteTexture(int textureId) {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    public static void deleteProgram(int program) {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
        }
    }

    public static String readRawResource(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            return FileUtils.readStream(in);
        } catch (IOException e) {
            throw new SGException("GlUtils:readRawResource() exception! " + e);
        }
    }

    /** Compiles one shader; returns 0 and logs the compiler output on failure. */
    public static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compileShader() failed: " + GLES20.glGetShaderInfoLog(shader));
            // The failed shader is deleted here, so callers only see 0 and have nothing to free.
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** Compiles and links a program; returns 0 on failure. */
    public static int linkProgram(String vertexSrc, String fragmentSrc) {
        int vs = compileShader(GLES20.GL_VERTEX_SHADER, vertexSrc);
        int fs = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSrc);
        // If one shader failed, the other one that did compile is deleted before returning 0, so
        // no shader object is left behind.
        if (vs == 0 || fs == 0) {
            if (vs != 0) {
                GLES20.glDeleteShader(vs);
            }
            if (fs != 0) {
                GLES20.glDeleteShader(fs);
            }
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        // Deleting attached shaders only flags them; GL frees them once the program that holds
        // them is deleted.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "linkProgram() failed: " + GLES20.glGetProgramInfoLog(program));
            // A program that failed to link is freed here, so the 0 return leaves nothing for the
            // caller to clean up.
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }
}
