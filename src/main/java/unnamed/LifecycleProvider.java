/*
 * Implemented by anything that hands out its LifecycleEventRegistry through getLifecycle.
 */
package unnamed;

public interface LifecycleProvider {
    LifecycleEventRegistry getLifecycle();
}
