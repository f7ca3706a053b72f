// Stand-in for Firebase Auth: settings of an e-mail sign-in link; this stand-in uses only the url
// (the base of the link) and keeps the other values as given.
package com.google.firebase.auth;

public class ActionCodeSettings {
    private final String url;
    private final boolean handleCodeInApp;
    private final String iosBundleId;
    private final String androidPackageName;
    private final boolean androidInstallApp;
    private final String androidMinimumVersion;

    private ActionCodeSettings(Builder b) {
        url = b.url;
        handleCodeInApp = b.handleCodeInApp;
        iosBundleId = b.iosBundleId;
        androidPackageName = b.androidPackageName;
        androidInstallApp = b.androidInstallApp;
        androidMinimumVersion = b.androidMinimumVersion;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Package-private here, though the real class exposes getUrl publicly.
     */
    String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "ActionCodeSettings(url=" + url + ", handleCodeInApp=" + handleCodeInApp
                + ", iosBundleId=" + iosBundleId + ", androidPackageName=" + androidPackageName
                + ", androidInstallApp=" + androidInstallApp
                + ", androidMinimumVersion=" + androidMinimumVersion + ")";
    }

    public static class Builder {
        private String url;
        private boolean handleCodeInApp;
        private String iosBundleId;
        private String androidPackageName;
        private boolean androidInstallApp;
        private String androidMinimumVersion;

        private Builder() {
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setHandleCodeInApp(boolean handleCodeInApp) {
            this.handleCodeInApp = handleCodeInApp;
            return this;
        }

        public Builder setIOSBundleId(String iosBundleId) {
            this.iosBundleId = iosBundleId;
            return this;
        }

        public Builder setAndroidPackageName(String packageName, boolean installIfNotAvailable,
                                             String minimumVersion) {
            this.androidPackageName = packageName;
            this.androidInstallApp = installIfNotAvailable;
            this.androidMinimumVersion = minimumVersion;
            return this;
        }

        /**
         * Builds even when no url was set, unlike the real builder, which throws
         * IllegalArgumentException; here a missing url is rejected only later, by
         * sendSignInLinkToEmail.
         */
        public ActionCodeSettings build() {
            return new ActionCodeSettings(this);
        }
    }
}
