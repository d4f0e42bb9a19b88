package com.vallebex.video.download.service;

/*
 * speed counter
 */
public final class SpeedCounter
{
    /**
     * Ring of 15 samples, each covering more than 300 ms of bytes; index points at the newest.
     */
    private SpeedSample samples[];
    private int index;
    private int sampleCount;
    long lastTime;

    SpeedCounter()
    {
        samples = new SpeedSample[15];
        index = 0;
        sampleCount = 0;
        for (int i = 0; i < samples.length; i++) {
            samples[i] = new SpeedSample(this);
        }
    }

    /**
     * True after more than 30 new samples, i.e. more than two turns of the ring. Each sample
     * starts over 300 ms after the previous one, so that is more than 9.3 s of data.
     */
    final boolean hasEnoughSamples()
    {
        return sampleCount > samples.length * 2;
    }

    // returns true when a new sample was started
    final synchronized boolean addBytes(long downSize)
    {
        // Negative counts are treated as zero.
        if (downSize < 0) downSize = 0;
        boolean sampleAdded = false;
        SpeedSample sample = samples[index];
        long time = System.currentTimeMillis();
        // A time of 0 marks the slot as unused, so the first call only starts the clock.
        if (sample.time == 0) { // first sample
            sample.time = time;
            sample.bytes = 0;
        } else if (time - sample.time > 300) { // every new sample except the first sample
            sampleAdded = true;
            index++;
            if (index >= samples.length) index = 0;
            sample = samples[index];
            sample.time = time;
            // A new sample starts with this call's bytes. sampleCount keeps growing after the ring
            // wraps.
            sample.bytes = downSize;
            sampleCount++;
        } else { // otherwise add to last sample
            sample.bytes += downSize;
        }
        lastTime = time;
        return sampleAdded;
    }

    /**
     * Sums samples from the newest backwards while they started within 2000 ms of the last
     * addBytes call, then divides by the age of the oldest one included. Example: samples 1200,
     * 800 and 300 ms old that hold 60000 bytes give 60000 * 1000 / 1200 = 50000 bytes per second.
     */
    final double getSpeed()
    {
        int _index = index;
        long totalBytes = 0;
        long time = 0;
        for(int i=0; i < samples.length; ++i) {
            int j = _index-i;
            if (j<0) j += samples.length;
            SpeedSample sample = samples[j];
            // The first sample older than 2000 ms ends the walk and adds a single byte instead of
            // its count. When it is the one before the newest, the newest counts over 2000 ms.
            if (lastTime - sample.time > 2000) { // more than 2000ms
                totalBytes += 1; // 1 byte
                if (time == 0) time = 2000;
                break;
            }
            time = lastTime - sample.time;
            totalBytes += sample.bytes;
        }
        return totalBytes * 1000.0 / time;
    }
}
