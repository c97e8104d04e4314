/*
 * Looks up a cached location once per loadLocation call and publishes it in a static volatile
 * field that AdLoadThread reads when it builds a request. It never asks for a fresh fix.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the ad request the device's last known location, where a location permission is granted.
 */
public class LocationHelper {

	/** The location that the last loadLocation found; null when it found none. */
	static volatile Location location;

	private final LocationManager manager;

	public LocationHelper(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void loadLocation(Context context) {
		Location found = null;
		// Without either location permission, no provider is asked and the field is reset to null.
		if (manager != null
				&& (context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
				|| context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)) {
			// getProviders names only the providers that the granted permission allows.
			for (String provider : manager.getProviders(true)) {
				// The first enabled provider with a cached fix wins, so the order of the providers
				// decides which fix is used.
				found = manager.getLastKnownLocation(provider);
				if (found != null) {
					break;
				}
			}
		}
		location = found;
	}
}
