package com.norravo.andxmn;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device admin receiver. Device owner provisioning names it, and runThisApp allows this
 * package for lock task through it.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
