// Stand-in for the Bukkit server API, not the server: only the members this project calls.
package org.bukkit.permissions;

public class Permission {
	private final String name;
	private PermissionDefault permissionDefault;

	public Permission(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PermissionDefault getDefault() {
		return permissionDefault;
	}

	public void setDefault(PermissionDefault permissionDefault) {
		this.permissionDefault = permissionDefault;
	}
}
