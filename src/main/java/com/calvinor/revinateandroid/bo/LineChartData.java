/*
 * Holds the data for one line chart, built in code rather than read from JSON: a name, a total, a
 * goal, a ranking and an ordered list of time and value points.
 */
package com.calvinor.revinateandroid.bo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LineChartData {

    private String mChartName;
    private double mTotal;
    private List<LineData> mLineData;
    private double mGoal;
    private double mRanking;


    /**
     * The ranking starts at -1 so callers can tell that no ranking has been set, because real
     * rankings are set through setRanking. The list starts empty, so getLineData() is never null
     * unless setLineData(null) is called.
     */
    public LineChartData() {
        mRanking=-1;
        mLineData = new ArrayList<>();
    }

    public String getChartName() {
        return mChartName;
    }

    public void setChartName(String name) {
        mChartName = name;
    }

    public double getTotal() {
        return mTotal;
    }

    public void setTotal(double total) {
        this.mTotal = total;
    }

    public List<LineData> getLineData() {
        return mLineData;
    }

    public void setLineData(List<LineData> data) {
        this.mLineData = data;
    }

    public double getGoal() {
        return mGoal;
    }

    public void setGoal(double goal) {
        this.mGoal = goal;
    }

    public double getRanking() {
        return mRanking;
    }

    public void setRanking(double ranking) {
        this.mRanking = ranking;
    }

    /**
     * One chart point: a timestamp and the value plotted at that time, for example 4.5 on a given
     * day.
     */
    public static class LineData {
        private Date mTime;
        private double mPointData;

        public Date getTime() {
            return mTime;
        }

        public void setTime(Date time) {
            this.mTime = time;
        }

        public double getPointData() {
            return mPointData;
        }

        public void setPointData(double data) {
            this.mPointData = data;
        }
    }

}
