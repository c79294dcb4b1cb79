/*
 * Stops map updates after PageChangeListener posts it for a page other than the map page.
 */
package com.garrovik;

class PageDeselectedRunnable implements Runnable {
    final PageChangeListener owner;

    PageDeselectedRunnable(PageChangeListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.mapHelper.stopUpdates();
    }
}
