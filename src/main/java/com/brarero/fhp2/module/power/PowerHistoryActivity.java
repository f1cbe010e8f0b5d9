/*
 * Shows the power-history records stored on the meter, fetching them one at a time, and can clear
 * them on the device or export them to an .xls file. The record count comes from the launching
 * intent. After a one-second delay, doData asks the device for record nowIndex. Reply chunks are
 * appended to tempData until four non-empty-ended lines are present. getData then parses them into
 * a PowerHistoryBean, appends it to dataList (the list the adapter displays), clears tempData and
 * advances nowIndex. runnable calls doData again 50 ms later, until nowIndex passes historyNumber.
 * Clearing and onDestroy cancel the pending runnable.
 */
package com.brarero.fhp2.module.power;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.brarero.fhp2.BaseActivity;
import com.brarero.fhp2.R;
import com.brarero.fhp2.util.ExcelUtils;
import com.dalrevex.sdk.operation.GetPowerInfoOperation;
import com.dalrevex.sdk.operation.SetPowerParameterOperation;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PowerHistoryActivity extends BaseActivity {

    /**
     * Header row for the exported sheet; its five entries line up, in order, with the five cells
     * getRecordData builds for each record (frequency is not exported).
     */
    private static String[] title = { "NO.", "Wavelength", "Power", "Reference", "Unit"};
    private ListView lv_list;
    private List<PowerHistoryBean> dataList;
    private PowerHistoryAdapter adapter;
    private GetPowerInfoOperation getPowerInfoOperation;
    private SetPowerParameterOperation setPowerParameterOperation;

    /**
     * Number of records to fetch and the upper bound checked in doData; zeroed in onDestroy so a
     * late doData call requests nothing.
     */
    private int historyNumber = 0;
    /**
     * Accumulates reply chunks for the record being fetched; emptied in getData once a record is
     * parsed.
     */
    private String tempData = "";
    /**
     * 1-based number of the next record to request, also stored as the record's index in the list.
     */
    private int nowIndex = 1;
    /**
     * Single instance so removeCallbacks(runnable) in the clear handler and onDestroy can cancel
     * what it posted.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_history);
        initView();
        initData();
    }

    private void initView() {
        lv_list = findViewById(R.id.lv_list);
        dataList = new ArrayList<>();
        // The "index" extra carries the record count, not a position; 0 when absent, which skips
        // fetching.
        historyNumber = getIntent().getIntExtra("index", 0);
        // The adapter keeps this same list, so adding or clearing here followed by
        // notifyDataSetChanged refreshes the screen.
        adapter = new PowerHistoryAdapter(getApplicationContext(), dataList);
        lv_list.setAdapter(adapter);

        getPowerInfoOperation = GetPowerInfoOperation.getInstance();
        setPowerParameterOperation = new SetPowerParameterOperation();

        findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels a pending next-record request before the clear command is sent.
                handler.removeCallbacks(runnable);
                showAlertDialog(getString(R.string.onu_setting_wait));
                setPowerParameterOperation.clearHistory(new SetPowerParameterOperation.SetClearHistoryListener() {
                    @Override
                    public void onResult(String result) {
                        LogcatUtil.e(result);
                        // Any reply text containing "error" counts as failure and leaves the list
                        // as it is; otherwise the local list is emptied to match the device.
                        if(result.contains("error")){
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                        }else {
                            dataList.clear();
                            adapter.notifyDataSetChanged();
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_success));
                        }
                        dissAlertDialog();
                    }

                    @Override
                    public void bluetoothDisconnect() {
                        dissAlertDialog();
                        ToastUtil.getInstance().toastShowL(getString(R.string.bluetooth_not_connect));
                    }

                    @Override
                    public void onFail() {
                        dissAlertDialog();
                        ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                    }
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.system_information, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Nothing to export. Returning here also skips the progress dialog, which exportExcel
            // dismisses.
            if(dataList.size() == 0){
                ToastUtil.getInstance().toastShowL(getString(R.string.power_no_history));
                return true;
            }
            // This dialog is dismissed inside exportExcel on every outcome, including missing
            // storage.
            showProgressDialog(getString(R.string.otdr_saving));
            exportExcel();
        }

        return super.onOptionsItemSelected(item);
    }

    private void initData() {
        // Only a positive count starts fetching; the first request waits one second.
        if(historyNumber>0){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doData();
                }
            }, 1000);
        }else {
            ToastUtil.getInstance().toastShowL(getString(R.string.power_no_history));
        }
    }

    private void doData() {
        // Records 1..historyNumber are requested, for example with a count of 3 records 1, 2 and 3
        // are fetched, then nowIndex is 4 and the chain stops.
        if(historyNumber >= nowIndex){
            getPowerInfoOperation.getHistory(nowIndex, new GetPowerInfoOperation.GetPowerWaveLengthListener() {
                @Override
                public void getWaveLength(String waveLength) {
                    // A record can arrive in several chunks, so they are joined before splitting.
                    // String.split drops trailing empty strings, so "a\nb\nc\n" gives only three
                    // parts and waits for more.
                    tempData += waveLength;
                    String[] split = tempData.split("\n");
                    if(split.length >= 4){
                        // Parses the complete record, then schedules the next request 50 ms later
                        // through the shared runnable.
                        getData();
                        handler.postDelayed(runnable, 50);
                    }
                }

                @Override
                public void bluetoothDisconnect() {

                }

                @Override
                public void onFail() {

                }
            });
        }
    }

    /**
     * Fields by position: 0 wavelength, 1 power, 2 reference, 3 unit code, 4 frequency. split
     * always yields at least one element, so split[0] is safe.
     */
    private void getData(){
        String[] split = tempData.split("\n");
        PowerHistoryBean historyBean = new PowerHistoryBean();
        historyBean.setIndex(nowIndex);
        historyBean.setWavelength(split[0]);
        if(split.length>1)
            historyBean.setPower(split[1]);
        if(split.length>2){
            try{
                // A reference that parses to a number strictly between -100 and 100 is kept whole.
                // Anything else, out of range or unparsable, loses its first four characters when
                // longer than four, e.g. "1234-3.5" fails to parse and becomes "-3.5".
                if(Float.valueOf(split[2])<100 && Float.valueOf(split[2])>-100){
                    historyBean.setReference(split[2]);
                }else {
                    if(split[2].length()>4)
                        historyBean.setReference(split[2].substring(4));
                    else historyBean.setReference(split[2]);
                }
            }catch (Exception e){
                e.printStackTrace();
                if(split[2].length()>4)
                    historyBean.setReference(split[2].substring(4));
                else historyBean.setReference(split[2]);
            }
        }
        // With three or fewer fields the unit stays at the bean's default 0 and is shown as "mw".
        if(split.length>3)
            try{
                // A non-integer unit falls back to its last character: "x2" gives 2, while an
                // empty field or a non-digit last character gives -1 (no unit label).
                historyBean.setUnit(Integer.valueOf(split[3]));

            }catch (Exception e){
                if(split[3].length() == 0){
                    historyBean.setUnit(-1);
                }else {
                    try{
                        historyBean.setUnit(Integer.valueOf(split[3].substring(split[3].length()-1, split[3].length())));
                    }catch (Exception e2){
                        e2.printStackTrace();
                        historyBean.setUnit(-1);
                    }
                }
            }
        // Optional fifth field; it is shown in the list but not exported.
        if(split.length>4)
            historyBean.setFrequency(split[4]);
        dataList.add(historyBean);
        adapter.notifyDataSetChanged();

        // Resetting only after the bean is added makes the next reply start a fresh record.
        tempData = "";
        nowIndex++;
    }

    /**
     * Kept as one shared instance so the same object can be posted and removed.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            doData();
        }
    };

    public void exportExcel(){
        // Path is <external storage>/OPM/excel/yyyy-MM-dd HH-mm-ss.xls, so two exports within the
        // same second share a name.
        // Without mounted storage nothing is saved; as after a failed save, the dialog just closes.
        String sdPath = getSDPath();
        if (sdPath == null) {
            dissProgressDialog();
            return;
        }
        // Exports go to <external storage>/OPM/excel; makeDir creates any missing folders on that
        // path first.
        File file = new File(sdPath + "/OPM/"+"excel");
        makeDir(file);

        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        String myDate = format.format(date);
        final String fileName = file.getAbsolutePath() + "/" + myDate + ".xls";
        // Called before writeObjListToExcel with the same fileName, sheet name "history" and the
        // title headers.
        ExcelUtils.initExcel(fileName, "history", title);
        ExcelUtils.writeObjListToExcel(getRecordData(), fileName, this, new ExcelUtils.SaveCallBack() {
            @Override
            public void onResult(boolean isSuccess) {
                // Closes the progress dialog whatever the result; only success shows the saved
                // path.
                dissProgressDialog();
                if(isSuccess)
                    ToastUtil.getInstance().toastShowL(getString(R.string.file_save)+fileName);
            }
        });
    }

    /**
     * Builds one row of strings per bean, e.g. index 3, unit 2 gives ["3", wavelength, power,
     * reference, "dbm"]. Unit codes 0, 1, 2 and -1 map to "mw", "db", "dbm" and ""; any other code
     * adds no unit cell, leaving that row with four.
     */
    private ArrayList<ArrayList<String>> getRecordData(){
        ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
        for(int i=0; i<dataList.size(); i++){
            PowerHistoryBean bean = dataList.get(i);
            ArrayList<String> beanList = new ArrayList<>();
            beanList.add(""+bean.getIndex());
            beanList.add(bean.getWavelength());
            beanList.add(bean.getPower());
            beanList.add(bean.getReference());
            if(bean.getUnit() == 0){
                beanList.add("mw");
            }else if(bean.getUnit() == 1){
                beanList.add("db");
            }else if(bean.getUnit() == 2){
                beanList.add("dbm");
            }else if(bean.getUnit() == -1){
                beanList.add("");
            }
            list.add(beanList);
        }
        return list;
    }

    private String getSDPath(){
        File sdDir = null;
        // sdDir is only assigned when the state is MEDIA_MOUNTED; otherwise null is returned.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(sdCardExist)
            sdDir = Environment.getExternalStorageDirectory();
        return sdDir == null ? null : sdDir.toString();
    }

    /**递归创建文件夹
     * @param dir 文件夹
     */
    public void makeDir(File dir) {
        // Creates missing ancestors first, from the top down, then dir itself; mkdir's result is
        // ignored, so an existing directory is left as it is.
        if(!dir.getParentFile().exists()) {
            makeDir(dir.getParentFile());
        }
        dir.mkdir();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reply already in flight can still post runnable; with the count at 0, doData then
        // issues no request.
        historyNumber = 0;
        handler.removeCallbacks(runnable);
        getPowerInfoOperation.stopHistory();
    }
}
