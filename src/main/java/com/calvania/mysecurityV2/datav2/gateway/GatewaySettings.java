/*
 * Holds both the settings read from the gateway and the partial settings the app sends back,
 * written in the fixed key order above. merge folds a partial object into a fuller one field by
 * field. alarm_mode is a plain string whose expected values are the names in ALARM_MODE_ENUM.
 */
package com.calvania.mysecurityV2.datav2.gateway;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Jackson 1.x model of the gateway's settings. Every field is boxed, so an update can carry only
 * the settings it changes and NON_NULL leaves the others out.
 */
@JsonPropertyOrder({
        "gateway_name",
        "alarm_mode",
        "activation_timer",
        "alert_timer",
        "automation_schedule",
        "alert_emails"
})
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GatewaySettings {

    @JsonProperty("gateway_name")
    private String gatewayName;
    // Kept as a String, not the enum, so any mode text from the server still parses; getValue of
    // an ALARM_MODE_ENUM constant gives the text to set here.
    @JsonProperty("alarm_mode")
    private String alarmMode;
    @JsonProperty("activation_timer")
    private Integer activationTimer;
    @JsonProperty("alert_timer")
    private Integer alertTimer;
    @JsonProperty("automation_schedule")
    private Integer automationSchedule;
    // No default list, unlike the list answers: null here means the key is absent, and with
    // NON_NULL an update that leaves it unset sends no alert_emails key at all.
    @JsonProperty("alert_emails")
    private List<AlertEmail> alertEmails;

    @JsonProperty("gateway_name")
    public String getGatewayName() {
        return gatewayName;
    }

    @JsonProperty("gateway_name")
    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    @JsonProperty("alarm_mode")
    public String getAlarmMode() {
        return alarmMode;
    }

    @JsonProperty("alarm_mode")
    public void setAlarmMode(String alarmMode) {
        this.alarmMode = alarmMode;
    }

    @JsonProperty("activation_timer")
    public Integer getActivationTimer() {
        return activationTimer;
    }

    @JsonProperty("activation_timer")
    public void setActivationTimer(Integer activationTimer) {
        this.activationTimer = activationTimer;
    }

    @JsonProperty("alert_timer")
    public Integer getAlertTimer() {
        return alertTimer;
    }

    @JsonProperty("alert_timer")
    public void setAlertTimer(Integer alertTimer) {
        this.alertTimer = alertTimer;
    }

    @JsonProperty("automation_schedule")
    public Integer getAutomationSchedule() {
        return automationSchedule;
    }

    @JsonProperty("automation_schedule")
    public void setAutomationSchedule(Integer automationSchedule) {
        this.automationSchedule = automationSchedule;
    }

    @JsonProperty("alert_emails")
    public List<AlertEmail> getAlertEmails() {
        return alertEmails;
    }

    // An empty list is not the same as null: it is written as "alert_emails":[] and merge treats
    // it as a change.
    @JsonProperty("alert_emails")
    public void setAlertEmails(List<AlertEmail> alertEmails) {
        this.alertEmails = alertEmails;
    }

    // The alarm modes. Each value is its constant's name, so a mode read back from alarm_mode
    // converts with valueOf.
    public enum ALARM_MODE_ENUM {

        ARM("ARM"),
        PARTARM1("PARTARM1"),
        PARTARM2("PARTARM2"),
        DISARM("DISARM");

        private String value;

        public String getValue() {
            return value;
        }

        ALARM_MODE_ENUM(String value) {
            this.value = value;
        }

    }

    // Copies the non-null fields of settings onto this one, like DeviceState.merge: a null means
    // "unchanged". additionalProperties are not merged. settings must not be null.
    public void merge(final GatewaySettings settings) {
        // Each line keeps the current value when the incoming one is null, e.g. merging
        // {alarm_mode: "ARM"} into {gateway_name: "Home", alarm_mode: "DISARM"} gives name "Home"
        // and mode "ARM".
        this.gatewayName = (settings.getGatewayName() == null) ? this.gatewayName : settings.getGatewayName();
        this.alarmMode = (settings.getAlarmMode() == null) ? this.alarmMode : settings.getAlarmMode();
        this.activationTimer = (settings.getActivationTimer() == null) ? this.activationTimer : settings.getActivationTimer();
        this.alertTimer = (settings.getAlertTimer() == null) ? this.alertTimer : settings.getAlertTimer();
        this.automationSchedule = (settings.getAutomationSchedule() == null) ? this.automationSchedule : settings.getAutomationSchedule();
        // The incoming list is taken by reference, not copied entry by entry, so later changes to
        // that list show here too.
        this.alertEmails = (settings.getAlertEmails() == null) ? this.alertEmails : settings.getAlertEmails();
    }

}
