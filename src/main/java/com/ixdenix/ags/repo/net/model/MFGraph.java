/*
 * Immutable top-level wrapper around one MFFeature, which the constructor rejects if null;
 * features holds a single object, not a list.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.Intrinsics;

public final class MFGraph {
    private final MFFeature features;

    public MFGraph(MFFeature features) {
        Intrinsics.checkNotNullParameter(features, "features");
        this.features = features;
    }

    public final MFFeature getFeatures() {
        return this.features;
    }
}
