/*
 * Holds one device as read from and written to JSON through Jackson (org.codehaus) annotations:
 * known keys fill typed fields, and any other key lands in a map and is written back out beside
 * them. getPictoResId turns the record into a drawable resource id. It picks an alert picture when
 * the status is 0; otherwise the picture depends on the device type and, for shutters, plugs,
 * bulbs and dimmers, on the current state. The nested enums for titles, types and pictures share
 * one set of constant names, so the type string read from JSON can look up each of them by
 * valueOf.
 */
package com.calvania.mysecurityV2.datav2.devices;

import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.Item;
import com.calvania.mysecurityV2.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Fixes the key order in written JSON; with NON_NULL inclusion, a field that is null is left out
 * rather than written as null.
 */
@JsonPropertyOrder({
        "device_id",
        "device_type",
        "device_categories",
        "device_status",
        "device_status_desc",
        "device_status_long_desc",
        "battery",
        "signal",
        "device_state",
        "device_commands",
        "device_settings"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Device extends Item<Devices> {
    // Log tag for the debug lines written by getPictoResId.
    private static final String TAG = Device.class.getSimpleName();

    @JsonProperty("device_id")
    private Integer deviceId;
    @JsonProperty("device_type")
    private String deviceType;
    // Starts as an empty list, so a record with no categories key reads as empty rather than null;
    // the setter replaces the list outright.
    @JsonProperty("device_categories")
    private List<String> deviceCategories = new ArrayList<String>();
    // Read by getPictoResId: 0 selects the alert picture, the same number DEVICE_STATUS_ENUM gives
    // DECONNECTED; any other value counts as no alert.
    @JsonProperty("device_status")
    private Integer deviceStatus;
    @JsonProperty("device_status_desc")
    private String deviceStatusDesc;
    @JsonProperty("device_status_long_desc")
    private String deviceStatusLongDesc;
    @JsonProperty("battery")
    private Battery battery;
    @JsonProperty("signal")
    private Signal signal;
    @JsonProperty("device_state")
    private DeviceState deviceState;
    // Also starts empty so an absent key gives an empty list; entries are kept as plain strings,
    // not as DEVICECOMMAND values.
    @JsonProperty("device_commands")
    private List<String> deviceCommands = new ArrayList<String>();
    @JsonProperty("device_settings")
    private DeviceSettings deviceSettings;
    // Collects every JSON key without a matching field; JsonIgnore keeps the map itself from being
    // written as a nested key, since its entries go out through the any-getter.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();


    /**
     * returns the title for the specified TITLE ENUM
     *
     * @param tittelEnum
     * @return
     */
    public String getTitle(DEVICE_TITLE_ENUM tittelEnum) {
        // Ignores this device's fields and returns the label of the given constant, so
        // getTitle(DEVICE_TITLE_ENUM.LED_BULB) is "LED Bulb" for any device.
        return tittelEnum.getValue();
    }

    /**
     * returns the resource for its current status
     *
     * @return
     */
    public int getPictoResId() {

        // The type is looked up by exact, case-sensitive constant name through valueOf in each
        // branch, so a type string that names no constant throws IllegalArgumentException, a null
        // type throws NullPointerException, and a null status throws NullPointerException when
        // unboxed for the comparison below.
        Utils.debugger.logDebug(TAG, "device type : "+this.getDeviceType() +" status : " +this.getDeviceStatus());
        // is there an alert on this device
        if (this.getDeviceStatus() == 0) {
            // The alert picture comes from the alert enum by the same type name; the state is not
            // read on this path.
            return DEVICE_ALERT_PICTO_ENUM.valueOf(this.getDeviceType()).getPictoResId();
        } else { // no error
            // device generic picto
            if(DEVICE_TYPE_ENUM.valueOf(this.getDeviceType()).equals(DEVICE_TYPE_ENUM.SHUTTER_SWITCH)) {
                // The shutter, plug, bulb and dimmer branches each read device_state, so it must
                // be present for those types.
                int level = this.getDeviceState().getLevel();
                Utils.debugger.logDebug(TAG, "shutter level : "+level);
                // Level buckets in steps of 25: 10 gives picto_window_0, 60 fails the <25 and <50
                // tests and gives picto_window_50, and 100 or more falls through to
                // picto_window_100; a negative level skips the first test and lands in
                // picto_window_25.
                if (level >= 0 && level < 25) {
                    return R.drawable.picto_window_0;
                } else if (level < 50) {
                    return R.drawable.picto_window_25;
                } else if (level < 75) {
                    return R.drawable.picto_window_50;
                } else if (level < 100) {
                    return R.drawable.picto_window_75;
                }
                return R.drawable.picto_window_100;
            } else if(DEVICE_TYPE_ENUM.valueOf(this.getDeviceType()).equals(DEVICE_TYPE_ENUM.ON_OFF_PLUG)) {
                // Only onoff exactly 1 shows the on picture; 0 or any other number shows off.
                if(this.getDeviceState().getOnoff().intValue() == 1) {
                    return R.drawable.picto_plug_on;
                }
                return R.drawable.picto_plug_off;
            } else if(DEVICE_TYPE_ENUM.valueOf(this.getDeviceType()).equals(DEVICE_TYPE_ENUM.LED_BULB)) {
                if(this.getDeviceState().getOnoff().intValue() == 1) {
                    return R.drawable.picto_led_bulb_on;
                }
                return R.drawable.picto_led_bulb_off;
            } else if(DEVICE_TYPE_ENUM.valueOf(this.getDeviceType()).equals(DEVICE_TYPE_ENUM.DIMMER_SWITCH)) {
                // Needs both onoff 1 and a level above 0: a dimmer switched on at level 0 still
                // shows picto_dimmer_off.
                if(this.getDeviceState().getOnoff().intValue() == 1 && this.getDeviceState().getLevel() > 0) {
                    return R.drawable.picto_dimmer_on;
                }
                return R.drawable.picto_dimmer_off;

            } else {
                // Every other type takes its fixed picture from DEVICE_PICTO_ENUM, again by
                // constant name.
                return DEVICE_PICTO_ENUM.valueOf(this.getDeviceType()).getPictoResId();
            }

        }
    }

    // Display labels keyed by type; the constant names match DEVICE_TYPE_ENUM, so a type string
    // can be fed to valueOf here too.
    public enum DEVICE_TITLE_ENUM {

        PIR_DETECTOR("PIR Detector"),
        MAGNETIC("Magnetic"),
        KEYPAD("Keypad"),
        REMOTE("Remote"),
        VOICE_SIREN("Voice Siren"),
        SIREN("Siren"),
        SOLAR_SIREN("Solar Siren"),
        SMOKE("Smoke"),
        FLOOD("Flood"),
        ON_OFF_PLUG("On/Off Plug"),
        DIMMER_SWITCH("Dimmer"),
        TEMP_HUM("Temp/Hum Sensor"),
        SHUTTER_SWITCH("Shutter"),
        WALL_SWITCH("Wall Switch"),
        LED_BULB("LED Bulb"),
        POWER_METER("Power Meter"),
        CAMERA("Camera");

        private String value;

        public String getValue() {
            return value;
        }

        DEVICE_TITLE_ENUM(String value) {

            this.value = value;
        }

    }

    // Each constant's value equals its own name, which is what lets getPictoResId pass the raw
    // device_type string to valueOf on this enum and on the picture enums alike.
    public enum DEVICE_TYPE_ENUM {

        PIR_DETECTOR("PIR_DETECTOR"),
        MAGNETIC("MAGNETIC"),
        KEYPAD("KEYPAD"),
        REMOTE("REMOTE"),
        VOICE_SIREN("VOICE_SIREN"),
        SIREN("SIREN"),
        SOLAR_SIREN("SOLAR_SIREN"),
        SMOKE("SMOKE"),
        FLOOD("FLOOD"),
        ON_OFF_PLUG("ON_OFF_PLUG"),
        DIMMER_SWITCH("DIMMER_SWITCH"),
        TEMP_HUM("TEMP_HUM"),
        SHUTTER_SWITCH("SHUTTER_SWITCH"),
        WALL_SWITCH("WALL_SWITCH"),
        LED_BULB("LED_BULB"),
        POWER_METER("POWER_METER"),
        CAMERA("CAMERA");

        private String value;

        public String getValue() {
            return value;
        }

        DEVICE_TYPE_ENUM(String value) {
            this.value = value;
        }

    }

    // Pairs the two status numbers with names; getPictoResId compares the raw number with 0
    // directly rather than going through this enum.
    public enum DEVICE_STATUS_ENUM {

        DECONNECTED(0),
        CONNECTED(1);

        private Integer value;

        public Integer getValue() {
            return value;
        }

        DEVICE_STATUS_ENUM(Integer value) {
            this.value = value;
        }

    }

    // Link-type names whose values equal the constant names.
    public enum SIGNAL_TYPE_ENUM {

        UNET("UNET"),
        ONET("ONET"),
        HNET("HNET"),
        WIFI("WIFI"),
        ETHERNET("ETHERNET"),
        ZIGBEE("ZIGBEE"),
        ZWAVE("ZWAVE"),
        BLUETOOTH("BLUETOOTH");

        private String value;

        public String getValue() {
            return value;
        }

        SIGNAL_TYPE_ENUM(String value) {
            this.value = value;
        }

    }

    // Fixed picture per type for the no-alert case; its constant names must stay in step with
    // DEVICE_TYPE_ENUM, or valueOf on a type string fails here.
    public enum DEVICE_PICTO_ENUM {

        PIR_DETECTOR(R.drawable.picto_pir_sensor),
        MAGNETIC(R.drawable.picto_door_magnetic_sensor),
        KEYPAD(R.drawable.picto_keypad),
        REMOTE(R.drawable.picto_remote_control),
        VOICE_SIREN(R.drawable.picto_siren),
        SIREN(R.drawable.picto_siren),
        SOLAR_SIREN(R.drawable.picto_solar_siren),
        SMOKE(R.drawable.picto_smoke_sensor),
        FLOOD(R.drawable.picto_flood),
        ON_OFF_PLUG(R.drawable.picto_plug_off),
        DIMMER_SWITCH(R.drawable.picto_dimmer_off),
        TEMP_HUM(R.drawable.picto_temperature),
        SHUTTER_SWITCH(R.drawable.picto_window),
        WALL_SWITCH(R.drawable.picto_switch),
        LED_BULB(R.drawable.picto_led_bulb_off),
        POWER_METER(R.drawable.picto_plug_on),
        CAMERA(R.drawable.picto_camera2);

        private int pictoValue;

        public int getPictoResId() {
            return pictoValue;
        }

        DEVICE_PICTO_ENUM(int pictoValue) {
            this.pictoValue = pictoValue;

        }
    }

    // Picture per type for status 0; it must list every type name getPictoResId may receive, since
    // a missing name throws from valueOf.
    public enum DEVICE_ALERT_PICTO_ENUM {
        PIR_DETECTOR(R.drawable.picto_pir_sensor_alert),
        MAGNETIC(R.drawable.picto_door_magnetic_sensor_alert),
        KEYPAD(R.drawable.picto_keypad_alert),
        REMOTE(R.drawable.picto_remote_control_alert),
        VOICE_SIREN(R.drawable.picto_siren_alert),
        SIREN(R.drawable.picto_siren_alert),
        SOLAR_SIREN(R.drawable.picto_solar_siren_alert),
        SMOKE(R.drawable.picto_smoke_sensor_alert),
        FLOOD(R.drawable.picto_flood_alert),
        ON_OFF_PLUG(R.drawable.picto_plug_on_alert),
        DIMMER_SWITCH(R.drawable.picto_dimmer_off_alert),
        TEMP_HUM(R.drawable.picto_temperature_alert),
        SHUTTER_SWITCH(R.drawable.picto_window_alert),
        WALL_SWITCH(R.drawable.picto_switch_alert),
        LED_BULB(R.drawable.picto_led_bulb_on_alert),
        POWER_METER(R.drawable.picto_plug_on_alert),
        CAMERA(R.drawable.picto_camera2_alert);

        private int pictoValue;

        public int getPictoResId() {
            return pictoValue;
        }

        DEVICE_ALERT_PICTO_ENUM(int pictoValue) {
            this.pictoValue = pictoValue;
        }
    }

    /**
     *
     * @return
     * The deviceId
     */
    @JsonProperty("device_id")
    public Integer getDeviceId() {
        return deviceId;
    }

    /**
     *
     * @param deviceId
     * The device_id
     */
    @JsonProperty("device_id")
    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    /**
     *
     * @return
     * The deviceType
     */
    @JsonProperty("device_type")
    public String getDeviceType() {
        return deviceType;
    }

    /**
     *
     * @param deviceType
     * The device_type
     */
    @JsonProperty("device_type")
    public void setDeviceType(String deviceType) {
        // The string must match a DEVICE_TYPE_ENUM constant name exactly for getPictoResId to
        // resolve a picture.
        this.deviceType = deviceType;
    }

    /**
     *
     * @return
     * The deviceCategories
     */
    @JsonProperty("device_categories")
    public List<String> getDeviceCategories() {
        return deviceCategories;
    }

    /**
     *
     * @param deviceCategories
     * The device_categories
     */
    @JsonProperty("device_categories")
    public void setDeviceCategories(List<String> deviceCategories) {
        this.deviceCategories = deviceCategories;
    }

    /**
     *
     * @return
     * The deviceStatus
     */
    @JsonProperty("device_status")
    public Integer getDeviceStatus() {
        return deviceStatus;
    }

    /**
     *
     * @param deviceStatus
     * The device_status
     */
    @JsonProperty("device_status")
    public void setDeviceStatus(Integer deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    /**
     *
     * @return
     * The deviceStatusDesc
     */
    @JsonProperty("device_status_desc")
    public String getDeviceStatusDesc() {
        return deviceStatusDesc;
    }

    /**
     *
     * @param deviceStatusDesc
     * The device_status_desc
     */
    @JsonProperty("device_status_desc")
    public void setDeviceStatusDesc(String deviceStatusDesc) {
        this.deviceStatusDesc = deviceStatusDesc;
    }

    /**
     *
     * @return
     * The deviceStatusLongDesc
     */
    @JsonProperty("device_status_long_desc")
    public String getDeviceStatusLongDesc() {
        return deviceStatusLongDesc;
    }

    /**
     *
     * @param deviceStatusLongDesc
     * The device_status_long_desc
     */
    @JsonProperty("device_status_long_desc")
    public void setDeviceStatusLongDesc(String deviceStatusLongDesc) {
        this.deviceStatusLongDesc = deviceStatusLongDesc;
    }

    /**
     *
     * @return
     * The battery
     */
    @JsonProperty("battery")
    public Battery getBattery() {
        return battery;
    }

    /**
     *
     * @param battery
     * The battery
     */
    @JsonProperty("battery")
    public void setBattery(Battery battery) {
        this.battery = battery;
    }

    /**
     *
     * @return
     * The signal
     */
    @JsonProperty("signal")
    public Signal getSignal() {
        return signal;
    }

    /**
     *
     * @param signal
     * The signal
     */
    @JsonProperty("signal")
    public void setSignal(Signal signal) {
        this.signal = signal;
    }

    /**
     *
     * @return
     * The deviceState
     */
    @JsonProperty("device_state")
    public DeviceState getDeviceState() {
        return deviceState;
    }

    /**
     *
     * @param deviceState
     * The device_state
     */
    @JsonProperty("device_state")
    public void setDeviceState(DeviceState deviceState) {
        this.deviceState = deviceState;
    }

    /**
     *
     * @return
     * The deviceCommands
     */
    @JsonProperty("device_commands")
    public List<String> getDeviceCommands() {
        return deviceCommands;
    }

    /**
     *
     * @param deviceCommands
     * The device_commands
     */
    @JsonProperty("device_commands")
    public void setDeviceCommands(List<String> deviceCommands) {
        this.deviceCommands = deviceCommands;
    }

    /**
     *
     * @return
     * The deviceSettings
     */
    @JsonProperty("device_settings")
    public DeviceSettings getDeviceSettings() {
        return deviceSettings;
    }

    /**
     *
     * @param deviceSettings
     * The device_settings
     */
    @JsonProperty("device_settings")
    public void setDeviceSettings(DeviceSettings deviceSettings) {
        this.deviceSettings = deviceSettings;
    }

    // Returns the live map, not a copy, so entries a caller adds here are written out as top-level
    // keys on the next serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Called by Jackson for each unknown key while reading; a repeated key overwrites the earlier
    // value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public Integer getId() {
        // Exposes the device id as the Item id; it is null until device_id has been read or set.
        return getDeviceId();
    }

    @Override
    public Class<Devices> getParentClass() {
        // Tells the Item base that this item belongs to Devices and is keyed as "device"; both are
        // constants that do not depend on the record's content.
        return Devices.class;
    }

    @Override
    public String getKeyName() {
        return "device";
    }

}
