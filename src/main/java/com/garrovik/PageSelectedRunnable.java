package com.garrovik;

class PageSelectedRunnable implements Runnable {
    final PageChangeListener owner;

    PageSelectedRunnable(PageChangeListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The route is drawn before the map updates start.
        owner.activity.updateMapLocation();
        owner.activity.mapHelper.startUpdates();

    }
}
