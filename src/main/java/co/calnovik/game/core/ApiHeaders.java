/*
 * Shares eight fixed header names as one public array.
 */
package co.calnovik.game.core;

public class ApiHeaders {

    public static final String[] headerNames = {"X-AppInstallId", "X-ApiKey", "X-PlayId", "X-DeviceInfo", "X-DataVersion", "Authorization", "X-SdkVersion", "Time"};
}
