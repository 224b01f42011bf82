/*
 * Reads video files with MediaExtractor and either rewrites their samples through a MediaMuxer or
 * reports the format of their first video track. Both combine methods follow one pattern: find
 * tracks by MIME prefix, measure a sample interval from two consecutive sample times, then copy
 * every sample while stamping it with a running multiple of that interval. Output timestamps are
 * therefore evenly spaced whatever the source's own times were. The info methods open an
 * extractor, find the first video track through selectTrack, take its MediaFormat and release the
 * extractor before returning.
 */
package com.quaverel.videomaker.cutouteffect.video.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoInfoUtils
{
  /**
   * Copies the first video track of srcPath into an MPEG-4 file at dstPath with evenly
   * spaced timestamps. Audio and other tracks are dropped, and I/O errors are printed, not thrown.
   */
  public static void combineAssetVideo(String srcPath, String dstPath)
  {
    try
    {
      MediaExtractor localMediaExtractor = new MediaExtractor();
      localMediaExtractor.setDataSource(srcPath);
      MediaFormat localMediaFormat = null;
      int m = -1;
      int i = localMediaExtractor.getTrackCount();
      // Scans tracks in order and stops at the first whose MIME type starts with video/, so m
      // holds that index and localMediaFormat holds its format.
      for (int k = 0; k < i; k++)
      {
        localMediaFormat = localMediaExtractor.getTrackFormat(k);
        if (localMediaFormat.getString("mime").startsWith("video/"))
        {
          m = k;
          break;
        }
      }
      localMediaExtractor.selectTrack(m);
      MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
      // Output format 0 is MediaMuxer's MPEG-4 format, and MediaMuxer needs every track added
      // before start() is called.
      MediaMuxer localMediaMuxer = new MediaMuxer(dstPath, 0);
      int n = localMediaMuxer.addTrack(localMediaFormat);
      localMediaMuxer.start();
      // Every sample is read into this one 512000-byte buffer, so each sample must fit in it.
      ByteBuffer localByteBuffer = ByteBuffer.allocate(512000);
      localMediaExtractor.readSampleData(localByteBuffer, 0);
      // Flag value 1 is MediaExtractor.SAMPLE_FLAG_SYNC; when the first sample is a sync frame,
      // the extractor steps past it before the interval is measured.
      if (localMediaExtractor.getSampleFlags() == 1) {
        localMediaExtractor.advance();
      }
      // frame interval taken from the distance between two samples
      localMediaExtractor.readSampleData(localByteBuffer, 0);
      long l2 = localMediaExtractor.getSampleTime();
      localMediaExtractor.advance();
      // The interval is the absolute gap between two consecutive sample times; samples at 1000000
      // and 1033333 microseconds give 33333.
      long l1 = Math.abs(localMediaExtractor.getSampleTime() - l2);
      localMediaExtractor.unselectTrack(m);
      localMediaExtractor.selectTrack(m);
      for (;;)
      {
        int k = localMediaExtractor.readSampleData(localByteBuffer, 0);
        // A negative size from readSampleData means the track has no more samples, which ends the
        // copy.
        if (k < 0) {
          break;
        }
        bufferInfo.size = k;
        // presentationTimeUs starts at 0 and is raised before each write, so the nth sample is
        // stamped n times l1; with l1 = 33333 the first three samples get 33333, 66666 and 99999.
        bufferInfo.presentationTimeUs += l1;
        bufferInfo.offset = 0;
        bufferInfo.flags = localMediaExtractor.getSampleFlags();
        localMediaMuxer.writeSampleData(n, localByteBuffer, bufferInfo);
        localMediaExtractor.advance();
      }
      // stop() finishes the output file, and only then are the muxer and extractor released.
      localMediaMuxer.stop();
      localMediaMuxer.release();
      localMediaExtractor.release();
      return;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }
  
  /**
   * Muxes the first video track of videoPath with the first audio track of audioPath into an
   * MPEG-4 file at dstPath. Without an audio track it returns before any output file is
   * created.
   */
  public static void combineSDCardVideo(String audioPath, String videoPath, String dstPath)
  {
    try
    {
      MediaExtractor videoExtractor = new MediaExtractor();
      videoExtractor.setDataSource(videoPath);
      int n = videoExtractor.getTrackCount();
      MediaFormat videoFormat = null;
      MediaFormat audioFormat = null;
      int m = -1;
      for (int i = 0; i < n; i++)
      {
        videoFormat = videoExtractor.getTrackFormat(i);
        if (videoFormat.getString("mime").startsWith("video/"))
        {
          m = i;
          break;
        }
      }
      // The audio source gets its own extractor, so each track is read independently.
      MediaExtractor audioExtractor = new MediaExtractor();
      audioExtractor.setDataSource(audioPath);
      int j = audioExtractor.getTrackCount();
      int k = -1;
      for (int i = 0; i < j; i++)
      {
        audioFormat = audioExtractor.getTrackFormat(i);
        if (audioFormat.getString("mime").startsWith("audio/"))
        {
          k = i;
          break;
        }
      }
      // Without an audio track, both extractors are released and no muxer or output file is
      // created.
      if (k < 0) {
        videoExtractor.release();
        audioExtractor.release();
        return;
      }
      videoExtractor.selectTrack(m);
      audioExtractor.selectTrack(k);
      MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
      MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
      MediaMuxer localMediaMuxer = new MediaMuxer(dstPath, 0);
      int i1 = localMediaMuxer.addTrack(videoFormat);
      // Both tracks are added before start(), which MediaMuxer requires.
      int i2 = localMediaMuxer.addTrack(audioFormat);
      localMediaMuxer.start();
      ByteBuffer localByteBuffer = ByteBuffer.allocate(512000);
      videoExtractor.readSampleData(localByteBuffer, 0);
      if (videoExtractor.getSampleFlags() == 1) {
        videoExtractor.advance();
      }
      // video frame interval
      videoExtractor.readSampleData(localByteBuffer, 0);
      long l1 = videoExtractor.getSampleTime();
      videoExtractor.advance();
      long l2 = Math.abs(videoExtractor.getSampleTime() - l1);
      videoExtractor.unselectTrack(m);
      videoExtractor.selectTrack(m);
      audioExtractor.readSampleData(localByteBuffer, 0);
      if (audioExtractor.getSampleFlags() == 1) {
        audioExtractor.advance();
      }
      // audio sample interval
      audioExtractor.readSampleData(localByteBuffer, 0);
      long l3 = audioExtractor.getSampleTime();
      audioExtractor.advance();
      audioExtractor.readSampleData(localByteBuffer, 0);
      // The audio interval is measured from its own two consecutive samples, so each track keeps
      // its own spacing.
      long l4 = Math.abs(audioExtractor.getSampleTime() - l3);
      Log.e("fuck", "" + l4);
      audioExtractor.unselectTrack(k);
      audioExtractor.selectTrack(k);
      // All video samples are written first, then all audio samples; each track counts up from its
      // own BufferInfo, so both timelines start from zero.
      for (;;)
      {
        int i = videoExtractor.readSampleData(localByteBuffer, 0);
        if (i < 0) {
          break;
        }
        videoBufferInfo.size = i;
        videoBufferInfo.presentationTimeUs += l2;
        videoBufferInfo.offset = 0;
        videoBufferInfo.flags = videoExtractor.getSampleFlags();
        localMediaMuxer.writeSampleData(i1, localByteBuffer, videoBufferInfo);
        videoExtractor.advance();
      }
      for (;;)
      {
        int i = audioExtractor.readSampleData(localByteBuffer, 0);
        if (i < 0) {
          break;
        }
        audioBufferInfo.size = i;
        audioBufferInfo.presentationTimeUs += l4;
        audioBufferInfo.offset = 0;
        audioBufferInfo.flags = audioExtractor.getSampleFlags();
        localMediaMuxer.writeSampleData(i2, localByteBuffer, audioBufferInfo);
        audioExtractor.advance();
      }
      localMediaMuxer.stop();
      localMediaMuxer.release();
      videoExtractor.release();
      audioExtractor.release();
      return;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }
  
  /**
   * Opens the asset through its file descriptor, using the asset's offset and length within the
   * package file; the descriptor is closed in the finally block right after setDataSource.
   */
  public static MediaFormat getAssetVideoInfo(Context context, String assetName)
  {
    MediaExtractor localMediaExtractor = new MediaExtractor();
    try
    {
      AssetFileDescriptor localAssetFileDescriptor = context.getAssets().openFd(assetName);
      try {
        localMediaExtractor.setDataSource(localAssetFileDescriptor.getFileDescriptor(), localAssetFileDescriptor.getStartOffset(), localAssetFileDescriptor.getLength());
      } finally {
        localAssetFileDescriptor.close();
      }
    }
    catch (IOException localIOException)
    {
      // An I/O failure is only printed, and the track lookup below still runs on the extractor.
      localIOException.printStackTrace();
    }
    int i = selectTrack(localMediaExtractor);
    if (i < 0) {
      localMediaExtractor.release();
      // With no video track this method throws, while getSDCardVideoInfo returns null in the same
      // case.
      throw new RuntimeException("No video track found in " + assetName);
    }
    MediaFormat localMediaFormat = localMediaExtractor.getTrackFormat(i);
    localMediaExtractor.release();
    return localMediaFormat;
  }
  
  /**
   * Same lookup as getAssetVideoInfo, but reading from a file path and returning null when there
   * is no video track.
   */
  public static MediaFormat getSDCardVideoInfo(String path)
  {
    MediaExtractor localMediaExtractor = new MediaExtractor();
    try
    {
      localMediaExtractor.setDataSource(path);
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    int i = selectTrack(localMediaExtractor);
    if (i < 0) {
      localMediaExtractor.release();
      return null;
    }
    MediaFormat localMediaFormat = localMediaExtractor.getTrackFormat(i);
    localMediaExtractor.release();
    return localMediaFormat;
  }
  
  /**
   * Returns the index of the first track whose MIME type starts with video/, or -1; it never calls
   * selectTrack on the extractor.
   */
  private static int selectTrack(MediaExtractor extractor)
  {
    int j = extractor.getTrackCount();
    int i = 0;
    while (i < j)
    {
      if (extractor.getTrackFormat(i).getString("mime").startsWith("video/")) {
        return i;
      }
      i++;
    }
    return -1;
  }
}
