// Stand-in for HoloGraphLibrary's PieSlice: one slice (colour, value) of a PieGraph.
package com.echo.holographlibrary;

public class PieSlice {
    int color;
    float value;

    public void setColor(int color) {
        this.color = color;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
