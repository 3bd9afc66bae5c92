package com.calvinor.revinateandroid.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.echo.holographlibrary.Line;
import com.echo.holographlibrary.LineGraph;
import com.echo.holographlibrary.LinePoint;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.LineChartData;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.StringUtil;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;

/**
 * Snapshot card showing a header, a headline metric, the percentage of goal reached and a line
 * graph. It is built through LineBuilder, which fills everything in the constructor.
 */
public class SnapshotLineChart extends LinearLayout {

    /**
     *  Percentage of the goal below which the percentage is shown in red
     */
    private static final int GOAL_PERCENTAGE_LIMIT = 100;
    /**
     *  Set the max Y range to 110% of the max point data
     */
    private static final double MAX_Y_RANGE_OFFSET = 1.1;

    private LineGraph mLineGraph;
    // Line Header(Description)
    private TextView mChartHeader;
    // Line Metric(Total)
    private TextView mChartTotal;
    // Percentage to goal
    private TextView mPercentage;
    private Context mContext;
    private LineChartData mChartData;
    private boolean mContainsDottedLine, mIsAverageRating;

    private boolean mIsPositiveReview;

    private LayoutInflater mInflater;

    /**
     * Only fetches the inflater. A chart made with this constructor alone has no child views and
     * no data.
     */
    public SnapshotLineChart(Context context) {
        super(context);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public SnapshotLineChart(LineBuilder builder) {
        this(builder.context);
        // Inflated with attachToRoot false, so the view is added only after initComponents has
        // filled it in.
        final View view = mInflater.inflate(R.layout.snapshot_line_chat_layout, this, false);
        this.mContext = builder.context;
        this.mChartData = builder.lineChartData;
        this.mContainsDottedLine = builder.containsDottedLine;
        this.mIsAverageRating = builder.isAverageRating;
        this.mIsPositiveReview = builder.isPositiveReview;
        initComponents(view);
    }

    private void initComponents(View view) {
        // The "###" pattern drops all fraction digits, so 87.6 is shown as "88".
        DecimalFormat formatter = new DecimalFormat("###");
        mLineGraph = (LineGraph) view.findViewById(R.id.line_chart);
        mChartHeader = (TextView) view.findViewById(R.id.line_chart_header);
        mChartTotal = (TextView) view.findViewById(R.id.line_chart_metric);
        mPercentage = (TextView) view.findViewById(R.id.line_chart_percentage);
        mChartHeader.setText(mChartData.getChartName());
        double metric;
        // Below case applies rating snapshot where it add a field called ranking, and user has to show rankings details
        if (mChartData.getRanking() > -1d) {
            metric = mChartData.getRanking();
        } else {
            metric = mChartData.getTotal();
        }
        String chartMetricText;
        // Average rating is checked first, so if both flags are set the decimal format wins over
        // the percentage text.
        if (mIsAverageRating) {
            chartMetricText = StringUtil.getDecimalPointFormat().format(metric);
        } else if (mIsPositiveReview) { 
            chartMetricText = mContext.getString(R.string.overview_percentage,
                formatter.format(metric)); 
        } else {
            chartMetricText = formatter.format(metric);
        }
        
        mChartTotal.setText(chartMetricText);
        // Total as a percent of the goal. At 100 or above the text stays green; below 100 it turns
        // red. A zero goal, which also draws no dotted line, counts as 0.
        double percentage = mChartData.getGoal() != 0 ? (mChartData.getTotal() / mChartData.getGoal()) * 100 : 0;
        int percentageColor = getResources().getColor(R.color.green);
        if (percentage < GOAL_PERCENTAGE_LIMIT) {
            percentageColor = Color.RED;
        }
        mPercentage.setText(mContext.getString(R.string.overview_percentage,
                formatter.format(percentage)));
        mPercentage.setTextColor(percentageColor);
        // Header and percentage are set before this call, so they still show when the graph is
        // left empty for lack of data.
        fillLineChart();
        addView(view);
    }

    /**
     * Fill Line Graph with data
     */
    @SuppressWarnings("deprecation")
    private void fillLineChart() {
        // With no points the graph is left without lines and without a Y range.
        if (mChartData == null || mChartData.getLineData().isEmpty()) {
            LogIt.w(SnapshotLineChart.class,
                "Can't create line chart, no data");
            return;
        }
        mLineGraph.removeAllLines();
        // Make sure the array is sorted based on date before looping
        Collections.sort(mChartData.getLineData(), new DateComparator());
        // The point with the highest value sets the top of the Y axis below.
        LineChartData.LineData highestPoint = Collections.max(
            mChartData.getLineData(), new LineComparator());
        float yRange = 0;
        // Plot Dotted line only if user enabled dotted line on the chart
        if (mContainsDottedLine) {
            double dottedLineY = 0;
            if (!mIsAverageRating) {
                // Spreads the goal evenly over the points, one share per point. A result that is
                // zero, negative or NaN falls back to the whole goal.
                dottedLineY = mChartData.getGoal() / mChartData.getLineData().size();
                if (!(dottedLineY > 0)) {
                    dottedLineY = mChartData.getGoal();
                }
            } else {
                // For average ratings the goal is drawn at its own value.
                dottedLineY = mChartData.getGoal();
            }
            yRange = (float) dottedLineY;
        }
        Line line = new Line();
        int i = 0;
        for (LineChartData.LineData lineData : mChartData.getLineData()) {
            LinePoint point = new LinePoint();
            // X values start at 1. After the loop, i equals the number of points and becomes the
            // dotted line's end X.
            ++i;
            point.setX(i);
            point.setY((float) lineData.getPointData());
            point.setDescription(StringUtil.getLineChartDate(lineData
                    .getTime()));
            line.addPoint(point);
        }
        line.setColor(Color.BLACK);
        mLineGraph.addLine(line);
        /**
         *  Plots Dotted line on LineChat if we have valid data
         */
        if (mContainsDottedLine && mChartData.getGoal() != 0) {
                Line dottedline = new Line();
                LinePoint firstPoint = new LinePoint();
                firstPoint.setX(0);
                firstPoint.setY(yRange);
                LinePoint secondPoint = new LinePoint();
                secondPoint.setX(i);
                secondPoint.setY(yRange);
                dottedline.addPoint(firstPoint);
                dottedline.addPoint(secondPoint);
                dottedline.setDotted(true);
                dottedline.setShowingPoints(false);
                dottedline.setColor(getResources().getColor(R.color.dark_gray));
                mLineGraph.addLine(dottedline);
        }
        // The axis always starts at 0. Example: highest point 50 and dotted line at 60 give an
        // axis top of 60 × 1.1 = 66.
        double maxLineValue = Math.max(highestPoint.getPointData(), yRange);
        mLineGraph.setRangeY(0, (float) (maxLineValue * MAX_Y_RANGE_OFFSET));
    }

    /**
     * Comparator to compare LineData Objects based on their values.
     */
    private class LineComparator implements Comparator<LineChartData.LineData> {
        @Override
        public int compare(LineChartData.LineData point1, LineChartData.LineData point2) {
            // Orders points by value, ascending; equal values compare as 0.
            return point1.getPointData() < point2.getPointData() ? -1 : point1
                    .getPointData() > point2.getPointData() ? 1 : 0;
        }
    }

    /**
     * Class which compares two Date objects and sorts the Dates.
     * Sort based on dates (increasing order).
     */
    private class DateComparator implements Comparator<LineChartData.LineData> {
        @Override
        public int compare(LineChartData.LineData lhs, LineChartData.LineData rhs) {
            // Orders points by time, oldest first.
            return lhs.getTime().compareTo(rhs.getTime());
        }
    }

    /**
     * Class to build the Line chart by setting optional attribues
     */
    public static class LineBuilder {

        private final Context context;
        private final LineChartData lineChartData;
        /**
         * Each flag stays false unless its setter is called.
         */
        private boolean containsDottedLine;
        private boolean isAverageRating;
        private boolean isPositiveReview;

        public LineBuilder(Context context, LineChartData lineChartData) {
            this.context = context;
            this.lineChartData = lineChartData;
        }

        /**
         * Sets contains dotted line true or false
         * 
         * @param containsDottedLine
         * @return
         */
        public LineBuilder containsDottedLine(boolean containsDottedLine) {
            this.containsDottedLine = containsDottedLine;
            return this;
        }

        /**
         * Sets rating value to be average or not
         * 
         * @param isAverageRating
         * @return
         */
        public LineBuilder isAverageRating(boolean isAverageRating) {
            this.isAverageRating = isAverageRating;
            return this;
        }

        /**
         * Set Reviews snapshot as Positive reviews
         * 
         * @param isPositiveReview
         * @return
         */
        public LineBuilder isPositiveReview(boolean isPositiveReview) {
            this.isPositiveReview = isPositiveReview;
            return this;
        }
        
        /**
         * Returns the Line Chart with optional attributes
         * 
         * @return
         */
        public SnapshotLineChart build() {
            // Inflates the layout and reads the data right away, so the data must be complete
            // before build is called.
            return new SnapshotLineChart(this);
        }
    }
}
