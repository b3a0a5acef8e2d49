/*
 * Stand-in for Firebase JobDispatcher's Job and its Builder (com.firebase:firebase-jobdispatcher is not served by any
 * registry here): only the members EdyFirebaseInstanceIdService uses, with the Builder's tag (c) and constraints (f)
 * under the app's obfuscated field names.
 */
package com.firebase.jobdispatcher;

import f.c.a.q;

public final class Job {

    final Class<? extends q> service;
    final String tag;
    final int[] constraints;

    Job(Builder builder) {
        this.service = builder.service;
        this.tag = builder.c;
        this.constraints = builder.f == null ? new int[0] : builder.f.clone();
    }

    public static final class Builder {
        Class<? extends q> service;

        /** The job's tag: one scheduled job per tag. */
        public String c;

        /** Constraints, as the library numbers them: 1 unmetered network, 2 any network, 4 charging, 8 idle. */
        public int[] f;

        Builder() {
        }

        public Builder setService(Class<? extends q> service) {
            this.service = service;
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
