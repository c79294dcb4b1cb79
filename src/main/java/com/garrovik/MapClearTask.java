/*
 * Removes every marker, polyline and other overlay from the owner's map when run.
 */
package com.garrovik;

class MapClearTask implements Runnable {

    final SnakeMapController owner;

    MapClearTask(SnakeMapController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.mapFragment.getMap().clear();
    }
}
