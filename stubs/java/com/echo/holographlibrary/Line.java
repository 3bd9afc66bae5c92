// Stand-in for HoloGraphLibrary's Line: the points, colour and style (dotted, points shown) of one line of a LineGraph.
package com.echo.holographlibrary;

import java.util.ArrayList;
import java.util.List;

public class Line {
    final List<LinePoint> points = new ArrayList<>();
    int color;
    boolean dotted;
    boolean showingPoints = true;

    public void addPoint(LinePoint point) {
        points.add(point);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDotted(boolean dotted) {
        this.dotted = dotted;
    }

    public void setShowingPoints(boolean showingPoints) {
        this.showingPoints = showingPoints;
    }
}
