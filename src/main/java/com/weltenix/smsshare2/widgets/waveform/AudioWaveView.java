/*
 * Draws an audio file's waveform as vertical bars scaled to the largest absolute sample.
 * loadWaveform decodes the single audio track in a thread-pool task and loadWaveformSync does so
 * on the caller's thread; both first check a cache shared by all instances, keyed by path and
 * sample count, and store new results there. Decoding feeds a MediaCodec with chunks spread over
 * the file and keeps one or a few 16-bit values per decoded buffer. While the async load runs,
 * partial arrays are drawn against full 16-bit scale and the final one against its own peak.
 * setData and draw share the sample array and peak under a lock, and load callbacks go through the
 * creating thread's Handler when one exists.
 */
package com.weltenix.smsshare2.widgets.waveform;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.View;

import app.ids.StyleableAttrs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Random;

import app.filter.FileStatListener;
import app.filter.ShortArrayFilter;

import lombok.SneakyThrows;

public class AudioWaveView extends View {

    /**
     * Holds up to 20 entries, as LruCache counts each entry as one by default. Keys join path and
     * sample count, e.g. "/x.mp3" and 200 give "/x.mp3200".
     */
    private final static LruCache<String, CacheEntry> waveformCache = new LruCache<>(20);
    /**
     * Guards samples and maxSample between setData, which can run off the main thread through
     * loadWaveformSync, and draw.
     */
    private final Object lock = new Object();
    private Short[] samples;
    /**
     * True while partial results are shown: bars are scaled to Short.MAX_VALUE rather than
     * maxSample, so heights do not jump as the peak grows.
     */
    private boolean useFullScale;
    /**
     * Track duration from MediaFormat in microseconds, set by a decode or restored from the cache.
     */
    private long duration;
    private short maxSample;
    private Paint paint;
    private AsyncTask<Void, Short, Exception> loadTask;
    /**
     * Null when constructed on a thread without a Looper; listener calls are then made directly on
     * the thread that fires them.
     */
    private Handler handler;
    private FileStatListener listener;

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint(attrs);
    }

    /**
     * Clamps a float value between Short.MAX_VALUE and Short.MIN_VALUE
     *
     * @param value float value to be clamped
     * @return the clamped value
     */
    public static Short clampToShort(final float value) {
        if (value < Short.MIN_VALUE) {
            return Short.MIN_VALUE;
        } else if (value > Short.MAX_VALUE) {
            return Short.MAX_VALUE;
        } else {
            // In-range values round to the nearest short: 12.6 gives 13, while 40000 above gives
            // 32767.
            return (short) Math.round(value);
        }
    }

    @SneakyThrows
    private Short[] decodeSamples(Context context, Uri audioUri, int lowerSampleCount, ShortArrayFilter filter) {
        final MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(context, audioUri, null);
        return decodeTrackSamples(extractor, getStreamAvailable(context, audioUri), lowerSampleCount, filter);
    }

    /**
     * @param extractor          MediaExtractor with only one audio track
     * @param availableSources   Bytes available in this stream
     * @param sampleLowerCount   Max samples to be parsed
     * @param additionalListener Additional sample listener
     * @return Parsed samples from track
     */
    @SneakyThrows
    private Short[] decodeTrackSamples(MediaExtractor extractor, long availableSources, int sampleLowerCount, ShortArrayFilter additionalListener) {
        // Slots never reached stay null until the array is trimmed at the end.
        Short[] parsedSamples = new Short[sampleLowerCount];
        // Number of 16-bit values copied from each decoded buffer; stays 1 unless the file has too
        // few chunks to give one sample each.
        int chunkSize = 1;

        // Only track 0 is decoded, so files with any other track count are rejected up front.
        if (extractor.getTrackCount() != 1) throw new IllegalArgumentException("File must have only one track");

        final MediaFormat mediaFormat = extractor.getTrackFormat(0);
        final String mediaType = mediaFormat.getString(MediaFormat.KEY_MIME);

        if (!mediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
            throw new IOException("MediaFormat has no sample rate parameter");
        }
        mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        if (!mediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
            throw new IOException("MediaFormat has no duration parameter");
        }
        duration = mediaFormat.getLong(MediaFormat.KEY_DURATION);

        // Fired once the format has been read, before any decoding starts.
        notifyLoadStart();

        final MediaCodec codec = MediaCodec.createDecoderByType(mediaType);
        // The finally block releases the codec on every exit, including the early null return when
        // the listener stops decoding.
        try {
        codec.configure(mediaFormat, null, null, 0);
        codec.start();

        // Indexed by the buffer indices the dequeue calls return; the output array is refreshed on
        // INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

        // start decode loop
        extractor.selectTrack(0);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        // Each dequeue waits at most 5 ms, so one loop iteration never blocks for long.
        final long kTimeOutUs = 5000;
        boolean sawInputEOS = false;
        boolean sawOutputEOS = false;
        int sampleChunkIndex = 0;
        int inputChunkIndex = 0;
        int sampleIndex = 0;
        // sampleChunkIndex counts iterations since the last non-empty output; 50 in a row without
        // output end the loop even without end of stream.
        int resizeFactor = 50;// Max loop iterations without decoded output
        // Stays -1 until the first chunk sets the seek step; a step of 0 means chunks are read in
        // order without seeking.
        long seekTo = -1;

        // decode loop:
        while (!sawOutputEOS && sampleChunkIndex < resizeFactor) {
            sampleChunkIndex++;

            // feed the decoder with more audio if available...
            if (!sawInputEOS) {
                int inputBufIndex = codec.dequeueInputBuffer(kTimeOutUs);
                if (inputBufIndex >= 0) {
                    ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];
                    int srcBufSize = extractor.readSampleData(dstBuf, 0);
                    long presentationTimeUs;
                    // A negative size means no more data, so an empty buffer flagged end of stream
                    // is queued to let the codec finish.
                    if (srcBufSize < 0) {
                        sawInputEOS = true;
                        srcBufSize = 0;
                        presentationTimeUs = 0;
                    } else {
                        presentationTimeUs = extractor.getSampleTime();

                        if (seekTo == -1) {
                            // Estimates the chunk count as 90% of the bytes over this chunk's
                            // size, then the seek step as the time span of samplesPerChunk chunks.
                            // E.g. 1,000,000 bytes in 1,000-byte chunks gives 900; for 100 samples
                            // that is 9 per sample and a step of duration*9/900, a hundredth of
                            // the track.
                            int locatedSamples = (int) (availableSources * .9f / srcBufSize);
                            int samplesPerChunk = (int) (locatedSamples / (float) sampleLowerCount);
                            seekTo = (long) (duration * ((float) samplesPerChunk / locatedSamples));
                            // With fewer chunks than samples, e.g. 50 for 100, the step is 0 and
                            // each decoded buffer gives ceil(100/50) = 2 values instead.
                            if (samplesPerChunk == 0) {
                                chunkSize = (int) Math.ceil((double) sampleLowerCount / locatedSamples);
                            }
                        } else if (seekTo > 0) {// Seek
                            // Runs after this chunk was read, so it only positions later reads;
                            // the advance below then moves one chunk past the sync point nearest
                            // the target.
                            extractor.seekTo(inputChunkIndex * seekTo, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        }
                    }
                    // The timestamp is that of the chunk actually read, not the seek target.
                    codec.queueInputBuffer(inputBufIndex,
                            0, srcBufSize,
                            presentationTimeUs,
                            sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    inputChunkIndex++;

                    if (!sawInputEOS) extractor.advance();

                }
            } // !sawInputEOS

            // decode to PCM
            int res = codec.dequeueOutputBuffer(bufferInfo, kTimeOutUs);

            if (res >= 0) {

                // Any non-empty output resets the idle count.
                if (bufferInfo.size > 0) sampleChunkIndex = 0;

                final ByteBuffer buf = codecOutputBuffers[res];
                // Copies up to chunkSize values from the start of the buffer, two bytes each,
                // stopping once sampleLowerCount are filled; chunkSize 2 reads offsets 0 and 2.
                for (int end = Math.min(bufferInfo.size, chunkSize * 2), offset = 0; offset < end && sampleIndex < sampleLowerCount; offset += 2, sampleIndex++) {
                    final short sample = buf.getShort(offset);
                    parsedSamples[sampleIndex] = sample;
                }

                // The listener gets the whole array after each buffer, trailing slots still null;
                // returning true abandons decoding and the method returns null.
                if (additionalListener != null) {
                    if (additionalListener.accept(parsedSamples)) return null;
                }

                // Released only after reading, since buf belongs to the codec until then.
                codec.releaseOutputBuffer(res, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    sawOutputEOS = true;
                }
            } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                codecOutputBuffers = codec.getOutputBuffers();
            } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                codec.getOutputFormat();
            }
        } // !sawOutputEOS

        codec.stop();
        // Trims unfilled slots: 100 requested but 80 read gives 80 entries.
        if (sampleIndex < sampleLowerCount) parsedSamples = Arrays.copyOf(parsedSamples, sampleIndex);
        return parsedSamples;
        } finally {
            codec.release();
        }
    }

    @SneakyThrows
    private static int getStreamAvailable(Context context, Uri audioUri) {
        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(audioUri);
            int available = stream != null ? stream.available() : -1;
            if (stream != null) stream.close();
            return available;
        } catch (Exception e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e2) {
                }
            }
            throw e;
        }
    }

    private void initPaint(AttributeSet attrs) {
        try {
            // A Handler built this way binds to the current thread's Looper and throws when there
            // is none.
            handler = new Handler();
        } catch (Exception e) {
            // No looper on this thread; listeners are called directly
        }

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(4);
        paint.setAntiAlias(true);

        if (attrs != null) {
            // Colour comes from the XML attributes with blue as fallback; the TypedArray is
            // recycled in finally whatever happens.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, StyleableAttrs.audioWaveView, 0, 0);
            try {
                int color = a.getColor(StyleableAttrs.audioWaveViewColor, Color.BLUE);
                paint.setColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                a.recycle();
            }
        }
    }

    private void notifyLoadError() {
        if (listener != null) {
            // Decoding calls this from a background thread, so the call is posted to the creating
            // thread when a Handler exists.
            if (handler != null) {
                handler.post(new Runnable() {
                    public void run() {
                        listener.onLoadError();
                    }
                });
            } else {
                listener.onLoadError();
            }
        }
    }

    private void notifyLoadStart() {
        if (listener != null) {
            if (handler != null) {
                handler.post(new Runnable() {
                    public void run() {
                        listener.onLoadStart();
                    }
                });
            } else {
                listener.onLoadStart();
            }
        }
    }

    /**
     * Recomputes maxSample as the largest absolute value, skipping nulls: {-300, 120, null} gives
     * 300. A null array leaves maxSample unchanged.
     */
    private void setData(Short[] samples) {
        synchronized (lock) {
            this.samples = samples;

            if (this.samples != null) {
                maxSample = 0;
                for (int i = 0; i < this.samples.length; ++i) {
                    final Short sample = this.samples[i];
                    if (sample != null) {
                        short current = (short) Math.abs(sample);
                        maxSample = maxSample > current ? maxSample : current;
                    }
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // In the layout editor, random samples are drawn in place of a loaded file.
        if (isInEditMode() && (samples == null || samples.length != getWidth())) fillPreviewSamples();

        synchronized (lock) {
            // Nothing is drawn until there is data with a non-zero peak.
            if (samples != null && maxSample > 0) {
                float width = getWidth();
                float height = getHeight();

                // A strip half the stroke width tall runs along the bottom edge.
                canvas.drawRect(0, height, width, height - (paint.getStrokeWidth() / 2), paint);

                // At most one bar per pixel: samplesSize is the bar count, adapterFactor the
                // stride through samples, delta each slot's width and delta2 a tenth of it. 100
                // samples on 1000px give 100 bars, stride 1, 10px slots, 1px gap; 600 samples on
                // 300px give 300 bars, stride 2, 1px slots, no gap.
                int samplesSize = (int) Math.min(width, samples.length);
                int adapterFactor = (int) (samples.length / (float) samplesSize);
                int delta = (int) (width / (float) samplesSize);
                int delta2 = (int) Math.floor(delta / 10);

                float drawX = 0;
                for (int i = 0; i < samplesSize; i++) {
                    Short sample = samples[i * adapterFactor];
                    if (sample == null) sample = 0;

                    float max = useFullScale ? Short.MAX_VALUE : maxSample;
                    float percent = (sample / max);
                    // A bar's height is the sample's share of the scale: at peak 1000, a sample of
                    // -500 draws a bar half the view tall from the bottom.
                    float newX = height - (Math.abs(percent) * height);
                    float nextX = drawX + delta;

                    if (drawX != -1) {
                        // Every bar after the first starts 2*delta2 into its slot and ends delta2
                        // before the next; with 10px slots the second bar spans 12 to 19.
                        if (drawX != 0) {
                            drawX += delta2 * 2;
                        }
                        canvas.drawRect(drawX, height, nextX - delta2, newX, paint);
                    }
                    drawX = nextX;
                }
            }
        }
        super.draw(canvas);
    }

    /**
     * Microseconds, from the latest decode or cache hit.
     */
    public long getDuration() {
        return duration;
    }

    @SuppressLint({"StaticFieldLeak", "DefaultLocale"})
    public synchronized void loadWaveform(final Context context, final Uri uri, final int sampleCount, final int threadPriority) {
        // Any running load is cancelled first. A cache hit sets data and duration at once and
        // still fires onLoadStart; otherwise a pool task decodes, and threadPriority -1 keeps the
        // pool thread's priority.
        if (loadTask != null) loadTask.cancel(true);

        final CacheEntry cachedWave = waveformCache.get(uri.getPath() + sampleCount);
        if (cachedWave != null) {
            useFullScale = false;
            setData(cachedWave.samples);
            duration = cachedWave.duration;
            notifyLoadStart();
            invalidate();
            return;
        }

        loadTask = new AsyncTask<Void, Short, Exception>() {
            // Set in onPreExecute, which runs before doInBackground; while it is null, the filter
            // and callbacks act as if cancelled.
            public AsyncTask<Void, Short, Exception> task;
            public Short[] samples;

            @Override
            protected Exception doInBackground(Void... params) {
                if (threadPriority != -1) android.os.Process.setThreadPriority(threadPriority);
                try {
                    // Each partial array goes to onProgressUpdate on the main thread; once
                    // cancelled, returning true stops the decoder.
                    final Short[] wave = decodeSamples(context, uri, sampleCount, new ShortArrayFilter() {
                        @Override
                        public boolean accept(Short[] values) {
                            if (task == null || task.isCancelled()) return true;//Canceled
                            publishProgress(values);
                            return false;
                        }
                    });
                    // The result is kept only if not cancelled; onPostExecute reads it from this
                    // field.
                    if (task != null && !task.isCancelled()) {
                        samples = wave;
                    }
                } catch (Exception e) {
                    // The error is reported here and the exception returned, so onPostExecute
                    // reports it through its else branch as well.
                    notifyLoadError();
                    e.printStackTrace();
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Exception error) {
                // Only a non-empty result is shown and cached, with the duration the decode read.
                if (error == null && samples != null && samples.length > 0) {
                    if (task != null && !task.isCancelled()) {
                        useFullScale = false;
                        setData(samples);
                        invalidate();
                        waveformCache.put(uri.getPath() + sampleCount, new CacheEntry(samples, duration));
                    }
                } else {
                    notifyLoadError();
                }
            }

            @Override
            protected void onProgressUpdate(Short... values) {
                if (task != null && !task.isCancelled()) {
                    // Partial arrays use full scale so bar heights hold steady as more samples
                    // arrive.
                    useFullScale = true;
                    setData(values);
                    invalidate();
                }
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPreExecute() {
                task = this;
                super.onPreExecute();
            }
        };
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Decodes audio file and updates the waveform after finish.
     */
    public synchronized void loadWaveformSync(final Context context, final Uri uri, final int sampleCount, final ShortArrayFilter additionalListener) {// sync
        // Runs on the caller's thread and blocks until decoding ends; any async load is cancelled
        // and dropped first.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        CacheEntry cachedWave = waveformCache.get(uri.getPath() + sampleCount);
        if (cachedWave != null) {
            useFullScale = false;
            setData(cachedWave.samples);
            duration = cachedWave.duration;
            notifyLoadStart();
            invalidate();
            return;
        }

        // If additionalListener returns true, wave is null, setData clears the samples and draw
        // then shows nothing.
        final Short[] wave = decodeSamples(context, uri, sampleCount, additionalListener);

        useFullScale = false;
        setData(wave);
        invalidate();
        if (wave != null && wave.length > 0) {
            // samples is the array setData just stored, the same one as wave.
            waveformCache.put(uri.getPath() + sampleCount, new CacheEntry(samples, duration));
        }
    }

    /**
     * Twenty random values across the full signed 16-bit range; setData then recomputes the peak
     * from them.
     */
    public void fillPreviewSamples() {
        int sampleStep = 20;
        Short[] samples = new Short[sampleStep];
        final Random random = new Random();
        for (int i = 0; i < sampleStep; i++) {
            samples[i] = clampToShort((random.nextFloat() * (Short.MAX_VALUE * 2)) - Short.MAX_VALUE);
        }

        useFullScale = false;
        maxSample = Short.MAX_VALUE;
        setData(samples);
    }

    public void setOnFileStatLoadListener(FileStatListener statLoadListener) {
        listener = statLoadListener;
    }

    /**
     * Pairs samples with duration so a cache hit also restores getDuration.
     */
    private class CacheEntry {
        public final Short[] samples;
        public final long duration;

        private CacheEntry(Short[] samples, long duration) {
            this.samples = samples;
            this.duration = duration;
        }
    }
}
