/*
 * Records microphone audio on a worker thread, runs a Hann-windowed FFT with phase-based frequency
 * refinement, and posts the detected frequency to a Handler. AudioSpectrumStart spawns a thread
 * that runs processAudio. AudioSpectrumStop releases the recorder, clears the thread field and
 * waits until the worker exits. Each read of 1024 samples slides into a 4096-sample window. Every
 * 32nd frame, if the signal is loud enough, the lowest spectral peak above 20% of the strongest
 * bin is sent as a "frequency" int. The volatile thread field is the shared stop flag between the
 * caller and the worker.
 */
package com.project.diagsys.presenter.implPresenter;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.project.diagsys.presenter.ISpectrumPresenter;

import java.util.Arrays;
import java.util.Locale;

public class SpectrumPresenter implements ISpectrumPresenter {

    private Audio audio;
    /**
     * Receives the frequency messages; sendMessage is called from the audio thread and the Handler
     * delivers them on its own Looper.
     */
    private Handler devCtrlJsHandler;

    public SpectrumPresenter(Handler devCtrlJsHandler) {
        this.devCtrlJsHandler = devCtrlJsHandler;
        audio=new Audio();
    }

    public void AudioSpectrumStart(){
        audio.start();
    }

    public void AudioSpectrumStop(){
        audio.stop();
    }

    protected class Audio implements Runnable {
        private static final String TAG = "Spectrum";
        /**
         * SAMPLES / STEP = 4096 / 1024 = 4, so each frame moves the window by a quarter, which is
         * the overlap the phase math assumes.
         */
        private static final int OVERSAMPLE = 4;
        /**
         * Reporting runs once every 32 frames.
         */
        private static final int M = 32;
        private static final int N = (1 << 3);
        /**
         * Half of SAMPLES, covering the bins from DC up to Nyquist.
         */
        private static final int RANGE = (1 << 11);
        //相邻帧之间每个频点的期望相位差
        private static final double expect = 2 * Math.PI / OVERSAMPLE;
        private static final int SAMPLES = (1 << 12);
        private static final int STEP = (1 << 10);
        /**
         * The strongest bin magnitude must exceed this before any frequency is reported.
         */
        private static final double MIN = 0.5;//threshold
        /**
         * While lock is true, the reporting block is skipped.
         */
        protected boolean lock, hold, fill;
        protected int sample;
        /**
         * The previous two magnitudes fed to peakTroughJudgement.
         */
        double y_t_1 = 0,y_t_2 = 0;
        /**
         * fps is the bin width in Hz, sample / SAMPLES; for example 48000 / 4096 ≈ 11.72 Hz.
         * frequency keeps its last value when no peak is found in a report cycle.
         */
        protected double fps, frequency;
        /**
         * Both stop and the worker set this to null, and the read loop runs only while it is
         * non-null.
         */
        private volatile Thread thread;
        /**
         * Passed as the audio source to AudioRecord.
         */
        protected int input;
        private long counter;
        private AudioRecord audioRecord;

        /**
         * One read chunk of 16-bit samples.
         */
        private short[] data = new short[STEP];
        /**
         * Sliding analysis window of the latest 4096 samples.
         */
        private double[] buffer = new double[SAMPLES];
        /**
         * FFT input and output: real and imaginary parts.
         */
        private double[] xr = new double[SAMPLES];
        private double[] xi = new double[SAMPLES];
        /**
         * Per-bin magnitude for the current frame.
         */
        protected double[] xa = new double[RANGE];
        /**
         * Peak-hold magnitude that decays slowly.
         */
        protected double[] xm = new double[RANGE];
        /**
         * Phase of each bin in the previous frame.
         */
        private double[] xp = new double[RANGE];
        /**
         * Refined frequency estimate per bin, in Hz.
         */
        private double[] xf = new double[RANGE];

        protected void start() {

            thread = new Thread(this, "Audio");
            thread.start();
        }

        @Override
        public void run() {

            processAudio();
        }

        /**
         * Blocks the caller until the worker thread has finished.
         */
        protected void stop() {

            cleanUpAudioRecord();
            Thread temp = thread;
            thread = null;
            while (temp != null && temp.isAlive()) Thread.yield();
        }

