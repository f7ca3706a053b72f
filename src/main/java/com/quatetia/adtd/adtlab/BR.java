package com.quatetia.adtd.adtlab;

/**
 * This class contains all compilation IDs for variable names.
 */
public class BR {
  /**
   * Ids start at 0 with _all; InnerBrLookup maps each id back to this name.
   */
  public static final int _all = 0;

  public static final int actionHandler = 1;

  public static final int handler = 2;

  public static final int price = 3;

  public static final int statisticViewModel = 4;

  public static final int viewModel = 5;
}
