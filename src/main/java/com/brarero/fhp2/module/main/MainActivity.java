/*
 * Home screen that lists feature entries supplied by MainPersenter and reacts to Bluetooth
 * connections. In onCreate the presenter is built and fills listView, missing permissions are
 * requested, and a DeviceOperation gets a version listener. When the BluetoothEngine reports a
 * connection, a progress dialog is shown and the device version requested; the "product Name" line
 * of the reply becomes the toolbar title and selects the device type stored in PreferenceManager.
 * The options menu opens the connect screen or disconnects, and clicks in the grid or list go to
 * persenter.onClick, which starts an activity.
 */
package com.brarero.fhp2.module.main;

import android.Manifest.permission;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brarero.fhp2.BaseActivity;
import com.brarero.fhp2.R;
import com.brarero.fhp2.module.bluetooth.ConnectBluetoothActivity;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.operation.DeviceOperation;
import com.dalrevex.sdk.util.PreferenceManager;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements MainContract.View {
    private volatile boolean first = true;
    private MyGridView gridview;
    private ListView listView;
    /**
     * Holds this activity as its view and calls back into it from setData and onClick.
     */
    private MainPersenter persenter;
    private Toolbar toolbar;
    private DeviceOperation deviceOperation;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.test_engine, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.connect_blue:
                // A successful connection made there is reported through the engine listener set
                // in onCreate.
                startActivity(new Intent(this, ConnectBluetoothActivity.class));
                break;
            case R.id.diss_connect_blue:
                BluetoothEngine.getBluetoothEngine().disConnectBluetooth();
                break;
        }
        // Every item also goes through the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        first = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place when BaseActivity's onCreate
        // runs.
        isAdd = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // The presenter must exist before initView(), whose setData() call fills listView through
        // setListAdapter.
        persenter = new MainPersenter(this);
        persenter.start();
        initView();
        show();
        // The user's answer arrives later in onRequestPermissionsResult.
        checkPermission();
        // The same instance serves every connection; onDestroy closes it.
        deviceOperation = new DeviceOperation();
        // Only replies containing "product Name" are acted on.
        deviceOperation.setDeviceVersionListener(new DeviceOperation.GetDeviceVersionListener(){
            @Override public void getDeviceVersion(String deviceVersion, String softwareVersion) {
                // Show the product name in the toolbar and remember the device type
                if (deviceVersion.contains("product Name")) {
                    String[] split = deviceVersion.split("\n");
                    for (String str : split) {
                        if (str.contains("product Name")) {
                            // E.g. "product Name: XX-2B04" gives " XX-2B04" (leading space kept),
                            // which becomes the title and selects TypeB; checks run in order, so a
                            // name with both "2A04" and "2B04" gets TypeA, and one with none
                            // leaves the stored type unchanged.
                            String name = str.split(":")[1];
                            toolbar.setTitle(name);
                            if (name.contains("2A04")) {
                                PreferenceManager.getInstance().setDeviceType(PreferenceManager.DeviceType.TypeA);
                            } else if (name.contains("2B04")) {
                                PreferenceManager.getInstance().setDeviceType(PreferenceManager.DeviceType.TypeB);
                            } else if (name.contains("2G10")) {
                                PreferenceManager.getInstance().setDeviceType(PreferenceManager.DeviceType.TypeG);
                            }
                            // Dismissed for each matching line found.
                            dissProgressDialog();
                        }
                    }
                }
            }

            @Override public void onFail() {
                dissProgressDialog();
            }

            @Override public void bluetoothDisconnect() {
                dissProgressDialog();
            }
        });

        BluetoothEngine.getBluetoothEngine()
                .setDoConnectBluetoothListener(new BluetoothEngine.DoConnectBluetoothListener() {
                    @Override public void connectSuccess() {
                        // runOnUiThread puts the dialog and the version request on the main
                        // thread, whatever thread the engine calls from.
                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                showProgressDialog(getResources().getString(R.string.device_info));
                                deviceOperation.getDeviceVersion();
                            }
                        });
                    }

                    @Override public void connectFail() {

                    }
                });
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // The engine outlives this screen, so it must not keep calling into it.
        BluetoothEngine.getBluetoothEngine().setDoConnectBluetoothListener(null);
        deviceOperation.close();
    }

    @Override protected void onResume() {
        super.onResume();
        // Runs on each resume, so UMConfigure.init is called again every time the screen comes
        // back to the front.
        UMConfigure.init(getApplicationContext(), "YOUR_UMENG_APP_KEY", "master", UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    private void show(){
        // Only the first call changes the flag.
        if (first){
            first = false;
        }

    }

    private void initView(){
        gridview = findViewById(R.id.gridview);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                persenter.onClick(position);
            }
        });
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                persenter.onClick(position);
            }
        });
        // Must come after listView is looked up, since the presenter calls setListAdapter right
        // away.
        persenter.setData();

        // Must be assigned before a version reply arrives, because that callback sets the toolbar
        // title.
        toolbar = findViewById(R.id.toolbar);
    }

    /**
     * Collects the three permissions not yet granted; returns false after requesting them, true
     * when none are missing or when the check throws.
     */
    private boolean checkPermission() {
        try {
            List<String> permissionList = new ArrayList<String>();
            //检查是否有读写SD卡权限
            if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                permissionList.add(permission.WRITE_EXTERNAL_STORAGE);
            if (ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                permissionList.add(permission.READ_EXTERNAL_STORAGE);
            if (ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                permissionList.add(permission.ACCESS_COARSE_LOCATION);
            if (permissionList.size() > 0) {
                // The request code lets onRequestPermissionsResult pick out this request's answer.
                ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 12;

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            if (permissions.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                if (permissions.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int grantResult = grantResults[1];
                }
            }
        }
    }


    @Override
    public void startActivity(Class c) {
        // Starts whichever class the presenter passes, e.g. DeviceVersionActivity for the first
        // entry.
        startActivity(new Intent(this, c));
    }

    @Override
    public void setPersenter(MainContract.Persenter persenter) {

    }

    @Override
    public void setAdapter(List<Map<String, Object>> list) {
        // Fills the grid from a list of maps.
        gridview.setAdapter(new MainGridAdapter(this, list));
    }

    @Override
    public void setListAdapter(List<TitleDTO> list) {
        // Reached from the presenter's setData with its three entries.
        listView.setAdapter(new MyListAdapter(this, list));
    }

    @Override
    public void setAdapter(String[] titles,int[] imgs,Class[] classes) {
        // Builds grid entries from parallel arrays indexed by position.
        gridview.setAdapter(new MainGridAdapter(this, titles, imgs, classes));
    }
}
