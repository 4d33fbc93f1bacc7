/*
 * Chooses the reflection factory once, when the class loads. It uses an instance of
 * ReflectionFactoryImpl found by name if that class loads and casts, and otherwise a plain
 * ReflectionFactory.
 */
package reflect.fallback;

public abstract class Reflection {

    public static final ReflectionFactory factory;

    static {
        ReflectionFactory instance;
        // use the full reflection implementation when it is on the classpath, else the plain factory
        try {
            Object objNewInstance = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
            instance = (ReflectionFactory) objNewInstance;
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ignored) {
            instance = null;
        }
        if (instance == null) {
            instance = new ReflectionFactory();
        }
        factory = instance;
    }

    /**
     * Returns a new ClassReference on every call; the factory is read but not used to build it.
     */
    public static ClassReference getOrCreateKotlinClass(Class jClass) {
        ReflectionFactory factory = Reflection.factory;
        factory.getClass();
        return new ClassReference(jClass);
    }
}
