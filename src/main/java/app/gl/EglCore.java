/*
 * Sets up EGL so GLES 2 can render into a given Surface: init gets the default display,
 * initializes it, picks an RGBA 8888 GLES 2 config marked recordable, then creates a context and a
 * window surface on that Surface. Each failed step throws SGException, the later ones through
 * checkEglError. The context is not made current here; the display, context and surface handles
 * stay in public fields for the caller.
 */
package app.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.norratec.sggl.core.SGException;

/**
 * An EGL display, a recordable GLES 2 context and a window surface over a Surface (for example a
 * MediaCodec encoder's input surface).
 */
public class EglCore {
    public EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    public EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    public EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    public Surface surface = null;

    public void init(Surface surface) {
        this.surface = surface;
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new SGException("EglCore: unable to get EGL14 display");
        }
        int[] version = new int[2];
        // The same array takes the major version at index 0 and the minor version at index 1.
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new SGException("EglCore: unable to initialize EGL14");
        }
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        // Only one config is requested, and configs[0] serves both the context and the surface, so
        // the two match.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        EGL14.eglChooseConfig(eglDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0);
        checkEglError("eglChooseConfig");
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // EGL_NO_CONTEXT as the share context means this context shares no GL objects with another
        // one.
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        checkEglError("eglCreateContext");
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, surfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");
    }

    /**
     * Reads and clears the latest EGL error; any code other than EGL_SUCCESS becomes an
     * SGException carrying the step name and the code in hex.
     */
    public void checkEglError(String msg) {
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            throw new SGException("EglCore: " + msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }
}
