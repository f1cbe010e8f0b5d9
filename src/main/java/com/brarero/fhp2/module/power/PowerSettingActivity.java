/*
 * Lets the user read and change the device's power-meter wavelength and send clear and correction
 * commands to it through SDK operation objects. onCreate inflates the layout, then init loads the
 * wavelength labels into mItems, hooks the spinner and asks the device for its current wavelength.
 * initListener then binds the buttons. The field selectWaveLength is written by both the device's
 * reply and the spinner, and the set button reads it. Each button that talks to the device shows a
 * wait dialog first, and each of its result, failure and disconnect callbacks dismisses that
 * dialog and shows a toast.
 */
package com.brarero.fhp2.module.power;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.brarero.fhp2.BaseActivity;
import com.brarero.fhp2.R;
import com.dalrevex.sdk.operation.GetPowerInfoOperation;
import com.dalrevex.sdk.operation.SetPowerParameterOperation;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;

public class PowerSettingActivity extends BaseActivity {

    private Spinner spinner;
    /**
     * Wavelength label last chosen, always one of mItems. The device's reply or the spinner writes
     * it, and the set button and the set-result check read it. It has no value until one of those
     * two writers has run.
     */
    private String selectWaveLength;
    /**
     * Labels from R.array.power_length in array order, so a spinner position is used directly as
     * an index into this array.
     */
    private String[] mItems;
    private EditText etPower;

