/*
 * Base for lambda objects with a fixed arity. toString prints the first generic interface the
 * class declares and drops a leading "kotlin.jvm.functions." of 21 characters, so
 * "kotlin.jvm.functions.Function1<...>" prints as "Function1<...>".
 */
package reflect.fallback;

import java.io.Serializable;

public abstract class LambdaBase implements ArityFunction, Serializable {

    public final int arity;

    public LambdaBase(int arity) {
        this.arity = arity;
    }

    @Override
    public final int getArity() {
        return arity;
    }

    @Override
    public final String toString() {
        ReflectionFactory factory = Reflection.factory;
        factory.getClass();
        // render the implemented function interface, without its package prefix
        String obj = getClass().getGenericInterfaces()[0].toString();
        if (obj.startsWith("kotlin.jvm.functions.")) {
            obj = obj.substring(21);
        }
        Intrinsics.checkNotNullExpressionValue(obj, "renderLambdaToString(this)");
        return obj;
    }
}
