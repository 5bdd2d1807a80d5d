package com.calvania.mysecurityV2.view.holders;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

/**
 * The editable widgets of one camera row in the camera settings list.
 */
public class CamerasSettingsHolder {
	public EditText cameraEditName;
	public RadioGroup pirLevelRG;
	public CheckBox petCB;
	public CheckBox pirCB;
	public CheckBox continuousCB;
}
