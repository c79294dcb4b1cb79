/*
 * Four zone modes; ZoneTypeSwitchMap gives each of them a case number.
 */
package com.garrovik;

enum ZoneMode
{
    PACE,
    POWER,
    PREMIUM_NO_DATA,
    NOT_PREMIUM
}
