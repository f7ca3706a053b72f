/*
 * Same two callbacks and parameters as RecyclerView.OnScrollListener, declared as an interface.
 */
package com.quatetia.adtd.adtlab.appCore.interfaces;

import androidx.recyclerview.widget.RecyclerView;

public interface OnScrollRVListener {
    void onScrolled(RecyclerView recyclerView, int dx, int dy);

    void onScrollStateChanged(RecyclerView recyclerView, int newState);
}
