/*
 * Both callbacks default to doing nothing, so a listener overrides only the one it needs.
 */
package animation;

/**
 * Told when an AnimatorChain starts playing and when it stops (at its end or when cancelled).
 */
public interface ChainListener {
    default void onStart() {
    }

    default void onStop() {
    }
}
