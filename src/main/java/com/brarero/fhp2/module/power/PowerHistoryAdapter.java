/*
 * Binds each PowerHistoryBean to an item_power_history row showing index, wavelength, power,
 * reference, unit label and frequency. It reads the caller's list on every call, so additions or
 * clears followed by notifyDataSetChanged show up directly.
 */
package com.brarero.fhp2.module.power;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarero.fhp2.R;

import java.util.List;

public class PowerHistoryAdapter extends BaseAdapter {

    /**
     * The caller's own list, stored by reference, not copied.
     */
    private List<PowerHistoryBean> dataList;
    private Context context;

    public PowerHistoryAdapter(Context context, List<PowerHistoryBean> list){
        super();
        this.dataList = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        // Reuses a recycled row when given one; a fresh row is inflated without a parent.
        if(v == null){
            v = LayoutInflater.from(context).inflate(R.layout.item_power_history, null);
        }
        ((TextView)v.findViewById(R.id.tv_index)).setText(""+dataList.get(i).getIndex());
        ((TextView)v.findViewById(R.id.tv_wavelength)).setText(dataList.get(i).getWavelength());
        ((TextView)v.findViewById(R.id.tv_power)).setText(dataList.get(i).getPower());
        ((TextView)v.findViewById(R.id.tv_reference)).setText(dataList.get(i).getReference());
        TextView tvUnit = v.findViewById(R.id.tv_unit);
        // Unit codes map to the same labels the export uses: 0 "mw", 1 "db", 2 "dbm", -1 empty.
        if(dataList.get(i).getUnit() == 0){
            tvUnit.setText("mw");
        }else if(dataList.get(i).getUnit() == 1){
            tvUnit.setText("db");
        }else if(dataList.get(i).getUnit() == 2){
            tvUnit.setText("dbm");
        }else if(dataList.get(i).getUnit() == -1){
            tvUnit.setText("");
        }
        ((TextView)v.findViewById(R.id.tv_frequency)).setText(dataList.get(i).getFrequency());
        return v;
    }
}
