package com.zalravo.blackbox.preference;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.CustomAlertDialog;
import com.zalravo.blackbox.common.IntentHandler;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.preference.app.AddApplicationDialogFragmnt;
import com.zalravo.blackbox.recode.RecordPreferences;
import com.zalravo.blackbox.recode.service.CarDockEventDetectService;
import com.zalravo.blackbox.vo.PackageVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PreferenceFragment3 extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final int REQUEST_ENABLE_BT = 1;
	private static final int REQUEST_PAIRED_DEVICE = 2;
	private YWMLog logger = new YWMLog(PreferenceFragment3.class);
	private BluetoothAdapter bluetoothAdapter;
	private Gson gson;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting3);
		
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		initBluetooth();		// bluetooth 리스트 초기화
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getListView().setSelector(R.drawable.selector_list_row_setting);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		setPowerStopValue();
		setBatteryStopValue();
		setMultitaskApp();
		setCardockValue();
		setSubtitlePosition();
		setBootingOption();
	}

	public void onDestroy() {
		super.onDestroy();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		if(getString(R.string.preference_cardock_event).equals(key)) {
			
			setCardockValue();
			
		} else if(getString(R.string.preference_power_stop_seconds).equals(key)) { 					// 전원 꺼질 때
			setPowerStopValue();
		
		} else if(getString(R.string.preference_battery_stop_seconds).equals(key)) { 				// 배터리 꺼질 때
			setBatteryStopValue();
		} else if(getString(R.string.preference_show_background_preview).equals(key)) { 			// Show background preview 메뉴
			getActivity().sendBroadcast(new Intent("ACTION_FLOATING_CHANGED"));
		} else if(getString(R.string.preference_use_voice_recognizer).equals(key)) { 				// voice recognizer 사용 여부
			boolean value = RecordPreferences.isUseVoiceRecognizer(getContext());
			logger.e( "isUseVoiceRecognizer : " + value);


			getActivity().sendBroadcast(new Intent("ACTION_VOICE_RECOGNIZER_CHANGED"));

			setVoiceRecognizerValue();

		}  else if(getString(R.string.preference_booting_option).equals(key)) {
			setBootingOption();
		}
	}

	@Override
	public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference) {
		if(preference.getKey().equals(getString(R.string.preference_detect_bluetooth))) {
			// bluetooth dialog
			BluetoothListPreference btlp = (BluetoothListPreference) getPreferenceScreen().findPreference(getString(R.string.preference_detect_bluetooth));
			if(btlp != null) {
				CharSequence[] data = btlp.getEntries();
				if(data == null || data.length == 0) {
					boolean isReadyForScan = isEnableBlueTooth(true);

					if(!isReadyForScan) {
						btlp.getDialog().dismiss();
					}
				}
			}
		} else if (preference.getKey().equals(getString(R.string.preference_multi_task_app))) {
			showAppListDialog();
		}
		
		return true;
	}

	/** 
	 * 전원 꺼짐 
	 */
	private void setPowerStopValue() {
		String[] spinnerStringArray = AndroidUtil.getStringArray(getActivity(), R.array.select_power_stop_seconds);
		int selectedValue = RecordPreferences.getPowerStopSeconds(getActivity());

		getPreferenceScreen().findPreference(getString(R.string.preference_power_stop_seconds))
			.setSummary(spinnerStringArray[selectedValue]);
	}

	/** 
	 * set car dock
	 */
	private void setCardockValue() {
		String[] spinnerStringArray = AndroidUtil.getStringArray(getActivity(), R.array.select_car_dock);
		
		int selectedValue = RecordPreferences.getCardockIndex(getActivity());

		Preference preference = getPreferenceScreen().findPreference(getString(R.string.preference_cardock_event));
		if (preference != null) {
			preference.setSummary(spinnerStringArray[selectedValue]);
		}

		boolean isEnableBackground = AndroidUtil.isEnableBackgroundService();
		
		if(!isEnableBackground) {

			if(selectedValue == 0 && !RecordPreferences.isUseVoiceRecognizer(getContext())) {
				getContext().stopService(new Intent(getContext(), CarDockEventDetectService.class));
			} else {
				IntentHandler.startCarDockDetectService(getContext());
			}
		}
	}

	/**
	 * set voice recognizer
	 */
	private void setVoiceRecognizerValue() {
		int selectedValue = RecordPreferences.getCardockIndex(getActivity());

		boolean isEnableBackground = AndroidUtil.isEnableBackgroundService();

		if(!isEnableBackground) {
			if(selectedValue == 0 && !RecordPreferences.isUseVoiceRecognizer(getContext())) {
				getContext().stopService(new Intent(getContext(), CarDockEventDetectService.class));
			} else {
				IntentHandler.startCarDockDetectService(getContext());
			}
		}
	}

	/**
	 * subtitle
	 */
	private void setSubtitlePosition() {
		String[] spinnerStringArray = AndroidUtil.getStringArray(getActivity(), R.array.select_subtitle_position);

		int selectedValue = RecordPreferences.getSubtitlePosition(getActivity());

		Preference preference = getPreferenceScreen().findPreference(getString(R.string.preference_screen_capture_subtitle_gravity));
		if (preference != null) {
			preference.setSummary(spinnerStringArray[selectedValue]);
		}
	}

	/** 
	 * 배터리 꺼짐
	 */
	private void setBatteryStopValue() {
		String[] spinnerStringArray = AndroidUtil.getStringArray(getActivity(), R.array.select_battery_stop_seconds);
		int selectedValue = RecordPreferences.getBatteryStopSeconds(getActivity());

		getPreferenceScreen().findPreference(getString(R.string.preference_battery_stop_seconds))
			.setSummary(spinnerStringArray[selectedValue]);
	}

	/**
	 * 배터리 잔량 남았을 때
	 */
	private void setBatteryMinLevel() {
		String[] spinnerStringArray = AndroidUtil.getStringArray(getActivity(), R.array.select_battery_min_level);
		RecordPreferences.getBatteryMinLevelValue(getActivity());
		int selectedValue = RecordPreferences.getBatteryMinLevel(getActivity());

		getPreferenceScreen().findPreference("PREFKEY_SET_BATTERY_MIN_LEVEL")
			.setSummary(spinnerStringArray[selectedValue]);
	}

	/**
	 * 부팅시 옵션
	 */
	private void setBootingOption() {
		String bootingOptionListString = RecordPreferences.getBootingOptionList(getActivity());
		String[] defaultValue = null;

		if (!TextUtils.isEmpty(bootingOptionListString)) {
			defaultValue = Common.unpackMultiSelectList(bootingOptionListString, "\u0001\u0007\u001d\u0007\u0001");
		}
		
		String summary = "";
		
		if ( defaultValue != null && defaultValue.length > 0) {
			summary = TextUtils.join(", ", defaultValue);
		}

		BootingOptionListPreference preference = (BootingOptionListPreference) getPreferenceScreen().findPreference(getString(R.string.preference_booting_option));
		
		if(TextUtils.isEmpty(summary)) {
			preference.setSummary(AndroidUtil.getString(getContext(), R.string.pref_summary_booting_option));
		} else {
			preference.setSummary(summary);
		}
	}
	
	/** 
	 * 블루투스 리스트
	 */
	private void initBluetooth() {
		String deviceList = RecordPreferences.getBluetoothDeviceList(getActivity());
		
		logger.d("devices->", deviceList);
		
		boolean isEnableBluetooth = isEnableBlueTooth(false);

		if(isEnableBluetooth) {
			setBluetoothList();
		} else {
			String bluetoothList = AutoBoyPreference.getBluetoothList(getActivity());
			if(bluetoothList != null) {
				List<String> list = (List<String>) new Gson().fromJson(bluetoothList, new TypeToken<List<String>>() {}.getType());
				if(list != null && list.size() > 0) {
					setBluetoothData(list);
				}
			}
		}
	}
	
	private void setBluetoothList() {
		Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		if(devices.size() > 0) {
			List<String> list = new ArrayList<String>();
			for (BluetoothDevice device : devices) {
				list.add(device.getName());
			}
			
			setBluetoothData(list);
		}
	}
	
	private void setBluetoothData(List<String> list) {
		BluetoothListPreference btlp = (BluetoothListPreference) getPreferenceScreen().findPreference(getString(R.string.preference_detect_bluetooth));
		if(btlp != null) {
			if(btlp.getEntries() == null || btlp.getEntries().length == 0) {
				String[] strings = new String[list.size()];
				String[] values = new String[list.size()];
				int index = 0;
				for(String value : list) {
					strings[index] = value;
					values[index] = value;
					
					index++;
				}
				btlp.setData(strings, values);
			}
		}
		
		String json = new Gson().toJson(list);
		AutoBoyPreference.setBluetoothList(getActivity(), json);
	}
	
	private boolean isEnableBlueTooth(boolean isSetting) {
		if (bluetoothAdapter == null) {
			// Device does not support Bluetooth
			return false;
		} else if (bluetoothAdapter.isEnabled()) {
			if (bluetoothAdapter.isDiscovering()) {
				return false;
			} else {
				return true;
			}
		} else {
			if(isSetting) {
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(intent, REQUEST_ENABLE_BT);
			}
			return false;
		}		
	}
	
	private boolean checkBlueToothState() {
		if (bluetoothAdapter == null) {
			// Device does not support Bluetooth
			Common.toast(getActivity(), "Bluetooth NOT support.");
			return false;
		} else if (bluetoothAdapter.isEnabled()) {
			if (bluetoothAdapter.isDiscovering()) {
				Common.toast(getActivity(), "Bluetooth is currently in device discovery process.");
				return false;
			} else {
				Common.toast(getActivity(), "Bluetooth is Enabled.");
				return true;
			}

		} else {
			Common.toast(getActivity(), "Bluetooth is NOT Enabled!");
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intent, REQUEST_ENABLE_BT);
			
			return false;
		}
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		if(requestCode == REQUEST_ENABLE_BT) {
			
			boolean result = isEnableBlueTooth(false);
			if(result) {
				
				setBluetoothList();
				
				BluetoothListPreference btlp = (BluetoothListPreference) getPreferenceScreen().findPreference(getString(R.string.preference_detect_bluetooth));
				if(btlp != null && btlp.getDialog() != null) {
					btlp.getDialog().show();
				}
			}
		}
	}

	private void showAppListDialog() {
		AddApplicationDialogFragmnt r = AddApplicationDialogFragmnt.newInstance();
		r.setListener(new AddApplicationDialogFragmnt.OnListDialogItemSelect() {
			
			@Override
			public void onListItemSelected(PackageVo items) {
				if(gson == null) {
					gson = new Gson();
				}
				
				String data = gson.toJson(items);
				AutoBoyPreference.setBackgroundMultitaskPackageName(getActivity(), data);
				
				setMultitaskApp();
				
				
			}
			
			@Override
			public void onItemDeleted() {
				
				String packageName = AutoBoyPreference.getBackgroundMultitaskPackageName(getActivity());
				if(packageName == null) {
					Preference preference = getPreferenceScreen().findPreference(getString(R.string.preference_multi_task_app));
					preference.setSummary(AndroidUtil.getString(getActivity(), R.string.pref_summary_multi_task_app));
				}
				
			}
		});
		
		r.show(getActivity().getSupportFragmentManager(), "addApplicationDialog");
	}
	
	/**
	 * set multi task 
	 */
	private void setMultitaskApp() {
		String dataString = AutoBoyPreference.getBackgroundMultitaskPackageName(getActivity());
		
		if(dataString != null ) {
			if(gson == null) {
				gson = new Gson();
			}
			
			PackageVo vo = gson.fromJson(dataString, PackageVo.class);
			if(vo != null) {
				if(vo.getLabel() != null) {
					getPreferenceScreen().findPreference(getString(R.string.preference_multi_task_app))
						.setSummary(vo.getLabel());
				}
			}
		}
	}
	
	private void showFreeAppDialog() {
		CustomAlertDialog dialog = new CustomAlertDialog(getActivity(), AndroidUtil.getString(getActivity(), R.string.free_app_title),
				AndroidUtil.getString(getActivity(), R.string.free_app_message), AndroidUtil.getString(getActivity(), R.string.get_pro),
				AndroidUtil.getString(getActivity(), R.string.cancel));
		dialog.setPositiveListener_(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				IntentHandler.goProMarket(getActivity());

			}
		});

		dialog.setNegativeListener_(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.createDialog();
		dialog.show();
	}

	@Override
	public boolean onKeyDown(View view, int keyCode, KeyEvent event) {
		return false;
	}
}
