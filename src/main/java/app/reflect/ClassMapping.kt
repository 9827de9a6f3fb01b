/*
 * Gives the boxed Java class for a KClass. It reads the underlying Java class and returns it
 * unchanged when it is not primitive. Otherwise it swaps in the wrapper class that matches the
 * primitive's type name.
 */
package app.reflect

import java.lang.Boolean as JavaBoolean
import java.lang.Character as JavaCharacter
import java.lang.Byte as JavaByte
import java.lang.Short as JavaShort
import java.lang.Integer as JavaInteger
import java.lang.Float as JavaFloat
import java.lang.Long as JavaLong
import java.lang.Double as JavaDouble
import java.lang.Void as JavaVoid
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        val clazz = (this as ClassBasedDeclarationContainer).jClass
        // For example, Int::class holds the primitive int class, whose name "int" maps to
        // java.lang.Integer, while String::class is returned here unchanged.
        if (!clazz.isPrimitive) return clazz as Class<T>

        // Map primitive classes to their boxed wrapper classes
        return when (clazz.name) {
            "boolean" -> JavaBoolean::class.java
            "char" -> JavaCharacter::class.java
            "byte" -> JavaByte::class.java
            "short" -> JavaShort::class.java
            "int" -> JavaInteger::class.java
            "float" -> JavaFloat::class.java
            "long" -> JavaLong::class.java
            "double" -> JavaDouble::class.java
            "void" -> JavaVoid::class.java
            else -> clazz
        } as Class<T>
    }
