/*
 * Marks Provider implementations that DoubleCheckProvider.wrap accepts for memoization.
 */
package provider;

import javax.inject.Provider;

public interface ScopedProvider<T> extends Provider<T> {}
