/*
 * Callbacks for a renderer, covering the surface lifecycle and per-frame drawing.
 */
package com.quaverel.videomaker.cutouteffect.video.render;

public interface IMovieRenderer {
    void surfaceCreated();

    void surfaceChanged(int width, int height);

    void doFrame();

    void surfaceDestroy();
}
