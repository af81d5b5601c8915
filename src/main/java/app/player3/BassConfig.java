/*
 * Collects BASS output settings through BassConfigBuilder and applies them. apply sets a few
 * global BASS options, then initializes the engine through BassEngine.init with the stored device
 * type, flags and frequency. The builder turns its boolean and driver choices into flag bits and
 * an output type, and toString reports those same values under readable labels.
 */
package app.player3;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hv.galsarel.proto.prefs.Prefs;
import com.un4seen.bass.BASS;

import app.playback.BassEngine;

public class BassConfig {

    private int frequency = 0;
    private int flags = 0;
    private int outputType;
    private Context context;
    private boolean loadAacDecoder = true;
    private int deviceType = -1;

    /**
     * The nonstop-device option follows the keep-audiomix-wakelock preference, which is read again
     * on every call; the return value is whatever BassEngine.init reports.
     */
    public boolean apply() {
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_DEV_NONSTOP, Prefs.getInstance(context).isKeepAudiomixWakelock() ? 1 : 0);
        // enabled only for the AAudio output
        BASS.BASS_SetConfig(67, outputType == 3 ? 1 : 0);
        BASS.BASS_SetConfig(27, 200);

        return BassEngine.init(context, deviceType, flags, frequency, loadAacDecoder);
    }

    @NonNull
    @Override
    public String toString() {
        return "BassConfig{" +
                "BASS_DEVICE_FREQ=" + frequency +
                ", BASS_DEVICE=" + ((deviceType == -1) ? "Media" : "Alarm") +
                ", BASS_DEVICE_AUDIO_TRACK=" + (outputType == 1) +
                ", BASS_DEVICE_AAUDIO=" + (outputType == 3) +
                ", BASS_DEVICE_OPEN_SL_ES=" + (outputType == 2) +
                ", BASS_DEVICE_16BITS=" + ((flags & 8) == 8) +
                ", BASS_DEVICE_FREQ=" + ((flags & 0x4000) == 16384) +
                ", LOAD_AAC_DECODER=" + loadAacDecoder +
                ", BASS_CONFIG_DEV_NONSTOP=" + (Prefs.getInstance(context).isKeepAudiomixWakelock() ? "1" : "0") +
                '}';
    }

    public static class BassConfigBuilder {
        private boolean use16Bit = false;
        private boolean loadAacDecoder = true;
        private int frequency = 0;
        /**
         * Defaults to 0, which gives outputType 0, and toString then shows none of its three
         * output labels as true.
         */
        private int driver;
        private boolean alarmStream = false;


        public BassConfigBuilder setDriver(int driver) {
            this.driver = driver;
            return this;
        }

        /**
         * Builds the flag word: bit 0x4000 when a frequency is set, bit 131072 for driver 1, and
         * bit 8 for 16-bit output. Example: driver 1, frequency 44100 and 16-bit give 16384 |
         * 131072 | 8 = 147464, with outputType 1. The driver value is stored as outputType
         * unchanged, and alarmStream selects device type 2 instead of -1.
         */
        public BassConfig build(@NonNull Context context) {
            int flags = 0;
            int outputType = 0;
            // The application context is kept, so the config holds no reference to the caller's
            // Activity.
            BassConfig config = new BassConfig(context.getApplicationContext());

            flags = frequency != 0 ? 16384 : 0;
            outputType = driver;

            // AudioTrack output
            if (driver == 1) {
                flags |= 131072;
            }

            if (use16Bit) {
                flags |= 8;
            }

            config.frequency = frequency;
            config.outputType = outputType;
            config.flags = flags;
            config.loadAacDecoder = loadAacDecoder;
            config.deviceType = alarmStream ? 2 : -1;
            return config;
        }

        public BassConfigBuilder set16Bit(boolean use16Bit) {
            this.use16Bit = use16Bit;
            return this;
        }

        public BassConfigBuilder setFrequency(int frequency) {
            this.frequency = frequency;
            return this;
        }

        public BassConfigBuilder setAlarmStream(boolean alarmStream) {
            this.alarmStream = alarmStream;
            return this;
        }

        public BassConfigBuilder setLoadAacDecoder(boolean loadAacDecoder) {
            this.loadAacDecoder = loadAacDecoder;
            return this;
        }
    }

    private BassConfig(Context context) {
        this.context = context;
    }
}
