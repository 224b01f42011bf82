/*
 * Plays the audio track of a media file in step with the renderer's global clock. start() opens
 * the file with MediaExtractor, sets up a MediaCodec decoder and a streaming AudioTrack, builds a
 * FrameTimer from the start time, duration and loop count, and launches a worker thread. That
 * thread alternates feedInput, which moves compressed samples into the decoder, and drainOutput,
 * which writes decoded PCM to the track once the global time has passed the position last written.
 * At end of stream it rewinds for the next loop or idles on the last one, and it applies seek
 * requests posted in pendingSeekMillis; stop() ends the thread before releasing the decoder,
 * extractor and track.
 */
package app.scene.graph;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import app.gl.FrameTimer;
import com.norratec.sggl.core.SGException;
import com.norratec.sggl.core.SGPlayerManager;
import com.norratec.sggl.core.SGRenderer;

import java.nio.ByteBuffer;

public class AudioPlayer {
    public String filePath;
    public long startTimeMillis = 0;
    public int loopCount = 1;
    public SGRenderer renderer = null;
    public MediaExtractor extractor;
    public MediaCodec decoder;
    public AudioTrack audioTrack;
    public int sampleRate = 0;
    public long durationMillis = 0;

    public boolean inputEos = false;   // 编码数据写完
    public boolean outputEos = false;  // 解码数据读完

    // 等待处理的 seek 位置（毫秒），-1 表示没有
    public long pendingSeekMillis = -1;
    /**
     * Created in start(); the worker thread reads its frameIndex, frameCount, startTime,
     * frameDuration and frameOffset, and drainOutput writes frameOffset.
     */
    public FrameTimer frameTimer = null;
    /**
     * Volatile so the worker loop sees the flag that stop() sets from another thread.
     */
    public volatile boolean stopped = false;

