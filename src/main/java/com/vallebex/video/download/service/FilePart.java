/*
 * Holds one byte range of a task's file, with position as the next byte to write; toString gives
 * the position[start-end] text that PartList reads back.
 */
package com.vallebex.video.download.service;

final public class FilePart
{
    final MTVideoTask task;
    Runnable thread;
    long position;
    long start;
    long end;

    final boolean isDone()
    {
        return position >= end;
    }

    public FilePart(MTVideoTask task)
    {
        super();
        this.task = task;
    }

    @Override
    public final String toString()
    {
        return position+"["+start+"-"+end+"]";
    }
}
