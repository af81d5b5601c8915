/*
 * Seek map for data laid out in equal-sized blocks that turns a time into byte positions by block
 * arithmetic. It always reports itself seekable.
 */
package media.extractor;

import g9.p0_2;

import media.extractor.c_2;

import y7.b0_2;
import y7.c0_2;

final class BitrateSeekMap implements b0_2 {

    private final c_2 config;
    private final int bytesPerBlock;
    private final long firstBlockPosition;
    private final long blockCount;
    private final long durationUs;

    /**
     * The argument named durationUs is stored as the position of the first block. blockCount is
     * the length after that position divided by config.e. The reported duration is the time of
     * block number blockCount.
     */
    public BitrateSeekMap(c_2 config, int bitrate, long durationUs, long inputLength) {
        this.config = config;
        this.bytesPerBlock = bitrate;
        firstBlockPosition = durationUs;
        blockCount = (inputLength - durationUs) / config.e;
        this.durationUs = getTimeUsForBlock(blockCount);
    }

    private long getTimeUsForBlock(long block) {
        return p0_2.E0(block * bytesPerBlock, 1000000L, config.c);
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }

    /**
     * The block is config.c * timeUs / (1000000 * bytesPerBlock), passed to p0_2.q with bounds 0
     * and blockCount - 1. For example, config.c 8000, bytesPerBlock 2 and timeUs 1000 give block
     * 4. If that block's time is not before timeUs, or it is the last block, one point is
     * returned; otherwise the next block's point is added.
     */
    @Override
    public a_2 getSeekPoints(long timeUs) {
        long block = (config.c * timeUs) / (1000000L * bytesPerBlock);
        block = p0_2.q(block, 0L, blockCount - 1L);

        long seekPosition = firstBlockPosition + block * config.e;
        long seekTimeUs = getTimeUsForBlock(block);
        c0_2 seekPoint = new c0_2(seekTimeUs, seekPosition);
        if (seekTimeUs >= timeUs || block == blockCount - 1) {
            return new a_2(seekPoint);
        } else {
            long secondBlock = block + 1;
            long secondSeekPosition = firstBlockPosition + secondBlock * config.e;
            long secondSeekTimeUs = getTimeUsForBlock(secondBlock);
            c0_2 secondSeekPoint = new c0_2(secondSeekTimeUs, secondSeekPosition);
            return new a_2(seekPoint, secondSeekPoint);
        }

    }

    @Override
    public boolean isSeekable() {
        return true;
    }
}
