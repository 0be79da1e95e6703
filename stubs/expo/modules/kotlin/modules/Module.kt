// Stand-in for expo-modules-core's Module and ModuleDefinition (see README): a module builds its
// definition (name, events, OnCreate, OnDestroy, Function and AsyncFunction of the arities in use),
// and ExpoRuntime calls it. Arguments are converted to the declared Int, Double and Boolean types.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

abstract class Module {
    lateinit var appContext: AppContext

    abstract fun definition(): ModuleDefinitionBuilder

    fun sendEvent(name: String, body: Map<String, Any?>) = appContext.eventSink(name, body)
}

class FunctionEntry(val async: Boolean, val types: List<Class<*>>, val call: (List<Any?>) -> Any?)

class ModuleDefinitionBuilder {
    var name = ""
    val events = mutableListOf<String>()
    var onCreate: () -> Unit = {}
    var onDestroy: () -> Unit = {}
    val functions = HashMap<String, FunctionEntry>()

    fun Name(name: String) { this.name = name }
    fun Events(vararg names: String) { events += names }
    fun OnCreate(body: () -> Unit) { onCreate = body }
    fun OnDestroy(body: () -> Unit) { onDestroy = body }

    fun register(name: String, async: Boolean, types: List<Class<*>>, call: (List<Any?>) -> Any?) {
        functions[name] = FunctionEntry(async, types, call)
    }

    fun Function(name: String, body: () -> Any?) = register(name, false, listOf()) { body() }

    inline fun <reified P0, reified P1, reified P2, reified P3> Function(name: String, crossinline body: (P0, P1, P2, P3) -> Any?) =
        register(name, false, listOf(P0::class.java, P1::class.java, P2::class.java, P3::class.java)) {
            body(it[0] as P0, it[1] as P1, it[2] as P2, it[3] as P3)
        }

    fun AsyncFunction(name: String, body: () -> Any?) = register(name, true, listOf()) { body() }

    inline fun <reified P0> AsyncFunction(name: String, crossinline body: (P0) -> Any?) =
        register(name, true, listOf(P0::class.java)) { body(it[0] as P0) }

    inline fun <reified P0, reified P1> AsyncFunction(name: String, crossinline body: (P0, P1) -> Any?) =
        register(name, true, listOf(P0::class.java, P1::class.java)) { body(it[0] as P0, it[1] as P1) }

    inline fun <reified P0, reified P1, reified P2, reified P3> AsyncFunction(name: String, crossinline body: (P0, P1, P2, P3) -> Any?) =
        register(name, true, listOf(P0::class.java, P1::class.java, P2::class.java, P3::class.java)) {
            body(it[0] as P0, it[1] as P1, it[2] as P2, it[3] as P3)
        }

    inline fun <reified P0, reified P1, reified P2, reified P3, reified P4, reified P5, reified P6> AsyncFunction(
        name: String, crossinline body: (P0, P1, P2, P3, P4, P5, P6) -> Any?
    ) = register(name, true, listOf(P0::class.java, P1::class.java, P2::class.java, P3::class.java, P4::class.java, P5::class.java, P6::class.java)) {
        body(it[0] as P0, it[1] as P1, it[2] as P2, it[3] as P3, it[4] as P4, it[5] as P5, it[6] as P6)
    }
}

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(block)
