/*
 * Pairs a field name with annotations stored under their annotation type. A descriptor is created
 * either bare through of, or through Builder, which collects annotations and hands build an
 * unmodifiable copy. equals and hashCode cover both the name and the annotation map, so two
 * descriptors with the same name but different annotations are not equal.
 */
package encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a description of a field with string name as an identifier and a map of properties
 */
@SuppressWarnings("unchecked")
public final class FieldDescriptor {

    private final String name;
    /**
     * Keys are annotation types and values are the annotation instances themselves; getAnnotation
     * relies on this pairing for its cast.
     */
    private final Map<Class<?>, Object> properties;

    private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    @NonNull
    public static Builder builder(@NonNull String name) {
        return new Builder(name);
    }

    @NonNull
    public static FieldDescriptor of(@NonNull String name) {
        return new FieldDescriptor(name, Collections.<Class<?>, Object>emptyMap());
    }

    @NonNull
    public String getName() {
        return name;
    }

    @Nullable
    public <T extends Annotation> T getAnnotation(@NonNull Class<T> annotationClass) {
        // The cast is unchecked but matches, because Builder.add stores each annotation under its
        // own annotationType(). Returns null when no annotation of that type was added.
        return (T) properties.get(annotationClass);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof FieldDescriptor)) {
            return false;
        }

        FieldDescriptor that = (FieldDescriptor) o;

        return name.equals(that.name) && properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        // Combines the same two parts that equals compares, so equal descriptors always hash the
        // same.
        return 31 * name.hashCode() + properties.hashCode();
    }

    @Override
    public @NonNull String toString() {
        return "FieldDescriptor{"
                + "name=" + name + ", properties="
                + properties.values() + "}";
    }

    public static final class Builder {
        private final String name;
        /**
         * Stays null until the first add. build then uses an empty map, so a descriptor without
         * annotations equals one made with of.
         */
        private Map<Class<?>, Object> properties = null;

        Builder(String name) {
            this.name = name;
        }

        @NonNull
        public FieldDescriptor build() {
            // build copies the map, so calling add on the same builder afterwards never changes
            // descriptors that were already built.
            return new FieldDescriptor(
                    name,
                    properties == null
                            ? Collections.<Class<?>, Object>emptyMap()
                            : Collections.unmodifiableMap(new HashMap<>(properties)));
        }

        @NonNull
        public <T extends Annotation> Builder add(@NonNull T annotation) {
            if (properties == null) {
                properties = new HashMap<>();
            }
            // A second annotation of the same type replaces the first, since both share the map
            // key.
            properties.put(annotation.annotationType(), annotation);
            return this;
        }
    }
}
