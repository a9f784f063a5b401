// Stand-in for the Bukkit API (which can't be had here): a primed TNT entity.
package org.bukkit.entity;

import org.bukkit.Location;

public class TNTPrimed extends Entity {
	public TNTPrimed(Location location) {
		super(location);
	}
}
