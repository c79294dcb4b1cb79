package com.garrovik.ui;

import com.garrovik.data.Athlete;

/**
 * Callback interface that receives a selected Athlete through onAthleteSelected.
 */
public interface AthleteSelectionListener {

    public void onAthleteSelected(Athlete athlete);

}
