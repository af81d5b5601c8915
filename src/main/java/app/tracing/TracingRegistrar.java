/*
 * Wraps each Firebase component that has a name, so its factory call is bracketed by
 * SearchEngine.beginTrace and endTrace. Unnamed components pass through unchanged, and the
 * returned list keeps the registrar's order.
 */
package app.tracing;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public class TracingRegistrar implements ComponentRegistrarProcessor {

    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
        List<Component<?>> components = new ArrayList<>();

        for (Component<?> component : registrar.getComponents()) {
            Component<?> wrapped = component;
            String componentName = component.getName();
            if (componentName != null) {
                // The original component is captured so the wrapper delegates to its factory,
                // changing only the factory.
                wrapped = component.withFactory(container -> {
                    // endTrace runs in finally, so begin and end stay paired even when the factory
                    // throws.
                    try {
                        SearchEngine.beginTrace(componentName);
                        return component.getFactory().create(container);
                    } finally {
                        SearchEngine.endTrace();
                    }
                });
            }
            components.add(wrapped);
        }

        return components;
    }
}
