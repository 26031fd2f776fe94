// Stand-in for Google's User Messaging Platform (com.google.android.ump), not served here: the
// parameters of a consent info update. The app sets none.
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
