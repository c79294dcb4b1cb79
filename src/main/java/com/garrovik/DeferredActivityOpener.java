package com.garrovik;

class DeferredActivityOpener implements Runnable {
	
	final ActivityLoadCallback owner;
	DeferredActivityOpener(ActivityLoadCallback owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		// Requests the owner's activity again by rideId through the gateway, reusing the owner's
		// callback.
		owner.activity.gateway.getActivity(owner.activity.rideId, owner.activity.callback, true);
	}
}
