/*
 * Holds a request code and a map from each permission name to the text listed for it in the
 * confirmation dialog. The manager iterates the map and may add asset entries to it.
 */
package com.valrovan.sdk.permission;

import java.util.HashMap;

public class PermissionRequest {

    private int requestCode;
    private HashMap<String,String> permissions;

    public HashMap<String, String> getPermissions() {
        return permissions;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setPermissions(HashMap<String, String> permissions) {
        this.permissions = permissions;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}
