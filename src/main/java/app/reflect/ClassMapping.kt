package app.reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/**
 * Primitive classes map to their boxed wrappers, e.g. Int::class gives java.lang.Integer. Other
 * classes come back unchanged.
 */
@Suppress("UNCHECKED_CAST")
val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        // A KClass that does not implement this container fails with ClassCastException.
        val clazz = (this as ClassBasedDeclarationContainer).jClass
        if (!clazz.isPrimitive) return clazz as Class<T>

        // Map primitive classes to their boxed wrapper classes
        return when (clazz.name) {
            "boolean" -> java.lang.Boolean::class.java
            "char" -> java.lang.Character::class.java
            "byte" -> java.lang.Byte::class.java
            "short" -> java.lang.Short::class.java
            "int" -> java.lang.Integer::class.java
            "float" -> java.lang.Float::class.java
            "long" -> java.lang.Long::class.java
            "double" -> java.lang.Double::class.java
            "void" -> java.lang.Void::class.java
            else -> clazz
        } as Class<T>
    }
