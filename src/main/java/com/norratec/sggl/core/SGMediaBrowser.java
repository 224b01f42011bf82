/*
 * Shows a single media file by its extension, building on SGGLView's renderer and global-lock
 * handling. Images, GIFs and MP4 video become nodes under the root graph, which is then fitted to
 * the viewport. Audio files, and the sound track of MP4 files, are played through an AudioPlayer
 * set as the graph's background sound. Playback runs once through the player manager and is paused
 * and resumed as window focus changes.
 */
package com.norratec.sggl.core;

import geometry.Matrix3;
import app.scene.graph.AudioPlayer;
import app.scene.graph.GifGraph;
import app.scene.graph.GlobalGraph;
import app.scene.graph.ImageNode;
import app.scene.graph.VideoGraph;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 媒体浏览组件
 */
public class SGMediaBrowser extends SGGLView {

	// 失去焦点时播放状态是否被改变
	public boolean pausedByFocusLoss = false;
	
	public SGMediaBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SGMediaBrowser(Context context) {
		super(context);
	}


    /**
     * Opens the file, then starts one pass of playback with cycling off. The listener is called on
     * this worker thread with the exception text on any failure.
     */
    @Override
    public void loadAsyn(final String path, final SGWorkListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Playback is configured and started only after openMedia returns, so the
                    // player clock begins once the nodes and durations are in place.
                    openMedia(SGMediaBrowser.this, path);
                    getPlayManager().setCycle(false);
                    getPlayManager().start();
                    if(null != listener) {
                        listener.done(true, "load success!");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    if(null != listener) {
                        listener.done(false, e.toString());
                    }
                }
            }
        }.start();
    }

	public static void openMedia(SGMediaBrowser browser, String path) {
        // Takes the text after the last dot, lowercased, so "Clip.MP4" gives "mp4"; a path with no
        // dot yields the whole path and matches no case.
        String fileType = path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();
        switch (fileType) {
            case "aac":
                //音频加载
                browser.loadAudio(path);
                break;
            case "jpg":
            case "png":
            case "jpeg":
                //图片加载
                browser.loadImage(path);
                break;
            case "gif":
                //Gif图片加载
                GifGraph gif = new GifGraph();
                // The GIF's fixed duration is also written into exporter.durationMillis below,
                // which makes it the player's total time.
                gif.numberCycles = 100;
                gif.gifFileName = path;
                gif.name = path;
                gif.blendMode = SGBlendMode.ALPHA;
                gif.selectable = true;
                gif.gifDuration = 1000;
                GlobalGraph globalGraph = browser.render.lockGlobal();
                try {
                globalGraph.children.add(gif);
                gif.parent = globalGraph;
                gif.attachRenderer(browser.render);
                // effectRect and the viewport are recomputed after the node is attached, so they
                // reflect the new child's bounds.
                globalGraph.exporter.effectRect = globalGraph.computeBounds();
                globalGraph.exporter.durationMillis = gif.gifDuration;
                browser.render.viewport.setFromLayer(globalGraph);
                } finally {
                    browser.render.unlockGlobal();
                }
                break;
            case "mp4":
                //视频加载
                GlobalGraph global = browser.render.lockGlobal();
                try {
                VideoGraph vidGraph = new VideoGraph();
                vidGraph.videoFileName = path;
                vidGraph.blendMode = SGBlendMode.NONE;
                vidGraph.numberCycles = 1;
                vidGraph.name = path;
                vidGraph.selectable = false;
                vidGraph.matrix = Matrix3.identity();
                global.children.add(vidGraph);
                vidGraph.parent = global;
                vidGraph.parent = global;
                vidGraph.attachRenderer(browser.render);
                global.exporter.effectRect = global.computeBounds();
                // The total play time comes from the attached video's media info, read after
                // attachRenderer under the same lock.
                global.exporter.durationMillis = vidGraph.mediaInfo.durationMillis;
                browser.render.viewport.setFromLayer(global);
                } finally {
                    browser.render.unlockGlobal();
                }
                // The same file is then opened as background audio, after the graph lock has been
                // released.
                browser.loadAudio(path);
                break;
            // Unrecognised extensions add nothing, and loadAsyn still reports success.
            default:
                break;
        }
    }

    public final void loadImage(String path) {
        // Unlike the GIF and video cases, no duration is set, so the export duration keeps
        // whatever value it already had.
        GlobalGraph global = render.lockGlobal();
        try {
        ImageNode image = new ImageNode();
        image.imageFileName = path;
        image.name = path;
        image.blendMode = SGBlendMode.NONE;
        global.children.add(image);
        image.parent = global;
        image.parent = global;
        image.attachRenderer(render);
        global.exporter.effectRect = global.computeBounds();
        render.viewport.setFromLayer(global);
        } finally {
            render.unlockGlobal();
        }
    }

    public final void loadAudio(String path) {
		AudioPlayer audio = new AudioPlayer();
		audio.filePath = path;
		audio.loopCount = 1;
		// The lock is taken here while setting bgSound and is released in the finally below, after
		// the player is started.
		render.lockGlobal().bgSound = audio;
		try {
			audio.start(render);
		} finally {
			render.unlockGlobal();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (pausedByFocusLoss) {
				render.playerManager.resume();
			}
		} else {
			if (render.playerManager.getPlayState() == SGPlayerManager.PLAYSTATE_PLAYING) {
				render.playerManager.pause();
				pausedByFocusLoss = true;
			} else {
				pausedByFocusLoss = false;
			}
		}
	}
}
