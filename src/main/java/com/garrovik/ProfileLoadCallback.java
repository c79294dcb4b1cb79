/*
 * Base gateway listener for profile loads: it shows the host's progress indicator on start, hides
 * it on finish, and shows dialogs in the host's dialog panel.
 */
package com.garrovik;

import com.garrovik.persistence.DialogGatewayListener;
import com.garrovik.ui.DialogPanel;

class ProfileLoadCallback<T> extends DialogGatewayListener<T> {
  final ProfileActivity host;

  ProfileLoadCallback(final ProfileActivity host) {
    this.host = host;
  }

  @Override
  protected void onStart() {
    host.showProgress();
  }

  @Override
  protected void onFinish() {
    host.hideProgress();
  }

  @Override
  protected DialogPanel getDialogPanel() {
    return host.dialogPanel;
  }
}
