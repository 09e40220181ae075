/*
 * Supplies a permission list and request code, and receives the request's outcome.
 */
package com.robot.tuling.util;

public interface PermissionInterface {

    int getPermissionsRequestCode();

    String[] getPermissions();

    void requestPermissionsSuccess();

    void requestPermissionsFail();
}
