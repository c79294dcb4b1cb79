package com.garrovik;

class PageSelectedRunnable implements Runnable {
    final PageChangeListener owner;

    PageSelectedRunnable(PageChangeListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // onPageShown runs before the ride controller starts.
        owner.activity.onPageShown();
        owner.activity.rideController.start();

    }
}
