/*
 * Tags a function with a DependencyType and kept at runtime, so reflection can read it.
 */
package co.fentenex.plankton.annotations

import co.fentenex.plankton.DependencyType

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class IgnoreIfNotIncluded(
    val message: String = "",
    val methodName: String = "",
    val type: DependencyType
)