        /***
         * 停止录音和回收录音
         */
        private void cleanUpAudioRecord() {
            // Only an initialized recorder is stopped and released. After release its state is no
            // longer initialized, so the worker's own later call skips it. Exceptions are
            // swallowed.
            if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                try {
                    if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        audioRecord.stop();
                    }
                    audioRecord.release();
                } catch (Exception e) {
                }
            }
        }

        protected void processAudio() {

            // The device's native output rate, for example 48000, is used as the capture rate.
            sample = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
            fps = ((double) sample / (double) SAMPLES);

            int bSize = AudioRecord.getMinBufferSize(sample, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // On any setup failure the thread field is cleared and the worker returns without
            // recording.
            if (bSize == AudioRecord.ERROR || bSize == AudioRecord.ERROR_BAD_VALUE || bSize <= 0) {
                thread = null;
                return;
            }

            try {
                audioRecord = new AudioRecord(input, sample, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bSize);
            } catch (Exception e) {
                thread = null;
                return;
            }

            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                thread = null;
                return;
            }

            audioRecord.startRecording();
            // Clears the peak hold so each start begins fresh.
            Arrays.fill(xm, 0d);
            double max = 0;

            while (thread != null) {
                if (audioRecord.read(data, 0, data.length) <= 0) {
                    thread = null;
                    break;
                } else {

                    // Drops the oldest 1024 samples and appends the new read, so the window always
                    // holds the latest 4096.
                    System.arraycopy(buffer, STEP, buffer, 0, SAMPLES - STEP);
                    for (int i = 0; i < STEP; i++) buffer[i + (SAMPLES - STEP)] = data[i];
                    //以上一帧的峰值归一化，最小为SAMPLES
                    if (max < SAMPLES) max = SAMPLES;
                    // peak becomes max for the next frame. A loud frame with peak 20000 scales the
                    // next one by 1/20000, while a quiet frame is floored at 4096.
                    double peak = 0;
                    for (int i = 0; i < SAMPLES; i += 1) {
                        if (peak < Math.abs(buffer[i])) peak = Math.abs(buffer[i]);
                        // Hann window: 0 at both ends, 1 at the centre.
                        double alpha = (0.5d - 0.5d * Math.cos(2d * Math.PI * i / (SAMPLES)));
                        xr[i] = (buffer[i] / max * alpha);
                    }
                    // fftr overwrites xr and zeroes xi, so xi needs no reset between frames.
                    fftr(xr, xi);
                    // Starts at 1 to skip the DC bin.
                    for (int i = 1; i < RANGE; i++) {
                        xa[i] = Math.hypot(xr[i], xi[i]);
                        if (xm[i] < xa[i]) {
                            xm[i] = (xa[i]);
                        } else {
                            // When the new value does not exceed the hold, the hold moves 1/50 of
                            // the way toward it each frame.
                            xm[i] = (49 * xm[i] + xa[i]) / 50;
                        }
                        double xph = Math.atan2(xi[i], xr[i]);
                        double dx = (xp[i] - xph);
                        xp[i] = (xph);
                        dx = (dx - i * expect);
                        // The cast truncates toward zero, and qpd & 1 bumps an odd quotient away
                        // from zero to the next even number, wrapping dx into about ±pi. For
                        // example, dx = 3.5pi gives qpd 3, then 4, so dx becomes -0.5pi.
                        int qpd = (int) (dx / Math.PI);
                        if (qpd >= 0) qpd += qpd & 1;
                        else qpd -= qpd & 1;
                        // Converts the phase deviation into a bin offset: -0.5pi * 4 / (2pi) = -1
                        // bin.
                        dx = OVERSAMPLE * (dx - Math.PI * qpd) / (2 * Math.PI);
                        // (i + offset) * fps; for example, bin 10 with offset -1 at 11.72 Hz gives
                        // about 105.5 Hz.
                        xf[i] = (i * fps + dx * fps);
                    }

                    counter++;

                    // Every multiple of 32 is also a multiple of 4, so this fires every 32nd frame
                    // while lock is false.
                    if (counter % OVERSAMPLE == 0 && !lock && (counter % M == 0)) {
                        double d = 0;
                        for (int i = 1; i < RANGE; i++) {
                            if (xa[i] > d) d = xa[i];
                        }

                        double decibel = 0;
                        for (int i = 0; i < STEP; i++)
                            decibel += (((double) data[i] / 32768) * ((double) data[i] / 32768));

                        // RMS level in dB relative to full scale, with a factor of 2 (+6 dB); a
                        // full-scale signal gives about 6 dB. Values are floored at -80.
                        decibel = 20.0 * Math.log10(Math.sqrt(decibel / STEP) * 2);
                        if (decibel < -80) decibel = -80;
                        int n = 0;
                        // At most 50 peaks are collected.
                        double[] originalFreq = new double[50];
                        //重置波峰波谷判断的状态
                        peakTroughJudgement(0,1);

                        // Requires both a strong bin (above 0.5) and an overall level above -25
                        // dB.
                        if (d > MIN&&decibel>-25) {
                            // Because && short-circuits, only bins above 20% of the strongest are
                            // fed to the peak test, which reports whether the previous fed value
                            // was a local maximum; the frequency is therefore taken from bin i -
                            // 1.
                            for (int i = 1; i < RANGE; i++) {
                                // 波峰时peakTroughJudgement返回true
                                if (xa[i] > 0.2 * d&&peakTroughJudgement(xa[i],0)&&n < originalFreq.length)
                                {   originalFreq[n] = xf[i - 1];
                                    n++;
                                }
                            }
                        }
                        // The lowest-frequency peak wins. With no peak, the previous frequency is
                        // kept.
                        if (n > 0){ frequency = originalFreq[0]; }

                        // The frequency is truncated to int in the message; a quiet frame resets
                        // it to 0 and only logs.
                        if (d > MIN&&decibel >-25) {
                            Log.i(TAG, "AudioSpectrum: " + String.format(Locale.getDefault(), "%1.1fHz  %1.1fdB", frequency, decibel));
                            Message message = Message.obtain();
                            message.what = 785;
                            Bundle bundle = new Bundle();
                            bundle.putInt("frequency", (int) frequency);
                            message.setData(bundle);
                            devCtrlJsHandler.sendMessage(message);
                        } else {
                            frequency = 0;
                            Log.i(TAG, "AudioSpectrum: " + String.format(Locale.getDefault(), "%1.1fdB", decibel));
                        }
                    }
                    max = peak;
                }
            }
            // Runs whenever the loop ends, whether stop was called or a read failed.
            cleanUpAudioRecord();
        }

        /**
         * In-place radix-2 FFT; the length must be a power of two (4096 here). Bit-reversal scales
         * each real value once by 1/sqrt(N) and zeroes the imaginary input, so only the real data
         * is transformed.
         */
        private void fftr(double[] xr, double[] xi) {
            //原地FFT，xr为实部，xi为虚部
            double scalef;
            // The local M shadows the class constant M.
            int i, j, m, N2, M, lev, lev2, levinv;
            N2 = xr.length;
            scalef = 1.0 / Math.sqrt(N2);

            // 下面这一段通过循环交换二进制表示数据的位的方式，将输入数据重新排列
            for (m = j = 0; m < N2; m++) {
                /* see if we should swap these values */
                if (j >= m) {
                    double tr = xr[j] * scalef;
                    xr[j] = xr[m] * scalef;
                    xi[j] = 0.0;
                    xr[m] = tr;
                    xi[m] = 0.0;
                }
                M = N2 / 2;
                while (M >= 1 && j >= M) {
                    j -= M;
                    M /= 2;
                }
                j += M;
            }

            //FFT逐层蝶形计算
            for (lev2 = 1, lev = 2; lev2 < N2; lev2 = lev, lev *= 2) {
                // Twiddle angles step by +pi/lev2, which sets the sign convention of the phases
                // read later.
                double stepr = Math.PI / lev2;

                for (int m2 = 0; m2 < lev2; m2++) {
                    double angle = m2 * stepr;
                    double udatr = Math.cos(angle);
                    double udati = Math.sin(angle);

                    // Butterfly: combines element i with i + lev2 using the rotated partner.
                    for (i = m2; i < N2; i += lev) {
                        levinv = i + lev2;
                        double thetr = xr[levinv] * udatr - xi[levinv] * udati;
                        double theti = xi[levinv] * udatr + xr[levinv] * udati;
                        xr[levinv] = xr[i] - thetr;
                        xi[levinv] = xi[i] - theti;
                        xr[i] += thetr;
                        xi[i] += theti;
                    }
                }
            }

        }




        /**
         * Call with reInitialize 1 to clear the history; this returns false. Otherwise it returns
         * true only when the previous value is strictly greater than both its predecessor and y_t.
         * For example, the sequence 1, 3, 2 returns true on the call with 2, while equal values
         * never count. A trough also returns false.
         */
        boolean peakTroughJudgement(double y_t, int reInitialize){
            boolean state = false;
            if ( reInitialize == 1){
                y_t_1 = 0;
                y_t_2 = 0;
                state = false;
                return state;
            }
            if (y_t_1 > y_t_2 && y_t_1 > y_t){
                // 波峰
                state = true;
            }else if ( y_t_1 < y_t_2 && y_t_1 < y_t){
                // 波谷
                state = false;
            }
            y_t_2 = y_t_1;
            y_t_1 = y_t;
            return state;
        }


    }

}
