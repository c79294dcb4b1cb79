// Stand-in for HockeyApp's update check task (net.hockeyapp.android), which no registry serves.
package net.hockeyapp.android;

/**
 * An update check that can be detached from the screen that started it. No update server can be
 * reached here, so the stand-in checks nothing and detaching has nothing to let go of.
 */
public class CheckUpdateTask {
    public void detach() {
    }
}
