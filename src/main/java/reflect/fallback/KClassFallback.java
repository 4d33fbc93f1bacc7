/*
 * Wraps a Java Class for use without Kotlin reflection. Two wrappers are equal when they hold
 * equal classes, the hash code is the class's own, and toString adds a note that Kotlin reflection
 * is unavailable.
 */
package reflect.fallback;

public final class KClassFallback implements ClassBasedDeclarationContainer {

    public final Class jClass;

    public KClassFallback(Class jClass) {
        Intrinsics.checkNotNullParameter(jClass, "jClass");
        this.jClass = jClass;
    }

    @Override
    public final Class getJClass() {
        return jClass;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof KClassFallback) {
            Class cls = ((KClassFallback) obj).jClass;
            if (Intrinsics.areEqual(this.jClass, cls)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.jClass.hashCode();
    }

    @Override
    public final String toString() {
        return this.jClass.toString() + " (Kotlin reflection is not available)";
    }
}
