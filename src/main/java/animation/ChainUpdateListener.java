/*
 * One abstract method, so a lambda can implement it. The value is the first animator's
 * interpolated fraction, which an overshooting interpolator can push outside 0 to 1.
 */
package animation;

/**
 * Told on every frame of a playing AnimatorChain, with the fraction of its duration played.
 */
public interface ChainUpdateListener {
    void onUpdate(float fraction);
}