    /**
     * A Thread object can be started only once, so start() can run only once per AudioPlayer.
     */
    public Thread thread = new Thread(){
        @Override
        public void run(){
            try {
                // Without a player manager there is no clock or play state to follow, so the
                // thread ends at once.
                if(renderer.playerManager==null) {
                    return;
                }
                while (!stopped && !this.isInterrupted()) {
                    // While not playing, the loop polls every 10 ms and feeds nothing, so the
                    // decoder keeps its position across a pause.
                    if(renderer.playerManager.getPlayState() != SGPlayerManager.PLAYSTATE_PLAYING) {
                        Thread.sleep(10);
                    }
                    else {
                        if(!inputEos){
                            feedInput(AudioPlayer.this);
                        }

                        if(outputEos) {
                            // 播放到结尾：最后一轮时等待，否则进入下一轮并从头开始
                            if(frameTimer.frameIndex == frameTimer.frameCount-1) {
                                Thread.sleep(10);
                            }
                            else {
                                // The next loop begins with frameOffset 0, so the drain threshold
                                // restarts at that loop's start, and seekTo rewinds the file to
                                // its beginning.
                                frameTimer.frameIndex ++;
                                frameTimer.frameOffset = 0;
                                seekTo(AudioPlayer.this, 0);
                            }
                        }
                        else {
                            long elapsedMillis = renderer.playerManager.getGlobalTimeMillis();
                            // Output is drained only after the global time passes startTime +
                            // frameIndex*frameDuration + frameOffset, where frameOffset is the
                            // time of the last written buffer: with startTime 1000, frameIndex 1,
                            // frameDuration 5000 and frameOffset 200, draining resumes after 6200
                            // ms, so writes follow the clock rather than the decode speed.
                            if (elapsedMillis>frameTimer.startTime+ frameTimer.frameIndex*frameTimer.frameDuration + frameTimer.frameOffset) {
                                drainOutput(AudioPlayer.this);
                            }
                            else {
                                Thread.sleep(10);
                            }
                        }
                    }

                    // 处理等待中的 seek 请求
                    if (pendingSeekMillis != -1) {
                        // Seeks run here on the worker thread, between codec calls;
                        // frameTimer.seek sets frameOffset, which then gives the position in the
                        // file.
                        frameTimer.seek(pendingSeekMillis);
                        seekTo(AudioPlayer.this, frameTimer.frameOffset);
                        pendingSeekMillis = -1;
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the loop quietly; any other exception is printed and also ends
                // the thread.
                return;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * 重置解码器，并把 extractor 定位到指定的毫秒位置
     */
    public static void seekTo(AudioPlayer transformer, long mills) {
        // flush drops buffers queued before the seek so no old audio is written after it, and
        // clearing both end-of-stream flags lets feedInput and drainOutput run again.
        transformer.decoder.flush();
        transformer.inputEos = false;
        transformer.outputEos = false;
        // extractor.seekTo() 的参数是微秒
        transformer.extractor.seekTo(mills * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
    }

    public static void feedInput(AudioPlayer transformer) {
        // Waits up to 1000 µs for a free input buffer; a negative index means none is free yet and
        // the next loop pass tries again.
        int inputIndex = transformer.decoder.dequeueInputBuffer(1000);
        if (inputIndex < 0) {
            return;
        }
        ByteBuffer inputBuffer = transformer.decoder.getInputBuffer(inputIndex);
        inputBuffer.clear();

        int sampleSize = transformer.extractor.readSampleData(inputBuffer, 0);
        if (sampleSize < 0) {
            // 数据读完，送入 BUFFER_FLAG_END_OF_STREAM
            transformer.decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            transformer.inputEos = true;
        }
        else {
            long time = transformer.extractor.getSampleTime();
            // The sample's time and flags go with it so the decoder can stamp its output;
            // advance() then moves the extractor to the next sample.
            transformer.decoder.queueInputBuffer(inputIndex, 0, sampleSize, transformer.extractor.getSampleTime(), transformer.extractor.getSampleFlags());
            transformer.extractor.advance();
        }
    }

    public static void drainOutput(AudioPlayer transformer) {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Waits up to 1000 µs; negative results, such as no output yet or a format change, are
        // ignored and retried on the next pass.
        int outIndex = transformer.decoder.dequeueOutputBuffer(bufferInfo, 1000);
        if (outIndex >= 0) {
            if(bufferInfo.size > 0) {
                // frameOffset becomes the buffer's time in milliseconds, e.g. 1,234,567 µs gives
                // 1234, which moves the worker's drain threshold forward.
                transformer.frameTimer.frameOffset = bufferInfo.presentationTimeUs / 1000;
                ByteBuffer outputBuffer = transformer.decoder.getOutputBuffer(outIndex);
                // The PCM is copied out before the codec buffer is released; a blocking write to a
                // stream-mode track waits until the track takes the data, which also paces the
                // loop.
                byte[] data = new byte[bufferInfo.size];
                outputBuffer.get(data);
                outputBuffer.clear();
                transformer.audioTrack.write(data, 0, bufferInfo.size);
            }
            // Released even when empty, because the end-of-stream buffer may carry no data and
            // each dequeued index must go back to the codec.
            transformer.decoder.releaseOutputBuffer(outIndex, false);

            //这个标志意味着输出流也结束了。
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                transformer.outputEos = true;
            }
        }
    }

    public void start(SGRenderer renderer) {
        this.renderer = renderer;
        try {
            extractor = new MediaExtractor();
            // The path is the renderer's dirPath joined directly to filePath, with no separator
            // added.
            extractor.setDataSource(renderer.getGlobalUnsafe().dirPath+ filePath);

            // Only the first track with an audio MIME type is used; if there is none, decoder and
            // audioTrack stay null.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    extractor.selectTrack(i);

                    sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

                    int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                    durationMillis = format.getLong(MediaFormat.KEY_DURATION) / 1000;

                    decoder = MediaCodec.createDecoderByType(mime);
                    decoder.configure(format, null, null, 0);
                    decoder.start();

                    // Any channel count other than 1 is opened as stereo.
                    int channelConfig = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                    int encoding = AudioFormat.ENCODING_PCM_16BIT;
                    // The AudioTrack is opened as mono or stereo 16-bit PCM with the minimum buffer size
                    // the platform reports.
                    int buffSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, encoding, buffSize, AudioTrack.MODE_STREAM);
                    audioTrack.play();
                    break;
                }
            }
        } catch (Exception e) {
            // Any setup failure leaves start() as an unchecked SGException before the timer is
            // built and the thread started.
            throw sneakyThrow(new SGException("SGAudioPlayer:initDecoder() exception!"+e.toString()));
        }

        frameTimer = new FrameTimer(startTimeMillis,durationMillis,loopCount);
        inputEos = outputEos = false;
        pendingSeekMillis = -1;

        // 启动解码线程
        thread.start();
    }

    public void stop() {
        // 停止线程
        stopped = true;
        boolean interrupted = false;
        // join is repeated until the thread is dead even if this thread is interrupted while
        // waiting, and the interrupt is restored afterwards; releasing only after the loop has
        // ended keeps the worker from calling a released codec or track.
        while(thread != null && thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        // 释放解码器
        if (decoder != null) {
            try {
                decoder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            decoder.release();
            // Nulled so a second stop() skips the release.
            decoder = null;
        }

        // 释放 extractor
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }

        // 停止并释放 audioTrack
        if (audioTrack != null) {
            try {
                audioTrack.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioTrack.release();
            audioTrack = null;
        }
    }

    // 不声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Returning RuntimeException lets callers write throw sneakyThrow(...) so the compiler
        // sees the branch end, while the cast to T is unchecked and the original exception is what
        // actually gets thrown.
        throw (T) thrown;
    }
}
