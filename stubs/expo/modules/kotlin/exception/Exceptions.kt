// Stand-in for expo-modules-core's exceptions (see README): an error with a code, as a promise is
// rejected with, and the one the module throws when the React context is gone.
package expo.modules.kotlin.exception

open class CodedException(val code: String, message: String?, cause: Throwable?) : RuntimeException(message, cause)

class Exceptions {
    class ReactContextLost : CodedException("ERR_REACT_CONTEXT_LOST", "O contexto do React foi perdido.", null)
}
