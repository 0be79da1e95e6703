// Stand-in for the Expo runtime and expo-modules-core's Promise and AppContext (see README). The
// host (the example, the tests) creates a module with its app context, runs OnCreate and OnDestroy,
// calls a function by name with arguments, and receives the events the module sends.
package expo.modules.kotlin

import android.content.Context
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

interface Promise {
    fun resolve(value: Any?)

    fun reject(code: String, message: String?, cause: Throwable?)
}

class AppContext(val reactContext: Context?, val eventSink: (String, Map<String, Any?>) -> Unit)

class ExpoRuntime(reactContext: Context, module: Module) {
    /** The events sent, in order: name and body. */
    val events = CopyOnWriteArrayList<Pair<String, Map<String, Any?>>>()
    var onEvent: (String, Map<String, Any?>) -> Unit = { _, _ -> }
    private val definition = module.run {
        appContext = AppContext(reactContext) { name, body -> events += name to body; onEvent(name, body) }
        definition()
    }

    fun create() = definition.onCreate()

    fun destroy() = definition.onDestroy()

    /** Calls a function; an async one settles the future through its Promise. */
    fun callAsync(name: String, vararg args: Any?): CompletableFuture<Any?> {
        val future = CompletableFuture<Any?>()
        val promise = object : Promise {
            override fun resolve(value: Any?) { future.complete(value) }
            override fun reject(code: String, message: String?, cause: Throwable?) {
                future.completeExceptionally(CodedException(code, message, cause))
            }
        }
        try {
            val entry = definition.functions[name] ?: throw IllegalArgumentException("função desconhecida: $name")
            var next = 0
            val values = entry.types.map { if (it == Promise::class.java) promise else convert(args.getOrNull(next++), it) }
            val result = entry.call(values)
            if (Promise::class.java !in entry.types) future.complete(result.takeIf { it != Unit })
        } catch (e: Throwable) {
            promise.reject((e as? CodedException)?.code ?: e.javaClass.simpleName, e.message, e)
        }
        return future
    }

    /** Calls a function and waits for its result; a rejection is thrown as a CodedException. */
    fun call(name: String, vararg args: Any?): Any? = try {
        callAsync(name, *args).get(10, TimeUnit.MINUTES)
    } catch (e: ExecutionException) {
        throw e.cause!!
    }

    private fun convert(value: Any?, type: Class<*>): Any? = if (value == null) null else when (type.kotlin.javaObjectType) {
        Int::class.javaObjectType -> (value as? Number)?.toInt() ?: value.toString().toInt()
        Double::class.javaObjectType -> (value as? Number)?.toDouble() ?: value.toString().toDouble()
        Boolean::class.javaObjectType -> value as? Boolean ?: value.toString().toBoolean()
        else -> value
    }
}
