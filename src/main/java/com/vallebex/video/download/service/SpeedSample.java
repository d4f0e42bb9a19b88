/*
 * One slot of SpeedCounter's ring: bytes counted since time, with time 0 marking a slot not yet
 * used.
 */
package com.vallebex.video.download.service;

final class SpeedSample
{
    final SpeedCounter counter;
    long bytes;
    long time;

    SpeedSample(SpeedCounter counter)
    {
        super();
        this.counter = counter;
        bytes = 0;
        time = 0;
    }

    @Override
    public final String toString()
    {
        return "downSize=" + bytes + " time" + time;
    }
}
