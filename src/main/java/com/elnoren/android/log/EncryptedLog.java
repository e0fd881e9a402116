/*
 * Builds a log record that carries app and device metadata plus an encrypted copy of another Log.
 * The builder collects the metadata and a Log. build() wraps that Log in a TypedLog, serializes it
 * to JSON and runs it through LogCipher. It then copies everything into an immutable EncryptedLog
 * through the builder's static getters. json() serializes the record with a custom adapter;
 * string() gives a plain "name: value" listing.
 */
package com.elnoren.android.log;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.IOException;
import java.util.UUID;

@NBSInstrumented
public class EncryptedLog extends Log {

    /**
     * Pretty-printing, lenient Gson whose registered adapter controls the exact JSON shape of
     * EncryptedLog.
     */
    public static final Gson EVENT_LOG_GSON = new GsonBuilder()
            .setLenient()
            .disableHtmlEscaping()
            .setPrettyPrinting()
            .registerTypeAdapter(EncryptedLog.class, new EncryptedLogTypeAdapter())
            .create();

    /**
     * Constant format version written into every record.
     */
    public final String version = "1.0";
    public final String id;

    public final String applicationId;
    public final String applicationInformation;

    public final String deviceInformation;

    /**
     * Holds the builder's keyId only when encryption succeeded; otherwise it stays null.
     */
    public final String key;
    /**
     * Holds the Base64 ciphertext, never the raw log text.
     */
    public final String log;

    public EncryptedLog(EncryptedLogBuilder builder) {
        this.id = EncryptedLogBuilder.getId(builder);

        this.applicationId = EncryptedLogBuilder.getApplicationId(builder);
        this.applicationInformation = EncryptedLogBuilder.getApplicationInformation(builder);

        this.deviceInformation = EncryptedLogBuilder.getDeviceInformation(builder);

        this.key = EncryptedLogBuilder.getKey(builder);
        this.log = EncryptedLogBuilder.getLog(builder);
    }

    @Nullable
    @Override
    public String string() {
        String text = "version: " + version;
        text += "\nid: " + id;

        text += "\napplicationId: " + applicationId;
        text += "\napplicationInformation: " + applicationInformation;

        text += "\ndeviceInformation: " + deviceInformation;

        text += "\nkey: " + key;
        text += "\nlog: " + log;

        return text;
    }

    @Override
    public String json() {
        Gson gson = EVENT_LOG_GSON;
        // EVENT_LOG_GSON is a non-null Gson, so the instanceof test holds and serialization goes
        // through NBSGsonInstrumentation.toJson.
        return !(gson instanceof Gson) ? gson.toJson(this) : NBSGsonInstrumentation.toJson(gson, this);
    }

    public static class EncryptedLogBuilder {

        public final String cipherSecret;
        public final String keyId;

        public String id;

        public String applicationId;
        public String applicationInformation;

        public String deviceInformation;

        public String key;
        public String encryptedLog;

        public Log log;

        public EncryptedLogBuilder(@NonNull String cipherSecret, @NonNull String keyId) {
            this.cipherSecret = cipherSecret;
            this.keyId = keyId;

            // Each builder starts with a random UUID id, which setId can replace.
            this.id = UUID.randomUUID().toString();
        }

        public static String getId(EncryptedLogBuilder builder) {
            return builder.id;
        }

        public static String getApplicationId(EncryptedLogBuilder builder) {
            return builder.applicationId;
        }

        public static String getApplicationInformation(EncryptedLogBuilder builder) {
            return builder.applicationInformation;
        }

        public static String getDeviceInformation(EncryptedLogBuilder builder) {
            return builder.deviceInformation;
        }

        public static String getKey(EncryptedLogBuilder builder) {
            return builder.key;
        }

        /**
         * Returns the encrypted text rather than the raw Log, so EncryptedLog.log is ciphertext or
         * null.
         */
        public static String getLog(EncryptedLogBuilder builder) {
            return builder.encryptedLog;
        }

        public EncryptedLogBuilder setId(String id) {
            this.id = id;
            return this;
        }

        public EncryptedLogBuilder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public EncryptedLogBuilder setApplicationInformation(String applicationInformation) {
            this.applicationInformation = applicationInformation;
            return this;
        }

        public EncryptedLogBuilder setDeviceInformation(String deviceInformation) {
            this.deviceInformation = deviceInformation;
            return this;
        }

        public EncryptedLogBuilder setLog(String log) {
            // A plain string is wrapped in TextLog so it follows the same Log path.
            return setLog(new TextLog(log));
        }

        public EncryptedLogBuilder setLog(Log log) {
            this.log = log;
            return this;
        }

        public EncryptedLog build() {
            Log log = null;
            if (this.log != null) {
                // Pairs the wrapped log's class name with its own JSON, and that pair is what gets
                // encrypted.
                log = new TypedLog(this.log.getClass().getName(), this.log.json());
            }

            String json = log != null ? log.json() : null;
            // Encrypt the serialized log only when a secret is available
            if (json != null && json.length() > 0 && cipherSecret != null) {
                try {
                    // The calls run in order: LogCipher's encrypt, then gzip on that result, then
                    // Base64 text.
                    this.encryptedLog = LogCipher.create(cipherSecret)
                            .encrypt(new LogCipher.Plaintext(json))
                            .gzip()
                            .getBytes_Base64()
                            .replace("\n", "");
                    this.key = keyId;
                } catch (Exception e) {
                    // On failure the exception is only printed, and build still returns a record
                    // without ciphertext or key.
                    e.printStackTrace();
                }
            }
            return new EncryptedLog(this);
        }

    }

    public static class EncryptedLogTypeAdapter extends TypeAdapter<EncryptedLog> {
        @Override
        public void write(com.google.gson.stream.JsonWriter out, EncryptedLog value) throws IOException {
            // Writes the seven fields in this fixed order, and the names here are the JSON keys.
            out.beginObject()
                    .name("version").value(value.version)
                    .name("id").value(value.id)
                    .name("applicationId").value(value.applicationId)
                    .name("applicationInformation").value(value.applicationInformation)
                    .name("deviceInformation").value(value.deviceInformation)
                    .name("key").value(value.key)
                    .name("log").value(value.log)
                    .endObject();
        }

        @Override
        public EncryptedLog read(com.google.gson.stream.JsonReader in) throws IOException {
            // Reading is not supported; deserializing an EncryptedLog through this adapter yields
            // null.
            return null;
        }
    }
}
