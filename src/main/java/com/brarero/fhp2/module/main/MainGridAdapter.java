/*
 * Adapter for the main grid. Each cell shows an icon from images and a title from titles at the
 * same position. The list constructor copies each map's "text" and "image" values into two new
 * arrays, then hands them to the array constructor.
 */
package com.brarero.fhp2.module.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarero.fhp2.R;

import java.util.List;
import java.util.Map;

/**
 * Grid cells of icon and title, from a list of maps ("image", "text") or from parallel arrays.
 */
public class MainGridAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final String[] titles;
    private final int[] images;

    public MainGridAdapter(Context context, List<Map<String, Object>> list) {
        // Arrays sized to the list are made first and then filled by the loop below, because
        // this() must be the first statement.
        this(context, new String[list.size()], new int[list.size()], null);
        for (int i = 0; i < list.size(); i++) {
            // String.valueOf makes a missing "text" entry show as the word "null" instead of
            // throwing.
            titles[i] = String.valueOf(list.get(i).get("text"));
            // A missing "image" entry unboxes null and throws NullPointerException. A value that
            // is not an Integer throws ClassCastException.
            images[i] = (Integer) list.get(i).get("image");
        }
    }

    public MainGridAdapter(Context context, String[] titles, int[] images, Class[] classes) {
        this.inflater = LayoutInflater.from(context);
        this.titles = titles;
        // The arrays are stored as given without copying, and images must be at least as long as
        // titles.
        this.images = images;
    }

    @Override
    public int getCount() {
        // The count comes from titles alone, so getView reads images at every index below
        // titles.length.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflates only when no recycled view is offered. A reused view just gets its icon and
            // text replaced.
            view = inflater.inflate(R.layout.layout_item, parent, false);
        }
        ((ImageView) view.findViewById(R.id.ic_iv)).setImageResource(images[position]);
        ((TextView) view.findViewById(R.id.title_tv)).setText(titles[position]);
        return view;
    }
}
