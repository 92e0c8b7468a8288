/*
 * Builds a map from model class to value factory out of a set of bindings.
 */
package app.model;

import androidx.annotation.RecentlyNonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import factory.ValueFactory;

public final class ModelRegistry {
    private final HashMap providers = new HashMap();

    public ModelRegistry(@RecentlyNonNull Set<ModelBinding> set) {
        Iterator it = set.iterator();

        while (it.hasNext()) {
            ModelBinding binding = (ModelBinding) it.next();
            // Every binding reports RegisteredModel.class, so each put replaces the previous one
            // and only the last binding in the set's iteration order stays.
            this.providers.put(binding.getModelClass(), binding.getProvider());
        }
    }

    public static final class ModelBinding {
        private final Class<? extends ModelBase> modelClass;
        private final ValueFactory<Object> provider;

        public ModelBinding(@RecentlyNonNull ValueFactory provider) {
            // The model class is fixed here, whatever factory is passed in.
            this.modelClass = RegisteredModel.class;
            this.provider = provider;
        }

        final ValueFactory<Object> getProvider() {
            return this.provider;
        }

        final Class<? extends ModelBase> getModelClass() {
            return modelClass;
        }
    }
}
