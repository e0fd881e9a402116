/*
 * Keeps one process-wide FileOpener resolver in a static field; builder().setResolver(...).apply()
 * replaces it, and getInstance returns the latest one. Until a resolver is applied, the default
 * opener returns null for every call.
 */
package app.files;

import android.support.annotation.NonNull;

/** A holder of the current resolver. */
public class ResolverHolder {
    public static class Resolver {
        public final FileOpener resolver;
        public Resolver(ResolverBuilder builder) {
            resolver = builder.resolver;
        }

        public static class ResolverBuilder {
            // Resolves nothing unless another resolver is set.
            public FileOpener resolver = (context, uri, type) -> null;

            public ResolverBuilder setResolver(@NonNull FileOpener resolver) {
                this.resolver = resolver;
                return this;
            }

            public Resolver build() {
                return new Resolver(this);
            }

            /**
             * Builds and installs in one step; build alone leaves the current instance untouched.
             */
            public void apply() {
                Resolver resolver = build();
                setInstance(resolver);
            }
        }
    }

    /**
     * Starts from a builder that was never given a resolver, so it holds the null-returning
     * default.
     */
    public static Resolver instance = ResolverHolder.builder().build();
    public static Resolver setInstance(Resolver resolver) {
        instance = resolver;
        return resolver;
    }

    @NonNull
    public static Resolver.ResolverBuilder builder() {
        return new Resolver.ResolverBuilder();
    }

    @NonNull
    public static Resolver getInstance() {
        return instance;
    }
}
