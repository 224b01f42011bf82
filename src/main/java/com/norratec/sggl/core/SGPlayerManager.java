/*
 * Keeps a wall-clock play position for the scene. While playing, the position is accumulatedMillis
 * plus the time since startTimeMillis; pause folds the elapsed time into accumulatedMillis.
 * stateLock guards these fields in most methods, and seekTo also takes the renderer's global lock
 * before it to move the graph. renderTick compares the position with the export duration to loop
 * or end.
 */
package com.norratec.sggl.core;

import app.gl.PlayerListener;
import app.scene.graph.GlobalGraph;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 播放状态管理器类
 */
public class SGPlayerManager {

	/** 未开始播放 */
	public static final int PLAYSTATE_NOTPLAY = 0;
	/** 暂停播放 */
	public static final int PLAYSTATE_PAUSE = 2;
	/** 正在播放 */
	public static final int PLAYSTATE_PLAYING = 1;
	/** 播放结束 */
	public static final int PLAYSTATE_END = 3;

	public SGRenderer renderer;

	// 算起始播放的时间点
	public long startTimeMillis = 0;

	// 累加补算上次暂停、开始造成的时间段
	public long accumulatedMillis = 0;

	// 记录播放状态
	public int playState = PLAYSTATE_NOTPLAY;

	public boolean cycle = true;

	public Lock stateLock = new ReentrantLock();

	/** 判断播放是否结束 */
	public void renderTick() {
		// Example: with a total of 5000 ms and a global time of 5100 ms, cycling seeks back to 0,
		// otherwise the state becomes END; a total of 0 never ends.
		long total = getTotalTimeMillis();
		long global = getGlobalTimeMillis();
		if (total > 0 && global > total)
		{
			if (cycle) {
				seekTo(0);
			} else {
				playState = PLAYSTATE_END;
			}
		}
	}

	/**
	 * 设置播放器监听器
	 */
	public void setListener(PlayerListener listener) {
		stateLock.lock();
		stateLock.unlock();
	}

	/**
	 * 开始播放器
	 */
	public void start() {
		// Takes effect only from NOTPLAY, so calling it again while playing or paused does not
		// reset the clock.
		stateLock.lock();
		if (playState == PLAYSTATE_NOTPLAY) {
			playState = PLAYSTATE_PLAYING;
			startTimeMillis = System.currentTimeMillis();
			accumulatedMillis = 0;
		}
		stateLock.unlock();
	}

	/**
	 * 暂停播放器
	 */
	public void pause() {
		stateLock.lock();
		if (playState == PLAYSTATE_PLAYING) {
			playState = PLAYSTATE_PAUSE;
			long now = System.currentTimeMillis();
			// Elapsed play time is banked, so getGlobalTimeMillis returns a frozen position while
			// paused.
			accumulatedMillis += now - startTimeMillis;
		}
		stateLock.unlock();
	}

	/**
	 * 重新播放
	 */
	public void resume() {
		// 当在暂停状态下，设置PLAYSTATE_PLAYING
		// 当在结束状态下，先定位到0，再设置为PLAYSTATE_PLAYING
		if (playState == PLAYSTATE_PAUSE) {
			// Only startTimeMillis is reset, as the time up to the pause is already in
			// accumulatedMillis.
			stateLock.lock();
			playState = PLAYSTATE_PLAYING;
			startTimeMillis = System.currentTimeMillis();
			stateLock.unlock();
		} else if (playState == PLAYSTATE_END) {
			seekTo(0);
			playState = PLAYSTATE_PLAYING;
		}
	}

	/**
	 * 设置播放定位
	 *
	 * @param timeMs 定位的时间(毫秒)
	 */
	public void seekTo(long timeMs) {
		// The global lock is taken before stateLock; the graph is advanced to the target time, and
		// then the clock is set so that the next reading starts from timeMs.
		GlobalGraph global = renderer.lockGlobal();
		stateLock.lock();
		try {
			global.advanceTime(timeMs);
			accumulatedMillis = timeMs;
			startTimeMillis = System.currentTimeMillis();
		} catch (Exception e) {
			e.toString();
		} finally {
			renderer.unlockGlobal();
			stateLock.unlock();
		}
	}

	/**
	 * 是否循环播放
	 *
	 */
	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public long getGlobalTimeMillis() {
		long globalTime = 0;
		stateLock.lock();
		if (playState == PLAYSTATE_PLAYING) {
			// Example: accumulated 2000 ms, started 1500 ms ago and still playing, gives 3500 ms.
			globalTime = accumulatedMillis + System.currentTimeMillis()
					- startTimeMillis;
		} else {
			globalTime = accumulatedMillis;
		}
		stateLock.unlock();
		return globalTime;
	}

	public long getTotalTimeMillis() {
		return renderer.getGlobalUnsafe().exporter.durationMillis;
	}

	/**
	 * 获取播放器播放状态
	 */
	public int getPlayState() {
		return playState;
	}
}
