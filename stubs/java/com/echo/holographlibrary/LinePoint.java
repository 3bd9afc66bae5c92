// Stand-in for HoloGraphLibrary's LinePoint: a point (x, y) of a Line, with an optional x-axis label.
package com.echo.holographlibrary;

public class LinePoint {
    float x;
    float y;
    String description;

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
