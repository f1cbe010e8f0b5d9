/*
 * Binds a list of firmware entries to rows that show a checkbox, a name, release notes and one
 * action button. Each entry's check flag decides both the button label and which ClickCallBack
 * method a tap calls: a checked entry offers upgrade, an unchecked one offers download, and either
 * is reported by its position in the list.
 */
package com.brarero.fhp2.module.upgrade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brarero.fhp2.R;
import com.brarero.fhp2.model.FirmwareInfo;

import java.util.List;

public class UpgradeDownloadAdapter extends BaseAdapter {

    private List<FirmwareInfo> dataList;
    private Context context;
    private ClickCallBack callBack;

    public UpgradeDownloadAdapter(Context context, List<FirmwareInfo> devices, UpgradeDownloadAdapter.ClickCallBack callBack) {
        this.callBack = callBack;
        this.context = context;
        this.dataList = devices;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Row actions reported back to the owner by list position.
     */
    public interface ClickCallBack {
        void downloadFile(int position);
        void upgrade(int position);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every value and the click listener below are set again on each
        // bind, even when convertView is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_firmware_download, null);
        }
        CheckBox checkBox = convertView.findViewById(R.id.cb_checkbook);

        checkBox.setChecked(dataList.get(position).isCheck());
        TextView tv_name = convertView.findViewById(R.id.tv_name);
        tv_name.setText(dataList.get(position).getName());

        TextView tv_log = convertView.findViewById(R.id.tv_log);
        // Notes may hold a backslash followed by the letter n as two plain characters; each such
        // pair becomes a real line break, so a note of "v2", that pair, and "fix" shows on two
        // lines.
        tv_log.setText(dataList.get(position).getLog().replace("\\n", "\n"));

        Button btn_download = convertView.findViewById(R.id.btn_download);
        if (dataList.get(position).isCheck()) {
            btn_download.setText(context.getResources().getString(R.string.upgrade));
        } else {
            btn_download.setText(context.getResources().getString(R.string.title_download));
        }
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check flag is read again at tap time, so the action follows the entry's
                // state at that moment, not at bind time.
                if(dataList.get(position).isCheck()){
                    callBack.upgrade(position);
                }else {
                    callBack.downloadFile(position);
                }
            }
        });
        return convertView;
    }
}
