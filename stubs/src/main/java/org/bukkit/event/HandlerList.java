// Stand-in for the Bukkit API (which can't be had here): the stand-in server finds listeners by
// their parameter type, so this list holds nothing.
package org.bukkit.event;

public class HandlerList {
}
