/*
 * Lists firmware images published for the stored device type, downloads chosen images into the
 * app's external files directory and pushes a downloaded image to the device over Bluetooth.
 * onCreate runs initView first, which prepares the directory and the adapter whose callbacks start
 * downloads and upgrades. initData then fetches a device_firmware.xml catalogue under a 10-second
 * timeout, parses it into dataList and refreshes the list. updateDownloadList marks each entry
 * whose local file has a matching MD5. An upgrade first asks the device to reboot, and only an
 * "ok" reply starts upgradeFirmware, which runs the transfer on a worker thread and posts each
 * step back to the UI thread.
 */
package com.brarero.fhp2.module.upgrade;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.brarero.fhp2.BaseActivity;
import com.brarero.fhp2.R;
import com.brarero.fhp2.model.FirmwareInfo;
import com.brarero.fhp2.util.DialogUtil;
import com.brarero.fhp2.util.FileUtil;
import com.brarero.fhp2.xml.PullXMLReader;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.operation.DeviceOperation;
import com.dalrevex.sdk.util.PreferenceManager;
import com.dalrevex.sdk.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends BaseActivity {
    /**
     * The firmware host, a setting (firmware.host) whose default is the published one.
     */
    private static final String FIRMWARE_HOST = System.getProperty("firmware.host", "https://firmware-host.example/repo/raw/master/");

    UpgradeDownloadAdapter adapter;
    /**
     * Catalogue entries in parse order. A successful catalogue download clears and refills the
     * list. The adapter shows this list, so an index passed to its callbacks is an index into it.
     */
    private List<FirmwareInfo> dataList=new ArrayList<FirmwareInfo>();
    ListView lv_list;
    /**
     * Absolute path of the app-specific external files directory. The catalogue, the downloaded
     * images and the upgrade source all live here.
     */
    private String  path;
    private DeviceOperation deviceOperation;
    /**
     * Progress dialog for the current image download or Bluetooth transfer. Each new DialogUtil
     * call replaces it.
     */
    private ProgressDialog myProgressDialog;
    /**
     * Posts the catalogue timeout. It is created in initData before the request starts, so both
     * catalogue callbacks can remove the timeout.
     */
    private Handler handler;
    //下载目录中的本地文件
    private List<String> localFile=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        initView();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The always-visible menu action opens UpgradeActivity. Returning false marks the click as
        // not consumed, so normal menu handling continues.
        MenuItem textMenu = menu.add(getResources().getString(R.string.menu_location_upgrade));
        textMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        textMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(DownloadActivity.this, UpgradeActivity.class);
                startActivity(intent);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    void initView(){
        path = getApplicationContext().getExternalFilesDir("").getAbsolutePath();
        System.out.println(">>>>>>"+path);
        File file=new File(path);
        // Creates the directory if needed, so the download library has a folder to write into.
        if (!file.exists()){
            file.mkdirs();
        }

        adapter = new UpgradeDownloadAdapter(getApplicationContext(), dataList, new UpgradeDownloadAdapter.ClickCallBack() {
            @Override
            public void downloadFile(final int index) {
                // Before any dialog or request starts, rejects entry names that would resolve
                // outside path, such as names containing "../".
                if (!isInsideDownloadDir(dataList.get(index).getName())) {
                    ToastUtil.getInstance().toastShowL(DownloadActivity.this.getResources().getString(R.string.tip_download_error));
                    return;
                }
                //提示框 点击后显示进度条
                myProgressDialog = DialogUtil.showProgressDialog(DownloadActivity.this,DownloadActivity.this.getResources().getString(R.string.tip_firmware_download),DownloadActivity.this.getResources().getString(R.string.tip_download));
                //进行固件下载
                AndroidNetworking.download(FIRMWARE_HOST + dataList.get(index).getUrl(),path,dataList.get(index).getName())
                        .setTag("download")
                        .setPriority(Priority.HIGH)
                        .build()
                        .setAnalyticsListener(new AnalyticsListener() {
                            @Override
                            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                            }
                        })
                        .setDownloadProgressListener(new DownloadProgressListener() {
                            @Override
                            public void onProgress(long bytesDownloaded, long totalBytes) {
                                // An unknown (-1) or zero total size gives no percentage.
                                if (totalBytes <= 0) return;
                                // Multiplies in long before dividing, so precision is kept. For
                                // example, 512 of 2048 bytes gives 512*100/2048 = 25.
                                int pro = (int) (bytesDownloaded * 100 / totalBytes);
                                if (null!=myProgressDialog){
                                    myProgressDialog.setProgress(pro);
                                }
                            }
                        })
                        .startDownload(new DownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                if (null != myProgressDialog) {
                                    myProgressDialog.dismiss();
                                }
                                // Rescans the directory so the new file is marked as downloaded if
                                // its MD5 matches the catalogue.
                                updateDownloadList();

                            }
                            @Override
                            public void onError(ANError anError) {
                                ToastUtil.getInstance().toastShowL(DownloadActivity.this.getResources().getString(R.string.tip_download_error));
                                if (null != myProgressDialog) {
                                    myProgressDialog.dismiss();
                                }
                            }

                        });
            }

            @Override
            public void upgrade(final int index) {
                // Uses the same check as download, so only a name that stays inside path can be
                // sent to the device.
                if (!isInsideDownloadDir(dataList.get(index).getName())) {
                    ToastUtil.getInstance().toastShowL(DownloadActivity.this.getResources().getString(R.string.tip_select_firmware));
                    return;
                }
                String path_temp=path+"/"+dataList.get(index).getName();
                if (path_temp != null && !"".equals(path_temp)) {
                    // A substring test on the whole path, not a suffix test: any name containing
                    // ".bin" passes.
                    if (!path_temp.contains(".bin")) {
                        ToastUtil.getInstance().toastShowL(DownloadActivity.this.getResources().getString(R.string.tip_must_bin));
                        return;
                    }
                    DownloadActivity.this.showProgressDialog(DownloadActivity.this.getResources().getString(R.string.tip_enter_upgrade), false);
                    // Created on first use and reused by later upgrades.
                    if (deviceOperation == null) {
                        deviceOperation = new DeviceOperation();
                    }
                    deviceOperation.rebootDevice(new DeviceOperation.SetDeviceListener() {
                        @Override
                        public void onResult(String result) {
                            // Only a reply containing "ok" goes on to the transfer. The path is
                            // rebuilt from the entry the callback captured by index.
                            if (result.contains("ok")) {
                                upgradeFirmware(path+"/"+dataList.get(index).getName());
                            } else {
                                DownloadActivity.this.dissProgressDialog();
                                ToastUtil.getInstance().toastShowL(DownloadActivity.this.getResources().getString(R.string.tip_enter_upgrade_failed));
                            }
                        }

                        @Override
                        public void onFail() {
                            DownloadActivity.this.dissProgressDialog();
                            ToastUtil.getInstance().toastShowL(DownloadActivity.this.getResources().getString(R.string.tip_enter_upgrade_failed));
                        }

                        @Override
                        public void bluetoothDisconnect() {
                            DownloadActivity.this.dissProgressDialog();
                            ToastUtil.getInstance().toastShowL(DownloadActivity.this.getResources().getString(R.string.bluetooth_not_connect));
                        }
                    });
                } else {
                    ToastUtil.getInstance().toastShowL(DownloadActivity.this.getResources().getString(R.string.tip_select_firmware));
                    return;
                }

            }
        });
        lv_list = findViewById(R.id.lv_list);
        lv_list.setAdapter(adapter);
    }

    /**
     * initData posts this for 10 seconds, and both catalogue callbacks remove it, so it runs only
     * if neither has arrived in time.
     */
    Runnable timeout=new Runnable() {
        @Override
        public void run() {
                DownloadActivity.this.dissProgressDialog();
                ToastUtil.getInstance().toastShowL(DownloadActivity.this.getResources().getString(R.string.tip_firmware_load_failed));
        }
    };

    void initData(){
        showProgressDialog(this.getResources().getString(R.string.tip_loading_firmware),true);
        //超时处理机制，如果10秒获取不到连接，则显示获取失败
        handler = new Handler();
        handler.postDelayed(timeout, 10000);

        // The catalogue path depends on the stored device type. For any type other than TypeA or
        // TypeB, url stays empty.
        String url="";
        if (PreferenceManager.getInstance().getDeviceType()== PreferenceManager.DeviceType.TypeA){
            url=FIRMWARE_HOST + "/FHP2A04/device_firmware.xml";
        }else if (PreferenceManager.getInstance().getDeviceType()== PreferenceManager.DeviceType.TypeB){
            url=FIRMWARE_HOST + "/FHP2B04/device_firmware.xml";

        }
        //判断当前类型 加载线上的XML
        AndroidNetworking.download(url,path,"device_firmware.xml")
                .setTag("download")
                .setPriority(Priority.HIGH)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {

                    }
                })
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Cancels the timeout first, so its failure toast cannot appear after a
                        // success.
                        handler.removeCallbacks(timeout);
                        DownloadActivity.this.dissProgressDialog();
                        // Clears old entries before parsing, so a repeated load does not duplicate
                        // them. The file is read back from the same path and name it was saved
                        // under.
                        dataList.clear();
                        File file=new File(path+"/device_firmware.xml");
                        try {
                            List<FirmwareInfo> list= PullXMLReader.readFirmwareXML(new FileInputStream(file));
                            // A null parse result leaves dataList empty and skips the adapter
                            // refresh and the MD5 scan.
                            if (list!=null){
                                for (FirmwareInfo info:list){
                                    dataList.add(info);
                        }
                                adapter.notifyDataSetChanged();
                                updateDownloadList();

                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onError(ANError anError) {
                        handler.removeCallbacks(timeout);
                        DownloadActivity.this.dissProgressDialog();
                        ToastUtil.getInstance().toastShowL(DownloadActivity.this.getResources().getString(R.string.tip_firmware_load_failed));

                    }

                });

    }

    private void upgradeFirmware(final String url) {
        // The dialog is created here on the UI thread before the worker starts, so it already
        // exists when the transfer callbacks touch it.
        myProgressDialog = DialogUtil.showProgressDialog(DownloadActivity.this,
                DownloadActivity.this.getResources().getString(R.string.title_upgrade),
                DownloadActivity.this.getResources().getString(R.string.tip_connecting));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // updateFirmWare is called on this worker thread. Each callback hops to the UI
                // thread with runOnUiThread before touching dialogs or toasts.
                BluetoothEngine.getBluetoothEngine().updateFirmWare(url, new BluetoothEngine.UpgradeCallBack() {
                    @Override
                    public void startConnect() {
                        DownloadActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myProgressDialog.setMessage(DownloadActivity.this.getResources().getString(R.string.tip_connecting));
                            }
                        });
                    }

                    @Override
                    public void startSend() {
                        DownloadActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myProgressDialog.setMessage(DownloadActivity.this.getResources().getString(R.string.tip_start_send));
                            }
                        });
                    }

                    @Override
                    public void sendProgress(final int pro) {
                        DownloadActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myProgressDialog.setMessage(DownloadActivity.this.getResources().getString(R.string.tip_send_file));
                                // pro is passed straight to the dialog, so it is treated as a
                                // percentage.
                                myProgressDialog.setProgress(pro);

                            }
                        });
                    }

                    @Override
                    public void sendFinish() {
                        DownloadActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myProgressDialog.setMessage(DownloadActivity.this.getResources().getString(R.string.tip_send_completed));
                                myProgressDialog.setProgress(100);
                                // Two dialogs are closed here: the base-class one opened when the
                                // reboot request began, and this transfer progress dialog.
                                DownloadActivity.this.dissProgressDialog();
                                if (myProgressDialog.isShowing()){
                                    myProgressDialog.dismiss();
                                }
                                ToastUtil.getInstance().toastShowL(DownloadActivity.this.getResources().getString(R.string.tip_upgrade_success));

                            }
                        });
                    }

                    @Override
                    public void onFail(final String message) {
                        DownloadActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the message from the engine as given, then closes both
                                // dialogs, as sendFinish does.
                                ToastUtil.getInstance().toastShowL(message);
                                if (myProgressDialog.isShowing()){
                                    myProgressDialog.dismiss();
                                }
                                DownloadActivity.this.dissProgressDialog();
                            }
                        });
                    }
                });
            }
        }).start();




    }

    /***
     * 有下载并匹配MD5的显示“已下载”
     */
    private void updateDownloadList(){
        // An entry is marked when a local path ends with its name and that file's MD5 equals the
        // catalogue md5 exactly (String.equals, so case matters). This loop only sets flags and
        // never clears them. Refilling dataList in initData is what resets them.
        localFile = getFiles(path);
        for (FirmwareInfo file:dataList){
            for (String s:localFile){
                if (s.endsWith(file.getName())){
                    String local_MD5=FileUtil.getFileMD5(new File(s));
                    if (local_MD5.equals(file.getMd5())){
                        file.setCheck(true);
                    }

                }
            }
        }
        // Refreshes the adapter even when nothing changed, so the list always reflects the current
        // flags.
        adapter.notifyDataSetChanged();
    }


    /**
     * Resolves both paths to canonical form, which removes "." and ".." and follows symbolic
     * links, then requires the target to sit strictly below base. For example, with base /d, name
     * "a.bin" gives /d/a.bin and passes, and "../x" gives /x and fails. A sibling /d2/x also fails
     * because the prefix test includes the separator. A null or empty name, a name resolving to
     * base itself, and any I/O error all count as outside.
     */
    private boolean isInsideDownloadDir(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        try {
            File base = new File(path).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the full paths of plain files directly inside path. Subdirectories are neither
     * listed nor searched, and the order is whatever listFiles returns.
     */
    public static List<String> getFiles(String path){
        List<String> list=new ArrayList<>();
        File file=new File(path);
        File[] files=file.listFiles();
        for(int i=0;i<files.length;i++){
            if(files[i].isFile()){
                list.add(files[i].toString());
            }
            if(files[i].isDirectory()){
            }
        }
        return list;
    }
}
