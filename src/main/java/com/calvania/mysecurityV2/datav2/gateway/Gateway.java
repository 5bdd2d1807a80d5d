/*
 * Represents one gateway as read from and written to JSON by Jackson 1.x, and plugs it into the
 * generic Item type parameterised with Gateways. Scalar keys map to wrapper fields, while battery,
 * gateway_settings, modem and usb_ports are bound to their own bean types, so a single read builds
 * the whole nested tree. The three Item overrides fix its id as the gateway_id value, its parent
 * type as Gateways and its key name as the constant gateway. Unrecognised keys are kept in a side
 * map and written out again.
 */
package com.calvania.mysecurityV2.datav2.gateway;

import com.calvania.mysecurityV2.datav2.Item;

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
 * Sets the write order only. With NON_NULL, any null field, including a null nested object, is
 * omitted, while an empty usb_ports list is still written because it is not null.
 */
@JsonPropertyOrder({
        "gateway_id",
        "gateway_status",
        "gateway_status_desc",
        "gateway_status_long_desc",
        "new_alerts_count",
        "connection_type",
        "net_connection",
        "last_gateway_register_time",
        "last_boot_time",
        "timezone_dif",
        "is_dst",
        "battery",
        "gateway_settings",
        "modem",
        "usb_ports"
})
@JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
public class Gateway extends Item<Gateways> {

    // Backs getId, so an unset gateway_id makes getId return null as well.
    @JsonProperty("gateway_id")
    private Integer gatewayId;
    @JsonProperty("gateway_status")
    private Integer gatewayStatus;
    @JsonProperty("gateway_status_desc")
    private String gatewayStatusDesc;
    @JsonProperty("gateway_status_long_desc")
    private String gatewayStatusLongDesc;
    @JsonProperty("new_alerts_count")
    private Integer newAlertsCount;
    @JsonProperty("connection_type")
    private String connectionType;
    @JsonProperty("net_connection")
    private Integer netConnection;
    // last_gateway_register_time and last_boot_time are stored exactly as received, with no
    // conversion to a date type.
    @JsonProperty("last_gateway_register_time")
    private Integer lastGatewayRegisterTime;
    @JsonProperty("last_boot_time")
    private Integer lastBootTime;
    // timezone_dif and is_dst arrive as strings and are kept as strings; nothing in this class
    // parses them.
    @JsonProperty("timezone_dif")
    private String timezoneDif;
    @JsonProperty("is_dst")
    private String isDst;
    // Jackson builds the nested Battery, GatewaySettings and Modem objects. A missing key leaves
    // the reference null, so code that calls into them, such as Battery's derived methods, has to
    // check for null first.
    @JsonProperty("battery")
    private Battery battery;
    @JsonProperty("gateway_settings")
    private GatewaySettings gatewaySettings;
    @JsonProperty("modem")
    private Modem modem;
    // Starts as an empty list, so a response without usb_ports yields an empty list rather than
    // null. An explicit JSON null or a call to setUsbPorts with null still replaces it with null.
    @JsonProperty("usb_ports")
    private List<UsbPort> usbPorts = new ArrayList<UsbPort>();
    // Catches every JSON key not bound to a field above. It is filled by setAdditionalProperty and
    // emitted through getAdditionalProperties.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The gatewayId
     */
    @JsonProperty("gateway_id")
    public Integer getGatewayId() {
        return gatewayId;
    }

    /**
     * @param gatewayId The gateway_id
     */
    @JsonProperty("gateway_id")
    public void setGatewayId(Integer gatewayId) {
        // Changing this value also changes what getId reports, because getId reads it through
        // getGatewayId.
        this.gatewayId = gatewayId;
    }

    /**
     * @return The gatewayStatus
     */
    @JsonProperty("gateway_status")
    public Integer getGatewayStatus() {
        return gatewayStatus;
    }

    /**
     * @param gatewayStatus The gateway_status
     */
    @JsonProperty("gateway_status")
    public void setGatewayStatus(Integer gatewayStatus) {
        this.gatewayStatus = gatewayStatus;
    }

    /**
     * @return The gatewayStatusDesc
     */
    @JsonProperty("gateway_status_desc")
    public String getGatewayStatusDesc() {
        return gatewayStatusDesc;
    }

    /**
     * @param gatewayStatusDesc The gateway_status_desc
     */
    @JsonProperty("gateway_status_desc")
    public void setGatewayStatusDesc(String gatewayStatusDesc) {
        this.gatewayStatusDesc = gatewayStatusDesc;
    }

    /**
     * @return The gatewayStatusLongDesc
     */
    @JsonProperty("gateway_status_long_desc")
    public String getGatewayStatusLongDesc() {
        return gatewayStatusLongDesc;
    }

    /**
     * @param gatewayStatusLongDesc The gateway_status_long_desc
     */
    @JsonProperty("gateway_status_long_desc")
    public void setGatewayStatusLongDesc(String gatewayStatusLongDesc) {
        this.gatewayStatusLongDesc = gatewayStatusLongDesc;
    }

