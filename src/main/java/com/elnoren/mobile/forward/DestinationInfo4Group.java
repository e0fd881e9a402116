package com.elnoren.mobile.forward;

import java.util.List;

/**
 * Where forwarded content goes when it is sent to groups: the groups with the new topic's uuid in
 * each, and the source type of what is forwarded.
 */
public class DestinationInfo4Group {

    private int type;
    private int source_type;
    private List<SourceCircle> source_circles;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSource_type() {
        return source_type;
    }

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public List<SourceCircle> getSource_circles() {
        return source_circles;
    }

    public void setSource_circles(List<SourceCircle> source_circles) {
        this.source_circles = source_circles;
    }
}
