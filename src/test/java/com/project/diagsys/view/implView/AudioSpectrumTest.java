/*
 * Plays a steady 1000 Hz sine wave into every AudioRecord through Robolectric's audio shadow,
 * starts MainActivity's audio_spectrum action from the page bridge, and waits for the start reply.
 * It then stops the action and checks that no further replies arrive. Finally, it parses the
 * reply's JSON and compares the reported frequency with the tone. HostRate fixes the output sample
 * rate so that the app and the generated signal agree on RATE.
 */
package com.project.diagsys.view.implView;

import android.media.AudioTrack;
import android.os.Looper;

import com.google.gson.Gson;
import com.project.diagsys.PageRecorder;
import com.project.diagsys.util.UserActionJS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageRecorder.class, AudioSpectrumTest.HostRate.class})
public class AudioSpectrumTest {
    // Used both by HostRate and by the sine generator; if the two differed, the measured frequency
    // would be scaled by their ratio.
    static final int RATE = 44100;

    /** AudioTrack.getNativeOutputSampleRate has no shadow and would give 0. */
    @Implements(AudioTrack.class)
    public static class HostRate extends ShadowAudioTrack {
        @Implementation
        protected static int getNativeOutputSampleRate(int streamType) {
            return RATE;
        }
    }

    @After
    public void tearDown() {
        // The source provider is static in the shadow, so clearing it keeps this tone out of later
        // tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void aToneAtTheMicrophoneGivesThePageItsFrequency() throws Exception {
        final double tone = 1000;
        // The provider is asked on every read, so the one source keeps the running sample count.
        ShadowAudioRecord.AudioRecordSource microphone = new ShadowAudioRecord.AudioRecordSource() {
            long n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Amplitude 10000 stays within the short range; n continues across reads, so
                // successive buffers join without a phase jump.
                for (int i = 0; i < size; i++) data[offset + i] = (short) (10000 * Math.sin(2 * Math.PI * tone * n++ / RATE));
                return size;
            }
        };
        // Every AudioRecord the app creates gets this same source, so a single running count n
        // serves all reads.
        ShadowAudioRecord.setSourceProvider(record -> microphone);
        // Cleared before the activity starts, so the reply found later can only come from this
        // test.
        PageRecorder.calls.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.devCtrlJsInterface.OnMessage("{\"action\":\"audio_spectrum\",\"voiceState\":\"start\"}");
        try {
            PageRecorder.waitFor(() -> PageRecorder.reply("\"voiceState\":\"start\"") != null);
        } finally {
            // Runs in finally, so the audio thread is stopped even if the wait times out.
            activity.devCtrlJsInterface.OnMessage("{\"action\":\"audio_spectrum\",\"voiceState\":\"stop\"}");
            shadowOf(Looper.getMainLooper()).idle(); // stop returns once the audio thread has ended
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Counts replies, waits 100 ms of real time, and idles again; an equal count shows that
        // the audio thread posted nothing after stop.
        int replies = PageRecorder.calls.size();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nothing after stop", replies, PageRecorder.calls.size());

        String r = PageRecorder.reply("\"voiceState\":\"start\"");
        // The reply is a JavaScript call; the JSON argument between "('" and "')" is cut out and
        // parsed.
        UserActionJS reply = new Gson().fromJson(r.substring(r.indexOf("('") + 2, r.lastIndexOf("')")), UserActionJS.class);
        assertEquals("audio_spectrum", reply.getAction());
        // The tolerance is RATE / 4096, about 10.8 Hz.
        assertEquals(tone, reply.getFrequency(), (double) RATE / 4096);
    }
}
