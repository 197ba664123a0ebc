/*
 * Holds one refresh interval value, which a new instance starts at 60 until setInterval changes
 * it.
 */
package com.brilazo.cloundcoin.entiy;

public class RefreshInterval
{

    private int interval;

    public RefreshInterval()
    {
        setInterval(60);
    }

    public int getInterval()
    {
        return interval;
    }

    public void setInterval(int interval)
    {
        this.interval = interval;
    }
}