    private GetPowerInfoOperation getPowerInfoOperation;
    private SetPowerParameterOperation setPowerParameterOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_setting);

        init();
        initListener();
    }

    private void init() {
        spinner = findViewById(R.id.spinner);
        etPower = findViewById(R.id.et_power);
        getPowerInfoOperation = GetPowerInfoOperation.getInstance();
        setPowerParameterOperation = new SetPowerParameterOperation();

        // The labels must be loaded before the listener below runs, because it matches the
        // device's reply against them.
        mItems = getResources().getStringArray(R.array.power_length);
        // The listener is registered before getPowerWaveLength is called below, so the reply has a
        // handler when it arrives.
        getPowerInfoOperation.setPowerWareLengthListener(new GetPowerInfoOperation.GetPowerWaveLengthListener() {
            @Override
            public void getWaveLength(String result) {
                // Takes the first label that occurs anywhere in the reply, so array order matters
                // when one label is a substring of another. For example, with labels "13" then
                // "1310", a reply "1310nm" selects index 0. If no label matches, the spinner and
                // selectWaveLength keep their values.
                for (int i = 0; i < mItems.length; i++) {
                    if (result.contains(mItems[i])) {
                        selectWaveLength = mItems[i];
                        // If the position changes, setSelection also fires the item-selected
                        // listener below, which writes the same label again.
                        spinner.setSelection(i);
                        break;
                    }
                }
            }

            // A failed read or a disconnect leaves the spinner and selectWaveLength untouched and
            // shows no message.
            @Override
            public void onFail() {

            }

            @Override
            public void bluetoothDisconnect() {

            }
        });

        getPowerInfoOperation.getPowerWaveLength();


        // The spinner's second writer of selectWaveLength. Position i indexes mItems, so the
        // spinner's entries must be in the same order as power_length.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                selectWaveLength = mItems[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private void initListener() {

        // This listener is registered once, here, and serves every press of the set button.
        setPowerParameterOperation.setWaveLengthListener(new SetPowerParameterOperation.SetWaveLengthListener() {
            @Override
            public void setResult(String result) {

                dissAlertDialog();
                // Success means the device's reply echoes the chosen label. Choosing label L
                // counts as success only if the reply contains L somewhere.
                if (result.contains(selectWaveLength)) {
                    ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_success));
                } else {
                    ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                }

            }

            @Override
            public void onFail() {
                dissAlertDialog();
                ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
            }

            @Override
            public void bluetoothDisconnect() {
                dissAlertDialog();
                ToastUtil.getInstance().toastShowL(getString(R.string.bluetooth_not_connect));
            }
        });

        findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertDialog(getString(R.string.onu_setting_wait));
                // Sends the current label with "nm" appended, so label L goes out as "Lnm". The
                // reply is handled by the listener registered above.
                setPowerParameterOperation.setWaveLength(selectWaveLength + "nm");
            }
        });

        findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertDialog(getString(R.string.onu_setting_wait));
                // Clear, linear, correction and coefficient commands each take their own listener
                // per call. Any reply without the text "error" counts as success, and the raw
                // reply is logged through LogcatUtil.e first.
                setPowerParameterOperation.clearHistory(new SetPowerParameterOperation.SetClearHistoryListener() {
                    @Override
                    public void onResult(String result) {
                        LogcatUtil.e(result);
                        if (result.contains("error")) {
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                        } else {
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_success));
                        }
                        dissAlertDialog();
                    }

                    @Override
                    public void onFail() {
                        dissAlertDialog();
                        ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                    }

                    @Override
                    public void bluetoothDisconnect() {
                        dissAlertDialog();
                        ToastUtil.getInstance().toastShowL(getString(R.string.bluetooth_not_connect));
                    }
                });
            }
        });

        findViewById(R.id.btn_clear_linear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertDialog(getString(R.string.onu_setting_wait));

                // Same reply rule as the clear-history button: a reply containing "error" is a
                // failure and anything else is a success.
                setPowerParameterOperation.clearLinear(new SetPowerParameterOperation.SetClearLinearListener() {
                    @Override
                    public void onResult(String result) {
                        LogcatUtil.e(result);
                        if (result.contains("error")) {
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                        } else {
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_success));
                        }
                        dissAlertDialog();

                    }

                    @Override
                    public void onFail() {
                        dissAlertDialog();
                        ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                    }

                    @Override
                    public void bluetoothDisconnect() {
                        dissAlertDialog();
                        ToastUtil.getInstance().toastShowL(getString(R.string.bluetooth_not_connect));
                    }
                });

            }
        });


        findViewById(R.id.btn_setting_correction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty field is rejected before any dialog is shown. Otherwise the text is
                // sent exactly as typed, with no numeric check at this point.
                String power = etPower.getText().toString();
                if (power.equals("")) {
                    ToastUtil.getInstance().toastShowL(getString(R.string.power_please_correction));
                    return;
                }
                showAlertDialog(getString(R.string.onu_setting_wait));

                // The typed value goes to the device as a string. The reply is judged only by
                // whether it contains "error".
                setPowerParameterOperation.setPower(power, new SetPowerParameterOperation.SetPowerListener() {
                    @Override
                    public void onResult(String result) {
                        LogcatUtil.e(result);
                        if (result.contains("error")) {
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                        } else {
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_success));
                        }
                        dissAlertDialog();

                    }

                    @Override
                    public void onFail() {
                        dissAlertDialog();
                        ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                    }

                    @Override
                    public void bluetoothDisconnect() {
                        dissAlertDialog();
                        ToastUtil.getInstance().toastShowL(getString(R.string.bluetooth_not_connect));
                    }
                });
            }
        });


        findViewById(R.id.btn_coeff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertDialog(getString(R.string.onu_setting_wait));

                // Coefficient clear follows the same pattern: log the reply, then choose the toast
                // by whether the reply contains "error", then dismiss the dialog.
                setPowerParameterOperation.clearCoeff(new SetPowerParameterOperation.SetClearCoeffListener() {
                    @Override
                    public void onResult(String result) {
                        LogcatUtil.e(result);
                        if (result.contains("error")) {
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                        } else {
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_success));
                        }
                        dissAlertDialog();

                    }

                    @Override
                    public void onFail() {
                        dissAlertDialog();
                        ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                    }

                    @Override
                    public void bluetoothDisconnect() {
                        dissAlertDialog();
                        ToastUtil.getInstance().toastShowL(getString(R.string.bluetooth_not_connect));
                    }
                });

            }
        });


    }
}
