/*
 * Supplies the home screen's entries and turns clicks into activity launches. The constructor
 * registers itself with the view, treats the view as its Context and builds a fixed three-entry
 * list: version, power view and upgrade. setData hands that list to the view's list adapter, and
 * onClick(position) starts the activity of the entry at that position.
 */
package com.brarero.fhp2.module.main;

import android.content.Context;

import com.brarero.fhp2.R;
import com.brarero.fhp2.module.device.DeviceVersionActivity;
import com.brarero.fhp2.module.power.PowerLookActivity;
import com.brarero.fhp2.module.upgrade.DownloadActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainPersenter implements MainContract.Persenter {

    private MainContract.View view;
    private Context mContext;
    private List<Map<String,Object>> list;
    private List<TitleDTO> titleDTOS = new ArrayList<>();

    public MainPersenter(MainContract.View view) {
        this.view = view;
        view.setPersenter(this);
        // The view must also be a Context, as MainActivity is; any other view makes this cast
        // throw ClassCastException.
        mContext = (Context) view;
        list = new ArrayList<>();
        initList();
    }

    private void initList(){
        titleDTOS.add(new TitleDTO(R.mipmap.icon_version, R.string.title_version,
            DeviceVersionActivity.class));
        titleDTOS.add(new TitleDTO(R.mipmap.icon_look, R.string.power_look,
            PowerLookActivity.class));
        titleDTOS.add(new TitleDTO(R.mipmap.icon_update, R.string.title_upgrade,
            DownloadActivity.class));
    }

    @Override
    public void setData() {
        view.setListAdapter(titleDTOS);
    }

    @Override
    public void onClick(int position) {
        // Grid and list clicks both index this same list, so position must be 0 to 2 or get
        // throws.
        view.startActivity(titleDTOS.get(position).activity);
    }

    @Override
    public void start() {
    }

    @Override
    public void detach() {

    }
}
