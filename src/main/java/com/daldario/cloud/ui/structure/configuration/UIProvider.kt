/*
 * Shared base for the providers: subclasses replace baseConfig in init, callers may assign
 * configure, and reading configure yields a lambda that runs baseConfig and then the assigned
 * action on one adapter.
 */
package com.daldario.cloud.ui.structure.configuration

/**
 * Abstract holder for UI components configuration handling.
 */
@Deprecated("Will be removed in future release")
abstract class UIProvider<Factory, Adapter, DataElement> {
    abstract var overrideFactory: Factory
    open var customize: ((Adapter, dataElement: DataElement?) -> Adapter)? = null

    protected var baseConfig: (Adapter) -> Adapter = { it }
    private var configureAction: (Adapter) -> Adapter = baseConfig

    /**
     * Both actions' return values are discarded and the original adapter is returned, so a custom
     * action must change the adapter in place.
     */
    open var configure: (Adapter) -> Adapter
        get() = { adapter: Adapter ->
            baseConfig(adapter)
            if (baseConfig != configureAction)
                configureAction(adapter)
            adapter
        }
        set(value) {
            configureAction = value
        }

    internal open fun revertChanges(adapter: Adapter) {
        if (customize != null) {
            configure(adapter)
        }
    }
}
