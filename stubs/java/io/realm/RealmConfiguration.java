/*
 * Stands in for Realm's io.realm.RealmConfiguration: where a Realm lives (directory + name), which
 * classes it holds and at which schema version. Every Realm is kept in memory (ObjectStore), so
 * the path only names the store.
 */
package io.realm;

import io.realm.annotations.RealmModule;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

public class RealmConfiguration {

    final String path;
    final long schemaVersion;
    final RealmMigration migration;
    final Set<Class<? extends RealmModel>> classes;

    private RealmConfiguration(Builder builder) {
        File file = new File(builder.directory, builder.name);
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            path = file.getAbsolutePath();
        }
        this.path = path;
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
        this.classes = new LinkedHashSet<>(builder.classes);
    }

    public static class Builder {
        private File directory;
        private String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;
        private final Set<Class<? extends RealmModel>> classes = new LinkedHashSet<>();

        /** Defaults to default.realm in the files directory of the context given to Realm.init. */
        public Builder() {
            if (Realm.applicationContext == null) {
                throw new IllegalStateException("Realm.init has not run yet, so there is no default directory");
            }
            directory = Realm.applicationContext.getFilesDir();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("the Realm file name is null or empty");
            }
            name = filename;
            return this;
        }

        public Builder directory(File directory) {
            if (directory == null) {
                throw new IllegalArgumentException("the Realm directory is null");
            }
            this.directory = directory;
            return this;
        }

        /** Replaces the classes with those listed by the modules' @RealmModule annotations. */
        public Builder modules(Object baseModule, Object... additionalModules) {
            classes.clear();
            addModule(baseModule);
            for (Object module : additionalModules) {
                addModule(module);
            }
            return this;
        }

        private void addModule(Object module) {
            RealmModule annotation = module == null ? null : module.getClass().getAnnotation(RealmModule.class);
            if (annotation == null) {
                throw new IllegalArgumentException(module + " carries no @RealmModule annotation");
            }
            for (Class<?> clazz : annotation.classes()) {
                classes.add(clazz.asSubclass(RealmModel.class));
            }
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("negative schema version " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) {
                throw new IllegalArgumentException("the migration is null");
            }
            this.migration = migration;
            return this;
        }

        /** Every Realm is kept in memory here, for the life of the process, so this changes nothing. */
        public Builder inMemory() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
