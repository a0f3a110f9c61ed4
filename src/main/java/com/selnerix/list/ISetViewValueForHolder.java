/*
 * Callback that fills a row view from the item at a position.
 */
package com.selnerix.list;

import android.view.View;

public interface ISetViewValueForHolder<T> {
    
    void setViewValueForHolder(int position, View myView, T holder);
}
