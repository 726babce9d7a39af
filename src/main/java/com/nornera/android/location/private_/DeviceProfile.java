/*
 * Extends the base device profile with a permission list and a runtime permission set; the setters
 * and getters store and return the caller's own collections, uncopied and possibly null.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.profile.BaseDeviceProfile;

import java.util.List;
import java.util.Set;

public class DeviceProfile extends BaseDeviceProfile
{
    protected List<String> permissions;
    protected Set<String> runtimePermissions;

    public void setRuntimePermissions(Set<String> runtimePermissions)
    {
        this.runtimePermissions = runtimePermissions;
    }

    public void setPermissions(List<String> permissions)
    {
        this.permissions = permissions;
    }

    public List<String> getPermissions()
    {
        return this.permissions;
    }

    public Set<String> getRuntimePermissions()
    {
        return runtimePermissions;
    }
}
