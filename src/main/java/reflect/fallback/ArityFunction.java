/*
 * A function type that also reports its arity as an int.
 */
package reflect.fallback;

import function.Function;

public interface ArityFunction extends Function {
    int getArity();
}
