package co.fentenex.plankton

import co.fentenex.plankton.annotations.IgnoreIfNotIncluded
import co.calnovik.game.core.helper.LogHelper
import org.aspectj.lang.ProceedingJoinPoint
import org.aspectj.lang.annotation.Around
import org.aspectj.lang.reflect.MethodSignature

@org.aspectj.lang.annotation.Aspect
class Aspect {
    private val TAG = "AbrAspect"

    /**
     * Wraps every method annotated with IgnoreIfNotIncluded; its body runs only when every class
     * listed for its dependency type loads.
     */
    @Around("execution(* *(..)) && @annotation(myAnnotation)")
    @Throws(Throwable::class)
    fun weaveJoinPoint(
        joinPoint: ProceedingJoinPoint,
        myAnnotation: IgnoreIfNotIncluded
    ): Any? {
        when (myAnnotation.type) {
            DependencyType.Ad -> {
                LogHelper.d(TAG, "Dependency type Ad")
                if (AbrUtils.areLibrariesIncluded(DependencyRegistry.adLibraryNames)) {
                    return joinPoint.proceed()
                }
            }

            DependencyType.Firebase -> {
                LogHelper.d(TAG, "Dependency type Firebase")
                if (AbrUtils.areLibrariesIncluded(DependencyRegistry.firebaseLibraryNames)) {
                    return joinPoint.proceed()
                }
            }

            DependencyType.PlayServices -> {
                LogHelper.d(TAG, "Dependency type PlayServices")
                if (AbrUtils.areLibrariesIncluded(DependencyRegistry.playServicesLibraryNames)) {
                    return joinPoint.proceed()
                }
            }

        }
        // Reached only when the check failed; an empty methodName skips the Unity notification.
        if (!myAnnotation.methodName.isEmpty()) {
            AbrUtils.sendUnityMessage(
                myAnnotation.methodName,
                myAnnotation.message
            )
        }
        // Returns default value of return type if intercept occurs
        val returnType = (joinPoint.signature as MethodSignature).returnType
        return if (returnType == Void.TYPE) {
            // 1) Void type
            // Return Unit if method return type should be void.
        } else if (returnType.isPrimitive) {
            // 2) Primitive type
            // Its zero value, read from a new one-element array
            java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(returnType, 1), 0)
        } else {
            // 3) Reference type
            // A new instance of the return type, or null without an accessible no-argument constructor
            try {
                returnType.newInstance()
            } catch (e: ReflectiveOperationException) {
                null
            }
        }
    }
}
