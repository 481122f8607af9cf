/*
 * A single-argument function that returns an Object, usable as a Kotlin Function.
 */
package unnamed;

import kotlin.Function;

public interface Transform extends Function {
    Object invoke(Object receiver);
}
