/*
 * Renders growth records as a custom View. getView wraps the titles, x values and per-series y
 * arrays in a ChartView, which keeps only the indexes whose x is non-zero. onDraw draws the legend
 * row first. It then scans the kept points for the x range and the largest y, and derives the plot
 * rectangle from the text size and the view size. Next come the axes, their labels, and one
 * polyline with dots for each series. toX and toY map data into that rectangle, and format prints
 * whole values without decimals.
 */
package com.cyrelor.smartkids.app.activity.baby;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.cyrelor.smartkids.app.achartengine.IDemoChart;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 详细描述: 宝宝成长记录折线图
 * Draws one coloured line per series against a shared y axis from 0 to the largest value, with a
 * legend of the line titles on top. Points with x = 0 are not drawn.
 */
public class BabyRecordChart implements IDemoChart {

	/**
	 * Colours repeat cyclically by series index, so the sixth series (index 5) gets the first
	 * colour again.
	 */
	private static final int[] COLORS = { Color.rgb(0x33, 0x99, 0xff), Color.rgb(0x33, 0xbb, 0x55),
			Color.rgb(0xff, 0x66, 0x33), Color.MAGENTA, Color.DKGRAY };

	@Override
	public View getView(Context context, String[] lineTitle, double[] noteX, List<double[]> noteY) {
		return new ChartView(context, lineTitle, noteX, noteY);
	}

	@SuppressLint("ViewConstructor")
	private static class ChartView extends View {
		private final String[] titles;
		private final double[] xs;
		private final List<double[]> ys;
		/** Indexes of the points that are drawn (x != 0). */
		private final List<Integer> points = new ArrayList<Integer>();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final float density;

		ChartView(Context context, String[] titles, double[] xs, List<double[]> ys) {
			super(context);
			// Null inputs become empty containers, so onDraw never needs to null-check these three
			// fields.
			this.titles = titles == null ? new String[0] : titles;
			this.xs = xs == null ? new double[0] : xs;
			this.ys = ys == null ? new ArrayList<double[]>() : ys;
			for (int i = 0; i < this.xs.length; i++) {
				if (this.xs[i] != 0) {
					points.add(i);
				}
			}
			// All sizes below are in dp times density; with density 2 the text is 22 px high.
			density = context.getResources().getDisplayMetrics().density;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			float textSize = 11 * density;
			paint.setTextSize(textSize);
			paint.setStrokeWidth(density);

			// Legend: a colour square and the title of each series, in one row.
			float legendX = 4 * density;
			float legendY = textSize + 2 * density;
			for (int s = 0; s < ys.size(); s++) {
				String title = s < titles.length && titles[s] != null ? titles[s] : "";
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(COLORS[s % COLORS.length]);
				canvas.drawRect(legendX, legendY - textSize * 0.8f, legendX + textSize * 0.8f, legendY, paint);
				paint.setColor(Color.BLACK);
				canvas.drawText(title, legendX + textSize, legendY, paint);
				// Moves past the square, a gap and the title. With textSize 22 and a 40 px title,
				// the next entry starts 84 px further right.
				legendX += textSize * 2 + paint.measureText(title);
			}

			double maxY = 0;
			double minX = Double.MAX_VALUE;
			double maxX = -Double.MAX_VALUE;
			for (int i : points) {
				minX = Math.min(minX, xs[i]);
				maxX = Math.max(maxX, xs[i]);
				for (double[] series : ys) {
					if (series != null && i < series.length) {
						maxY = Math.max(maxY, series[i]);
					}
				}
			}
			// With no positive value the y range becomes 0 to 1, which keeps toY from dividing by
			// zero.
			if (maxY <= 0) {
				maxY = 1;
			}

			String maxLabel = format(maxY);
			// The left margin is the width of the maxY label plus padding, so the y labels fit
			// left of the axis.
			float left = paint.measureText(maxLabel) + 8 * density;
			float top = legendY + textSize;
			float right = getWidth() - 8 * density;
			float bottom = getHeight() - textSize - 6 * density;
			// When the view is too small for a plot area, only the legend is drawn.
			if (right <= left || bottom <= top) {
				return;
			}

			// Axes with labels 0, half and max on y and each point's x below.
			paint.setColor(Color.GRAY);
			canvas.drawLine(left, top, left, bottom, paint);
			canvas.drawLine(left, bottom, right, bottom, paint);
			paint.setTextAlign(Paint.Align.RIGHT);
			for (int k = 0; k <= 2; k++) {
				// Gives 0, maxY / 2 and maxY; with maxY 7 the labels read 0, 3.5 and 7.
				double value = maxY * k / 2;
				float y = toY(value, maxY, top, bottom);
				canvas.drawText(format(value), left - 3 * density, y + textSize / 3, paint);
			}
			paint.setTextAlign(Paint.Align.CENTER);
			for (int i : points) {
				canvas.drawText(format(xs[i]), toX(xs[i], minX, maxX, left, right), bottom + textSize + 2 * density, paint);
			}
			paint.setTextAlign(Paint.Align.LEFT);

			// One polyline with point dots per series.
			for (int s = 0; s < ys.size(); s++) {
				double[] series = ys.get(s);
				if (series == null) {
					continue;
				}
				paint.setColor(COLORS[s % COLORS.length]);
				Path path = new Path();
				boolean first = true;
				for (int i : points) {
					// The kept indexes are ascending, so once one passes the end of the series,
					// every later one does too.
					if (i >= series.length) {
						break;
					}
					float x = toX(xs[i], minX, maxX, left, right);
					float y = toY(series[i], maxY, top, bottom);
					if (first) {
						path.moveTo(x, y);
						first = false;
					} else {
						path.lineTo(x, y);
					}
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(x, y, 2.5f * density, paint);
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2 * density);
				canvas.drawPath(path, paint);
				paint.setStrokeWidth(density);
			}
			paint.setStyle(Paint.Style.FILL);
		}

		/** A single point, or all points at one x, sits in the middle. */
		private static float toX(double x, double minX, double maxX, float left, float right) {
			// A twentieth of the width stays free at each end, so the outer points and their
			// labels clear the plot edges.
			float pad = (right - left) / 20;
			if (maxX <= minX) {
				return (left + right) / 2;
			}
			// Example: left 40, right 240, pad 10, x from 1 to 5. Then x = 3 maps to 40 + 10 + 0.5
			// × 180 = 140.
			return (float) (left + pad + (x - minX) / (maxX - minX) * (right - left - 2 * pad));
		}

		private static float toY(double y, double maxY, float top, float bottom) {
			// Negative values are clamped onto the x axis. With bottom 300, top 100 and maxY 10, a
			// y of 5 maps to 200.
			return (float) (bottom - Math.max(0, y) / maxY * (bottom - top));
		}

		private static String format(double value) {
			// Whole values print as integers (12.0 as "12"), others with one decimal (12.34 as
			// "12.3"). The US locale makes the separator always a dot.
			return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
		}
	}
}
