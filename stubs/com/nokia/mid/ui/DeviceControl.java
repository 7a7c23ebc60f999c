package com.nokia.mid.ui;

/**
 * Stand-in for Nokia's device API, which no registry serves. Only setLights, the one member the
 * game calls, is here; MicroEmulator has no backlight, so it does nothing.
 */
public class DeviceControl
{
	public static void setLights(int num, int level)
	{
	}
}
