/*
 * Adapts a list to an Android list view: each row reuses the recycled view when one is passed in,
 * or inflates the given layout, and then the callback fills it from the item at that position.
 */
package com.selnerix.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class GenericAdapter<T> extends ArrayAdapter<T> {
    
    private final Context context;
    private final int layoutId;
    private final List<T> listOfHolders;
    private final ISetViewValueForHolder<T> iSetViewValueForHolder;

    public GenericAdapter(Context context, int layoutId, List<T> listOfHolders, ISetViewValueForHolder<T> iSetViewValueForHolder) {

        super(context, layoutId, listOfHolders);
        
        this.context = context;
        this.layoutId = layoutId;
        this.listOfHolders = listOfHolders;
        this.iSetViewValueForHolder = iSetViewValueForHolder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View myView = convertView;
        
        if (myView == null) {
            
            LayoutInflater inflater = LayoutInflater.from(context);
            myView = inflater.inflate(layoutId, null);
        }

        // A recycled view still holds values from an earlier row, so the callback must set every
        // view it uses on each call.
        iSetViewValueForHolder.setViewValueForHolder(position, myView, listOfHolders.get(position));
     
        return myView;
    }

}
