package com.belsalin.models;

import java.util.List;

/**
 * One section of the Act: its number, its heading and its lines, in the Act's order.
 */
public class Section {
    private final String sectionnum;
    private final String heading;
    private final List<String> lines;

    public Section(String sectionnum, String heading, List<String> lines) {
        this.sectionnum = sectionnum;
        this.heading = heading;
        this.lines = lines;
    }

    public String getSectionnum() {
        return sectionnum;
    }

    public String getHeading() {
        return heading;
    }

    public List<String> getLines() {
        return lines;
    }
}
