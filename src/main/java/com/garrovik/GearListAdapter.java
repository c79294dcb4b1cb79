/*
 * Serves the host athlete's bikes or shoes by position: bikes when the host's activity type is
 * cycling, shoes otherwise. Both arrays are read once, at construction.
 */
package com.garrovik;

import com.garrovik.data.Gear;

class GearListAdapter {
  private Gear[] bikes;
  private Gear[] shoes;
  final ProfileActivity host;

  public GearListAdapter(ProfileActivity host) {
    this.host = host;
    loadGear();
  }

  public int getCount() {
    return host.activityType == SportType.CYCLING ? bikes.length : shoes.length;
  }

  public Gear getGear(int position) {
    // Positions at or past the count return null rather than indexing the array.
    if (position < getCount()) {
      return host.activityType == SportType.CYCLING ? bikes[position] : shoes[position];
    } else {
      return null;
    }
  }

  private synchronized void loadGear() {
    bikes = host.athlete.getBikes();
    shoes = host.athlete.getShoes();
  }
}
