package app.gl;

/**
 * 播放器监听器，由 SGPlayerManager.setListener 接收。
 */
public interface PlayerListener {
}
