// Stand-in for the desugar runtime's ThrowableExtension (a build tool's helper): prints a stack
// trace as Throwable.printStackTrace does.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