    /**
     * @return The newAlertsCount
     */
    @JsonProperty("new_alerts_count")
    public Integer getNewAlertsCount() {
        return newAlertsCount;
    }

    /**
     * @param newAlertsCount The new_alerts_count
     */
    @JsonProperty("new_alerts_count")
    public void setNewAlertsCount(Integer newAlertsCount) {
        this.newAlertsCount = newAlertsCount;
    }

    /**
     * @return The connectionType
     */
    @JsonProperty("connection_type")
    public String getConnectionType() {
        return connectionType;
    }

    /**
     * @param connectionType The connection_type
     */
    @JsonProperty("connection_type")
    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    /**
     * @return The netConnection
     */
    @JsonProperty("net_connection")
    public Integer getNetConnection() {
        return netConnection;
    }

    /**
     * @param netConnection The net_connection
     */
    @JsonProperty("net_connection")
    public void setNetConnection(Integer netConnection) {
        this.netConnection = netConnection;
    }

    /**
     * @return The lastGatewayRegisterTime
     */
    @JsonProperty("last_gateway_register_time")
    public Integer getLastGatewayRegisterTime() {
        return lastGatewayRegisterTime;
    }

    /**
     * @param lastGatewayRegisterTime The last_gateway_register_time
     */
    @JsonProperty("last_gateway_register_time")
    public void setLastGatewayRegisterTime(Integer lastGatewayRegisterTime) {
        this.lastGatewayRegisterTime = lastGatewayRegisterTime;
    }

    /**
     * @return The lastBootTime
     */
    @JsonProperty("last_boot_time")
    public Integer getLastBootTime() {
        return lastBootTime;
    }

    /**
     * @param lastBootTime The last_boot_time
     */
    @JsonProperty("last_boot_time")
    public void setLastBootTime(Integer lastBootTime) {
        this.lastBootTime = lastBootTime;
    }

    /**
     * @return The timezoneDif
     */
    @JsonProperty("timezone_dif")
    public String getTimezoneDif() {
        return timezoneDif;
    }

    /**
     * @param timezoneDif The timezone_dif
     */
    @JsonProperty("timezone_dif")
    public void setTimezoneDif(String timezoneDif) {
        this.timezoneDif = timezoneDif;
    }

    /**
     * @return The isDst
     */
    @JsonProperty("is_dst")
    public String getIsDst() {
        return isDst;
    }

    /**
     * @param isDst The is_dst
     */
    @JsonProperty("is_dst")
    public void setIsDst(String isDst) {
        this.isDst = isDst;
    }

    /**
     * @return The battery
     */
    @JsonProperty("battery")
    public Battery getBattery() {
        return battery;
    }

    /**
     * @param battery The battery
     */
    @JsonProperty("battery")
    public void setBattery(Battery battery) {
        // Stores the reference as given, so later changes to the passed Battery are visible
        // through this gateway.
        this.battery = battery;
    }

    /**
     * @return The gatewaySettings
     */
    @JsonProperty("gateway_settings")
    public GatewaySettings getGatewaySettings() {
        return gatewaySettings;
    }

    /**
     * @param gatewaySettings The gateway_settings
     */
    @JsonProperty("gateway_settings")
    public void setGatewaySettings(GatewaySettings gatewaySettings) {
        this.gatewaySettings = gatewaySettings;
    }

    /**
     * @return The modem
     */
    @JsonProperty("modem")
    public Modem getModem() {
        return modem;
    }

    /**
     * @param modem The modem
     */
    @JsonProperty("modem")
    public void setModem(Modem modem) {
        this.modem = modem;
    }

    /**
     * @return The usbPorts
     */
    @JsonProperty("usb_ports")
    public List<UsbPort> getUsbPorts() {
        // Returns the stored list itself, so adding to or removing from it changes this gateway's
        // ports.
        return usbPorts;
    }

    /**
     * @param usbPorts The usb_ports
     */
    @JsonProperty("usb_ports")
    public void setUsbPorts(List<UsbPort> usbPorts) {
        // Replaces the reference without copying, so from then on the caller's list and this
        // gateway share the same elements.
        this.usbPorts = usbPorts;
    }

    // Returns the live map. Jackson writes each entry as a top-level key of the gateway object.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this once per unrecognised key. A duplicate name overwrites the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Satisfies Item by delegating to getGatewayId, so the generic id is exactly the gateway_id
    // value.
    @Override
    public Integer getId() {
        return getGatewayId();
    }

    // Returns the Gateways class, which matches the type argument given to Item in the class
    // declaration.
    @Override
    public Class<Gateways> getParentClass() {
        return Gateways.class;
    }

    // A fixed key name, the same for every instance and independent of the loaded data.
    @Override
    public String getKeyName() {
        return "gateway";
    }

}
