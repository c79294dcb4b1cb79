package com.garrovik;

class DeferredActivityOpener implements Runnable {
	
	final ActivityLoadCallback owner;
	DeferredActivityOpener(ActivityLoadCallback owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		// Requests the owner's activity again by its id through the gateway, reusing the owner's
		// callback.
		owner.activity.gateway.getActivity(owner.activity.activityId, owner.activity.activityReceiver, true);
	}
}
