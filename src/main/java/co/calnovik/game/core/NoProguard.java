package co.calnovik.game.core;

/**
 * Marker for classes whose names and members must survive shrinking, since callers outside the SDK
 * use them.
 */
public interface NoProguard {
}
