// Stands in for PhoneGap's older name of Cordova 2's plug-in base class (not served on Maven Central).
package com.phonegap.api;

public abstract class Plugin extends org.apache.cordova.api.Plugin {
}
