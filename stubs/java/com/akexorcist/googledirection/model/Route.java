// Stand-in for the googledirection library's Route: one way between the two points, with its summary.
package com.akexorcist.googledirection.model;

import java.util.List;

public final class Route {
    private final String summary;
    private final List<Leg> legList;

    public Route(String summary, List<Leg> legList) {
        this.summary = summary;
        this.legList = legList;
    }

    public String getSummary() {
        return summary;
    }

    public List<Leg> getLegList() {
        return legList;
    }
}
