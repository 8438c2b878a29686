/*
 * Contract for building a chart View from line titles, X values and per-line Y arrays.
 */
package com.cyrelor.smartkids.app.achartengine;

import android.content.Context;
import android.view.View;

import java.util.List;

public interface IDemoChart {
  public View getView(Context context, String[] lineTitle, double[] noteX, List<double[]> noteY);
}
