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
   * Copies the first video track of paramString1 into an MPEG-4 file at paramString2 with evenly
   * spaced timestamps. Audio and other tracks are dropped, and I/O errors are printed, not thrown.
   */
  public static void combineAssetVideo(String paramString1, String paramString2)
  {
    try
    {
      MediaExtractor localMediaExtractor = new MediaExtractor();
      localMediaExtractor.setDataSource(paramString1);
      MediaFormat localMediaFormat = null;
      int m = -1;
      int i = localMediaExtractor.getTrackCount();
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
      MediaCodec.BufferInfo localBufferInfo1 = new MediaCodec.BufferInfo();
      MediaCodec.BufferInfo localBufferInfo2 = new MediaCodec.BufferInfo();
      MediaMuxer localMediaMuxer = new MediaMuxer(paramString2, 0);
      int n = localMediaMuxer.addTrack(localMediaFormat);
      localMediaMuxer.start();
      // Every sample must fit in this 512000-byte buffer, which is reused for each read.
      ByteBuffer localByteBuffer = ByteBuffer.allocate(512000);
      localMediaExtractor.readSampleData(localByteBuffer, 0);
      // Flag value 1 is the sync-frame flag, so a leading key frame is skipped before the interval
      // is measured.
      if (localMediaExtractor.getSampleFlags() == 1) {
        localMediaExtractor.advance();
      }
      // frame interval taken from the distance between two samples
      localMediaExtractor.readSampleData(localByteBuffer, 0);
      long l2 = localMediaExtractor.getSampleTime();
      localMediaExtractor.advance();
      // Math.abs keeps the step positive even when the second sample's time is earlier than the
      // first's.
      long l1 = Math.abs(localMediaExtractor.getSampleTime() - l2);
      localMediaExtractor.unselectTrack(m);
      localMediaExtractor.selectTrack(m);
      for (;;)
      {
        int k = localMediaExtractor.readSampleData(localByteBuffer, 0);
        if (k < 0) {
          break;
        }
        localBufferInfo1.size = k;
        // Timestamps start at zero and grow by one interval before each write, so the first sample
        // is stamped at one interval. With 33333 µs the samples get 33333, 66666, 99999 and so on,
        // and the source timestamps are discarded.
        localBufferInfo1.presentationTimeUs += l1;
        localBufferInfo1.offset = 0;
        localBufferInfo1.flags = localMediaExtractor.getSampleFlags();
        localMediaMuxer.writeSampleData(n, localByteBuffer, localBufferInfo1);
        localMediaExtractor.advance();
      }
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
   * Muxes the first video track of paramString2 with the first audio track of paramString1 into an
   * MPEG-4 file at paramString3. Without an audio track it returns before any output file is
   * created.
   */
  public static void combineSDCardVideo(String paramString1, String paramString2, String paramString3)
  {
    try
    {
      MediaExtractor localMediaExtractor1 = new MediaExtractor();
      localMediaExtractor1.setDataSource(paramString2);
      int n = localMediaExtractor1.getTrackCount();
      MediaFormat localMediaFormat1 = null;
      MediaFormat localMediaFormat2 = null;
      int m = -1;
      for (int i = 0; i < n; i++)
      {
        localMediaFormat1 = localMediaExtractor1.getTrackFormat(i);
        if (localMediaFormat1.getString("mime").startsWith("video/"))
        {
          m = i;
          break;
        }
      }
      MediaExtractor localMediaExtractor2 = new MediaExtractor();
      localMediaExtractor2.setDataSource(paramString1);
      int j = localMediaExtractor2.getTrackCount();
      int k = -1;
      for (int i = 0; i < j; i++)
      {
        localMediaFormat2 = localMediaExtractor2.getTrackFormat(i);
        if (localMediaFormat2.getString("mime").startsWith("audio/"))
        {
          k = i;
          break;
        }
      }
      if (k < 0) {
        localMediaExtractor1.release();
        localMediaExtractor2.release();
        return;
      }
      localMediaExtractor1.selectTrack(m);
      localMediaExtractor2.selectTrack(k);
      MediaCodec.BufferInfo localBufferInfo1 = new MediaCodec.BufferInfo();
      MediaCodec.BufferInfo localBufferInfo2 = new MediaCodec.BufferInfo();
      MediaMuxer localMediaMuxer = new MediaMuxer(paramString3, 0);
      // Both tracks must be added before start(), since the muxer accepts no new tracks
      // afterwards.
      int i1 = localMediaMuxer.addTrack(localMediaFormat1);
      int i2 = localMediaMuxer.addTrack(localMediaFormat2);
      localMediaMuxer.start();
      ByteBuffer localByteBuffer = ByteBuffer.allocate(512000);
      localMediaExtractor1.readSampleData(localByteBuffer, 0);
      if (localMediaExtractor1.getSampleFlags() == 1) {
        localMediaExtractor1.advance();
      }
      // video frame interval
      localMediaExtractor1.readSampleData(localByteBuffer, 0);
      long l1 = localMediaExtractor1.getSampleTime();
      localMediaExtractor1.advance();
      long l2 = Math.abs(localMediaExtractor1.getSampleTime() - l1);
      localMediaExtractor1.unselectTrack(m);
      localMediaExtractor1.selectTrack(m);
      localMediaExtractor2.readSampleData(localByteBuffer, 0);
      if (localMediaExtractor2.getSampleFlags() == 1) {
        localMediaExtractor2.advance();
      }
      // audio sample interval
      localMediaExtractor2.readSampleData(localByteBuffer, 0);
      long l3 = localMediaExtractor2.getSampleTime();
      localMediaExtractor2.advance();
      localMediaExtractor2.readSampleData(localByteBuffer, 0);
      // The audio step is measured like the video step; the extra read before it does not move the
      // extractor forward.
      long l4 = Math.abs(localMediaExtractor2.getSampleTime() - l3);
      Log.e("fuck", "" + l4);
      localMediaExtractor2.unselectTrack(k);
      localMediaExtractor2.selectTrack(k);
      for (;;)
      {
        // All video samples are written before any audio. Each track's timestamps start at its own
        // interval, not at the time the other track reached.
        int i = localMediaExtractor1.readSampleData(localByteBuffer, 0);
        if (i < 0) {
          break;
        }
        localBufferInfo1.size = i;
        localBufferInfo1.presentationTimeUs += l2;
        localBufferInfo1.offset = 0;
        localBufferInfo1.flags = localMediaExtractor1.getSampleFlags();
        localMediaMuxer.writeSampleData(i1, localByteBuffer, localBufferInfo1);
        localMediaExtractor1.advance();
      }
      for (;;)
      {
        int i = localMediaExtractor2.readSampleData(localByteBuffer, 0);
        if (i < 0) {
          break;
        }
        localBufferInfo2.size = i;
        localBufferInfo2.presentationTimeUs += l4;
        localBufferInfo2.offset = 0;
        localBufferInfo2.flags = localMediaExtractor2.getSampleFlags();
        localMediaMuxer.writeSampleData(i2, localByteBuffer, localBufferInfo2);
        localMediaExtractor2.advance();
      }
      localMediaMuxer.stop();
      localMediaMuxer.release();
      localMediaExtractor1.release();
      localMediaExtractor2.release();
      return;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }
  
  /**
   * Opens the asset through its descriptor with offset and length, since an asset can lie inside a
   * larger file. It throws RuntimeException when no video track is found, while an open failure is
   * only printed.
   */
  public static MediaFormat getAssetVideoInfo(Context paramContext, String paramString)
  {
    MediaExtractor localMediaExtractor = new MediaExtractor();
    try
    {
      AssetFileDescriptor localAssetFileDescriptor = paramContext.getAssets().openFd(paramString);
      try {
        localMediaExtractor.setDataSource(localAssetFileDescriptor.getFileDescriptor(), localAssetFileDescriptor.getStartOffset(), localAssetFileDescriptor.getLength());
      } finally {
        localAssetFileDescriptor.close();
      }
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    int i = selectTrack(localMediaExtractor);
    if (i < 0) {
      localMediaExtractor.release();
      throw new RuntimeException("No video track found in " + paramString);
    }
    MediaFormat localMediaFormat = localMediaExtractor.getTrackFormat(i);
    localMediaExtractor.release();
    return localMediaFormat;
  }
  
  /**
   * Same lookup for a filesystem path, but it returns null instead of throwing when there is no
   * video track.
   */
  public static MediaFormat getSDCardVideoInfo(String paramString)
  {
    MediaExtractor localMediaExtractor = new MediaExtractor();
    try
    {
      localMediaExtractor.setDataSource(paramString);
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
   * Returns the index of the first track whose MIME type starts with video/, or -1. It does not
   * select that track on the extractor.
   */
  private static int selectTrack(MediaExtractor paramMediaExtractor)
  {
    int j = paramMediaExtractor.getTrackCount();
    int i = 0;
    while (i < j)
    {
      if (paramMediaExtractor.getTrackFormat(i).getString("mime").startsWith("video/")) {
        return i;
      }
      i++;
    }
    return -1;
  }
}
