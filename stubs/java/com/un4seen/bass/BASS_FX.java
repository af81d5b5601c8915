/*
 * Stand-in for the BASS_FX add-on (com.un4seen.bass.BASS_FX, a native library), which can't be had
 * here. Only the effect types and parameter holders the app uses; BASS.BASS_ChannelSetFX and
 * BASS.BASS_FXSetParameters keep them as state.
 */
package com.un4seen.bass;

public class BASS_FX {
    public static final int BASS_FX_BFX_VOLUME = 0x10003;
    public static final int BASS_FX_BFX_PEAKEQ = 0x10004;
    public static final int BASS_FX_BFX_COMPRESSOR2 = 0x10011;
    public static final int BASS_BFX_CHANALL = -1;

    public static class BASS_BFX_VOLUME {
        public int lChannel;
        public float fVolume;
    }

    public static class BASS_BFX_PEAKEQ {
        public int lBand;
        public float fBandwidth;
        public float fQ;
        public float fCenter;
        public float fGain;
        public int lChannel;
    }

    public static class BASS_BFX_COMPRESSOR2 {
        public float fGain;
        public float fThreshold;
        public float fRatio;
        public float fAttack;
        public float fRelease;
        public int lChannel;
    }
}
