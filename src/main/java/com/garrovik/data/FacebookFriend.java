/*
 * Carries one contact's id, first name, last name and medium profile picture value as a read-only
 * BasicContact, and compares instances by all four fields.
 */
package com.garrovik.data;

import com.google.common.base.Objects;

import java.io.Serializable;

public class FacebookFriend implements BasicContact, Serializable {
    private String id;
    private String firstname;
    private String lastname;
    private String profile_medium;

    public String getFacebookId() {
        return id;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    /**
     * Joins the two names with one space; a null part prints as the text null, so a missing last
     * name gives "Sam null".
     */
    public String getFullname() {
        return getFirstname() + " " + getLastname();
    }

    public String getProfileMedium() {
        return profile_medium;
    }

    @Override
    public boolean equals(Object object) {
        boolean areEqual = false;
        if (object instanceof FacebookFriend) {
            FacebookFriend compareTo = (FacebookFriend)object;
            // Each field is compared null-safely, so two friends whose matching fields are both
            // null are still equal.
            areEqual = (Objects.equal(this.id, compareTo.id)
                        && Objects.equal(this.firstname, compareTo.firstname)
                        && Objects.equal(this.lastname, compareTo.lastname)
                        && Objects.equal(this.profile_medium, compareTo.profile_medium));
        }

        return areEqual;
    }
}
