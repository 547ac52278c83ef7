// Stand-in for Play Games v2 (com.google.android.gms.games), a game server and sign-in service that no
// registry serves and that is not rebuilt: a local player and an achievement table from achievements.txt.
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
