/*
 * Live power-meter screen that keeps a request chain running against the device.
 * getPowerWaveLength leads to the wavelength listener, which shows the wavelength and asks for the
 * power value. The power listener labels out-of-range readings Low or High, shows them and asks
 * for the history count. The count listener stores the count and, one second later, asks for the
 * wavelength again. Each step checks isStop before issuing the next request. onPause sets isStop
 * and drops pending delayed steps; onResume restarts the chain. Prev/next buttons cycle the
 * device's wavelength through a per-device list, and the history button opens the history screen
 * with the stored count.
 */
package com.brarero.fhp2.module.power;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brarero.fhp2.BaseActivity;
import com.brarero.fhp2.R;
import com.dalrevex.sdk.operation.GetPowerInfoOperation;
import com.dalrevex.sdk.operation.SetPowerParameterOperation;
import com.dalrevex.sdk.util.PreferenceManager;

import java.util.Arrays;

public class PowerLookActivity extends BaseActivity {

    private Spinner spinner;
    LinearLayout llView;
    TextView tvPower;
    TextView tvPower2;
    TextView tvLength;
    TextView tv_length2;
    Button btnHistory;
    private int historyNumber;
    private String[] waveLengthArray ;
    private GetPowerInfoOperation getPowerInfoOperation;
    /**
     * True before the first resume and after each pause; every listener checks it before sending
     * the next request, which breaks the chain.
     */
    private boolean isStop = true;
    private boolean isCal = false;
    private int level = -1;
    /**
     * The first resume starts the chain at once; later resumes wait 800 ms.
     */
    private boolean isFirst = true;
    /**
     * 1 for TypeA/TypeB and 2 for TypeG; other device types keep the default 1.
     */
    private int deviceType = 1;
    private PreferenceManager.DeviceType productType;
    /**
     * When true, power replies alternate between tvPower and tvPower2 under muIndex; the
     * wavelength listener sets it false for both device types.
     */
    private boolean muWavelength = false;       //多路波长
    /**
     * 0 means the next power reply belongs to the first wavelength, 1 to the second.
     */
    private int muIndex = 0;
    private SetPowerParameterOperation setPowerParameterOperation;
    /**
     * Posts the delayed restart and poll steps; onPause removes what is pending.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_look);
        // The wavelength list the prev/next buttons cycle through depends on the device type.
        if(PreferenceManager.getInstance().getDeviceType()== PreferenceManager.DeviceType.TypeA || PreferenceManager.getInstance().getDeviceType()== PreferenceManager.DeviceType.TypeB){
            waveLengthArray = getApplicationContext().getResources().getStringArray(R.array.power_length);
            deviceType = 1;
        }else if(PreferenceManager.getInstance().getDeviceType()== PreferenceManager.DeviceType.TypeG){
            waveLengthArray = getApplicationContext().getResources().getStringArray(R.array.power_length2);
            deviceType = 2;
        }
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.onu_config_test, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.power_setting) {
            startActivity(new Intent(this, PowerSettingActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        llView = findViewById(R.id.ll_view);
        btnHistory = findViewById(R.id.btn_history);
        tvPower = findViewById(R.id.tv_power);
        tvPower2 = findViewById(R.id.tv_power2);
        tvLength = findViewById(R.id.tv_length);
        spinner = findViewById(R.id.spinner);
        tv_length2 = findViewById(R.id.tv_length2);
        setPowerParameterOperation = new SetPowerParameterOperation();
        productType = PreferenceManager.getInstance().getDeviceType();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                level = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PowerLookActivity.this, PowerHistoryActivity.class);
                // Passes the last count reported by the device; the history screen reads it as the
                // number of records.
                intent.putExtra("index", historyNumber);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finds the shown wavelength in the list without its "nm" suffix and steps back
                // with wraparound. With three entries and the current at 0 it picks 2; an unknown
                // value gives -1, then -2, which also wraps to the last entry.
                String tempValue = tvLength.getText().toString().replace("nm", "");
                int indexOf = Arrays.asList(waveLengthArray).indexOf(tempValue);
                indexOf--;
                if(indexOf<0)indexOf = waveLengthArray.length-1;
                // Only sends the command; tvLength changes when the chain next reads the
                // wavelength back.
                setPowerParameterOperation.setWaveLength(waveLengthArray[indexOf]+"nm");
            }
        });

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tempValue = tvLength.getText().toString().replace("nm", "");
                // An unknown wavelength gives -1, which steps to 0, the first entry; stepping past
                // the end wraps to 0 as well.
                int indexOf = Arrays.asList(waveLengthArray).indexOf(tempValue);
                indexOf++;
                if(indexOf>=waveLengthArray.length)indexOf = 0;
                setPowerParameterOperation.setWaveLength(waveLengthArray[indexOf]+"nm");
            }
        });

        setPowerParameterOperation.setWaveLengthListener(new SetPowerParameterOperation.SetWaveLengthListener() {
            @Override
            public void setResult(String result) {
                System.out.println(">>>>>>"+result);
            }

            @Override
            public void bluetoothDisconnect() {

            }

            @Override
            public void onFail() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStop = false;
        // The delayed restart goes through handler, so a pause within 800 ms cancels it.
        if(isFirst){
            initData();
            isFirst = false;
        }else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            }, 800);
        }

    }

    private void initData() {
        // Each start re-registers the three listeners on the shared instance, then starts the
        // chain with getPowerWaveLength.
        getPowerInfoOperation = GetPowerInfoOperation.getInstance();
        getPowerInfoOperation.setPowerValueListener(new GetPowerInfoOperation.GetPowerValueListener() {
            @Override
            public void getPowerValue(String value) {
                // Newlines are stripped before parsing.
                if(value.contains("\n"))value = value.replace("\n", "");
                System.out.println(">>>>>>"+value);
                try{
                    float v = Float.valueOf(value);
                    // Limits depend on device type and whether the shown wavelength contains
                    // "850". For TypeA a reading of -68 is "Low" at 850 (limit -65) but shown as
                    // the number elsewhere (limit -70). Readings above the upper limit become
                    // "High".
                    if(productType == PreferenceManager.DeviceType.TypeA){
                        boolean is850 = tvLength.getText().toString().contains("850");
                        if(v<=(is850 ? -65: -70)){
                            value = "Low";
                        }else if(v>10)
                            value = "High";
                    }else if(productType == PreferenceManager.DeviceType.TypeB){
                        boolean is850 = tvLength.getText().toString().contains("850");
                        if(v<=(is850 ? -45: -50)){
                            value = "Low";
                        }else if(v>26)
                            value = "High";
                    }else if(productType == PreferenceManager.DeviceType.TypeG){
                        if(v<=-40){
                            value = "Low";
                        }else if(v>10)
                            value = "High";
                    }
                }catch (Exception e){
                    // A reply that does not parse as a number is shown as received.
                    e.printStackTrace();
                }

                // In two-wavelength mode the first reply is followed by a request for the second
                // wavelength's power and the second reply by the history count; single mode goes
                // straight to the history count.
                if(muWavelength){
                    if(muIndex == 0){
                        tvPower.setText(value);
                        if(!isStop)getPowerInfoOperation.getPowerValueByWaveLength(tv_length2.getText().toString().replace("nm", ""));
                        muIndex++;
                    }else {
                        tvPower2.setText(value);
                        if(!isStop)getPowerInfoOperation.getHistoryValue();
                        muIndex = 0;
                    }
                }else {
                    tvPower.setText(value);
                    if(!isStop)getPowerInfoOperation.getHistoryValue();
                }
            }

            @Override
            public void bluetoothDisconnect() {

            }

            @Override
            public void onFail() {

            }
        });

        getPowerInfoOperation.setPowerWareLengthListener(new GetPowerInfoOperation.GetPowerWaveLengthListener() {
            @Override
            public void getWaveLength(String waveLength) {
                // The reading area is made visible once a wavelength has been received.
                llView.setVisibility(View.VISIBLE);
                if(waveLength.contains("\n")){
                    waveLength = waveLength.replace("\n", "");
                }
                // Both device types reset to single-wavelength mode and hide the second-wavelength
                // row, so the power request below is the plain getPowerValue.
                if(deviceType == 1){
                    muIndex = 0;
                    muWavelength = false;
                    findViewById(R.id.ll_wavelength).setVisibility(View.GONE);
                }else if(deviceType == 2){
                    muIndex = 0;
                    muWavelength = false;
                    findViewById(R.id.ll_wavelength).setVisibility(View.GONE);
                }
                tvLength.setText(waveLength);
                // The next request in the chain is sent only while the screen is running.
                if(!isStop){
                    if(!muWavelength)getPowerInfoOperation.getPowerValue();
                    else getPowerInfoOperation.getPowerValueByWaveLength( tvLength.getText().toString().replace("nm", ""));
                }
            }

            @Override
            public void bluetoothDisconnect() {

            }

            @Override
            public void onFail() {

            }
        });

        getPowerInfoOperation.setHistoryLengthListener(new GetPowerInfoOperation.GetHistoryLengthListener() {
            @Override
            public void getHistoryLength(int length) {
                // Stored for the history button, whose label also shows the count.
                historyNumber = length;
                btnHistory.setText(getString(R.string.power_history_length)+"("+length+")");
                // Posted on handler so onPause can drop the next cycle; isStop is checked again
                // when it runs.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isStop)getPowerInfoOperation.getPowerWaveLength();
                    }
                }, 1000);
            }

            @Override
            public void bluetoothDisconnect() {

            }

            @Override
            public void onFail() {

            }
        });
        // Starts the chain; all further requests come from the listeners above.
        getPowerInfoOperation.getPowerWaveLength();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Replies already in flight may still update the views, but they issue no further
        // requests. A pending restart or poll step is dropped, so a quick resume starts one chain.
        isStop = true;
        handler.removeCallbacksAndMessages(null);
    }
}
