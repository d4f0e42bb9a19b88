/*
 * Keeps a task's FileParts and converts them to and from text. parseParts adds one part per
 * "]"-ended entry, taking position up to "[", start up to "-" and end from the rest, so
 * "500[0-1000]" gives position 500, start 0, end 1000; toString joins each of task.segments in
 * that form with no separator.
 */
package com.vallebex.video.download.service;

import com.vallebex.video.support.TextScanner;
import com.vallebex.video.support.Utils;

import java.util.ArrayList;

final class PartList extends ArrayList<FilePart>
{
    final MTVideoTask task;

    PartList(MTVideoTask _task)
    {
        super();
        task = _task;
    }

    // parses parts written as position[start-end]
    final void parseParts(String data)
    {
        TextScanner reader = new TextScanner(data);
        while (reader.find("]")) {
            FilePart part = new FilePart(task);
            part.position = Utils.parseLongOr(reader.readUntil("["));
            part.start = Utils.parseLongOr(reader.readUntil("-"));
            part.end = Utils.parseLongOr(reader.readUntil(null));
            add(part);
        }
    }

    @Override
    public final String toString()
    {
        String str = "";
        for(final FilePart part : task.segments)
            str += part.toString();
        return str;
    }
}
