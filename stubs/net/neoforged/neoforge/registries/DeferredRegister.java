// Stand-in for NeoForge's deferred register: entries go into the registry when the mod bus runs registration.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;

/**
 * A duplicate name silently replaces the earlier entry, where NeoForge throws, and any
 * RegisterEvent runs registration, not only the one for this registry.
 */
public final class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final Map<Identifier, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        Identifier id = Identifier.fromNamespaceAndPath(namespace, name);
        entries.put(id, factory);
        return new DeferredHolder<>(registry, id);
    }

    public void register(IEventBus modBus) {
        modBus.addListener((RegisterEvent event) -> entries.forEach((id, factory) -> Registry.register(registry, id, factory.get())));
    }
}
