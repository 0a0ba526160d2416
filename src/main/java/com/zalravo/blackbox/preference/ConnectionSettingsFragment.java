package com.zalravo.blackbox.preference;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.preference.app.AddApplicationDialogFragmnt;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.recode.service.CarDockEventDetectService;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.IntentHelper;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.vo.PackageVo;
import lib.support.preference.fragment.BasePreferenceFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ConnectionSettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private BluetoothAdapter bluetoothAdapter;
    private Logger logger = new Logger(ConnectionSettingsFragment.class);
    private Gson gson;

    public ConnectionSettingsFragment() {
        super();
    }

    private void loadDeviceList() {
        String deviceListString = AppSettings.getSubtitleFile(getActivity());
        logger.debug("devices->", deviceListString);

        if (this.isBluetoothReady(false)) {
            loadBondedDevices();
        } else {
            String bondedDeviceList = PreferenceStore.getBluetoothList(getActivity());

            if (bondedDeviceList != null) {
                Gson gson = new Gson();

                Type groupListType = new TypeToken<List<String>>() {
                }.getType();
                List<String> deviceList = gson.fromJson(bondedDeviceList, groupListType);
                if (deviceList != null && deviceList.size() > 0) {
                    this.setDeviceEntries(deviceList);
                }
            }
        }
    }

    @SuppressLint("InlinedApi")
    private boolean isBluetoothReady(boolean showDialog) {
        if (this.bluetoothAdapter == null) {
            return false;
        } else if (!this.bluetoothAdapter.isEnabled()) {
            if (showDialog) {
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
            }
            return false;
        } else {
            return !this.bluetoothAdapter.isDiscovering();
        }
    }

    private void updateDeviceSummary() {

        String[] maxFileValues = AppUtils.getLocalizedStringArray(this.getActivity(), R.array.maxFileValues);
        int fileIndex = AppSettings.getMaxFileCount(this.getActivity());

        Preference p = getPreferenceScreen().findPreference(this.getString(R.string.key_max_files));
        p.setSummary(maxFileValues[fileIndex]);
    }

    private void setDeviceEntries(List<String> deviceList) {
        BluetoothListPreference preference = (BluetoothListPreference) this.getPreferenceScreen().findPreference(this.getString(R.string.key_bluetooth_list));
        if (preference != null && (preference.getEntries() == null || preference.getEntries().length == 0)) {
            String[] deviceValues = new String[deviceList.size()];
            String[] deviceEntries = new String[deviceList.size()];

            int count = 0;
            for (String deviceName : deviceList) {
                deviceEntries[count] = deviceName;
                deviceValues[count] = deviceName;
                count++;
            }

            preference.setEntriesAndValues(deviceEntries, deviceValues);
        }

        Gson gson = new Gson();
        String json = gson.toJson(deviceList);
        PreferenceStore.setBluetoothList(this.getActivity(), json);
    }

    @SuppressLint("InlinedApi")
    private void loadBondedDevices() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            List<String> bondedDevices = new ArrayList<>();
            for (BluetoothDevice device : pairedDevices) {
                String deviceName = device.getName();
                bondedDevices.add(deviceName);
            }

            this.setDeviceEntries(bondedDevices);
        }
    }

    private void updateBootingOptionSummary() {
        String objectJson = AppSettings.getLogFileName(this.getActivity());
        String summary = "";
        if (!TextUtils.isEmpty(objectJson)) {
            String[] splitString = RecordingUtils.splitString(objectJson, "\u0001\u0007\u001d\u0007\u0001");
            if (splitString != null && splitString.length > 0) {
                summary = TextUtils.join(", ", splitString);
            }
        }

        BootingOptionListPreference preference = (BootingOptionListPreference) this.getPreferenceScreen().findPreference(this.getString(R.string.key_log_file_name));
        summary = TextUtils.isEmpty(summary) ? AppUtils.getLocalizedString(this.getContext(), R.string.text_not_set_booting_option) : summary;
        preference.setSummary(summary);
    }

    private void updateStartupSummary() {
        String[] displayValues = AppUtils.getLocalizedStringArray(this.getActivity(), R.array.rotationValues);
        int index = AppSettings.getRotationIndex(this.getActivity());

        Preference preference = this.getPreferenceScreen().findPreference(this.getString(R.string.key_startup_rotation));
        if (preference != null) {
            preference.setSummary(displayValues[index]);
        }

        if (!AppUtils.isPreOreo()) {
            if ((index == 0 && !AppSettings.isWideAngleEnabled(this.getContext()))) {
                this.getContext().stopService(new Intent(this.getContext(), CarDockEventDetectService.class));
            } else {
                IntentHelper.startCarDockService(this.getContext());
            }
        }
    }

    private void updatePackageSummary() {
        String objectJson = PreferenceStore.getBackgroundSelectedPackageName(this.getActivity());
        if (objectJson != null) {
            if (gson == null) {
                gson = new Gson();
            }
            PackageVo packageVo = gson.fromJson(objectJson, PackageVo.class);
            if (packageVo != null && packageVo.getLabel() != null) {
                Preference prebuild = this.getPreferenceScreen().findPreference(this.getString(R.string.key_third_party_sound_source));
                prebuild.setSummary(packageVo.getLabel());
            }
        }
    }

    private void updateVoiceSummary() {
        String[] displayValues = AppUtils.getLocalizedStringArray(this.getActivity(), R.array.voiceRecognizerValue);
        int index = AppSettings.getAudioBitrateIndex(this.getActivity());

        Preference voice = getPreferenceScreen().findPreference(this.getString(R.string.key_use_voice_recognier));
        voice.setSummary(displayValues[index]);
    }

    private void updateDetectService() {
        int index = AppSettings.getRotationIndex(this.getActivity());

        if (!AppUtils.isPreOreo()) {
            if ((index == 0 && !AppSettings.isWideAngleEnabled(this.getContext()))) {
                this.getContext().stopService(new Intent(this.getContext(), CarDockEventDetectService.class));
            } else {
                IntentHelper.startCarDockService(this.getContext());
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference) {

        if (getString(R.string.key_bluetooth_list).equals(preference.getKey())) {
            BluetoothListPreference bluetoothListPreference = (BluetoothListPreference) this.getPreferenceScreen().findPreference(this.getString(R.string.key_bluetooth_list));
            if (bluetoothListPreference != null) {
                CharSequence[] handPickEntries = bluetoothListPreference.getEntries();
                if (handPickEntries == null || handPickEntries.length == 0) {
                    if (!this.isBluetoothReady(true)) {
                        bluetoothListPreference.getDialog().dismiss();
                    }
                }
            }
        } else if (getString(R.string.key_third_party_sound_source).equals(preference.getKey())) {
            showAddApplicationDialog();
        }

        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.getListView().setSelector(R.drawable.sector_setting_bg);

        this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);


        this.updateVoiceSummary();
        this.updateDeviceSummary();
        this.updatePackageSummary();
        this.updateStartupSummary();
        this.updateBootingOptionSummary();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 1) {
            if (this.isBluetoothReady(false)) {
                this.loadBondedDevices();

                BluetoothListPreference bluetoothListPreference = (BluetoothListPreference) this.getPreferenceScreen().findPreference(this.getString(R.string.key_bluetooth_list));
                if (bluetoothListPreference != null) {
                    if (bluetoothListPreference.getDialog() != null) {
                        bluetoothListPreference.getDialog().show();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addPreferencesFromResource(R.xml.pref_connection);
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        this.loadDeviceList();//Bluetooth device list here.
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        preferenceScreen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (this.getString(R.string.key_startup_rotation).equals(key)) {
            this.updateStartupSummary();
        } else if (this.getString(R.string.key_use_voice_recognier).equals(key)) {
            this.updateVoiceSummary();
        } else if (this.getString(R.string.key_max_files).equals(key)) {
            this.updateDeviceSummary();
        } else if (this.getString(R.string.key_alerts_enabled).equals(key)) {
            RecordingUtils.sendBroadcastAction(this.getContext(), "ACTION_FLOATING_CHANGED");
        } else if (this.getString(R.string.key_camera_wide_angle).equals(key)) {
            boolean useVoiceRecognizer = AppSettings.isWideAngleEnabled(this.getContext());
            logger.error("isUseVoiceRecognizer : " + useVoiceRecognizer);

            RecordingUtils.sendBroadcastAction(this.getContext(), "ACTION_VOICE_RECOGNIZER_CHANGED");
            this.updateDetectService();
        } else if (this.getString(R.string.key_log_file_name).equals(key)) {
            this.updateBootingOptionSummary();
        }
    }

    private void showAddApplicationDialog() {
        AddApplicationDialogFragmnt addApplicationDialog = AddApplicationDialogFragmnt.newInstance();
        addApplicationDialog.setListener(new AddApplicationDialogFragmnt.OnListDialogItemSelect() {

            @Override
            public void onItemDeleted() {
                String objectJson = PreferenceStore.getBackgroundSelectedPackageName(getActivity());
                if (objectJson == null) {
                    Preference prebuild = ConnectionSettingsFragment.this.getPreferenceScreen().findPreference(ConnectionSettingsFragment.this.getString(R.string.key_third_party_sound_source));
                    prebuild.setSummary(AppUtils.getLocalizedString(getActivity(), R.string.text_not_set_background));
                }
            }

            @Override
            public void onListItemSelected(PackageVo packageVo) {
                if (gson == null) {
                    gson = new Gson();
                }
                String json = gson.toJson(packageVo);

                PreferenceStore.setBackgroundSelectedPackageName(getActivity(), json);
                updatePackageSummary();
            }
        });

        addApplicationDialog.show(getChildFragmentManager(), "addApplicationDialog");
    }

}
