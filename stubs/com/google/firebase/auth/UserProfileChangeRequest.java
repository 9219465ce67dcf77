// Stand-in for Firebase Auth (not served), for this project's runs and tests: a profile change for
// FirebaseUser.updateProfile. Only a display name set through the Builder is changed; setting it
// to null removes the stored name.
package com.google.firebase.auth;

public class UserProfileChangeRequest {

    private final String displayName;
    final boolean changesDisplayName;

    private UserProfileChangeRequest(String displayName, boolean changesDisplayName) {
        this.displayName = displayName;
        this.changesDisplayName = changesDisplayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public static class Builder {

        private String displayName;
        private boolean changesDisplayName;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            this.changesDisplayName = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName, changesDisplayName);
        }
    }
}
