// Stand-in for the Bukkit server API, not the server: only the members this project calls.
package org.bukkit.potion;

public class PotionEffect {
	private final PotionEffectType type;

	/** The host keeps an effect until it is removed: duration and amplifier are not played out. */
	public PotionEffect(PotionEffectType type, int duration, int amplifier) {
		this.type = type;
	}

	public PotionEffectType getType() {
		return type;
	}
}
