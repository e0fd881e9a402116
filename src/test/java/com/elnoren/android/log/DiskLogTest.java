package com.elnoren.android.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elnoren.android.crypto.Ciphertext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.cache.store.AbstractLogger;
import app.cache.store.DiskLogBuilder;
import app.cache.store.FileLogWriter;
import app.cache.store.Logger2;
import app.cache.store.NullDiskLogBuilder;
import app.crypto.CryptoFactory;

@RunWith(RobolectricTestRunner.class)
public class DiskLogTest {

    private File directory;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        directory = new File(context.getCacheDir(), "disk-log-test-" + System.nanoTime());
        // The Application configures the file log at start; each test begins without that config
        Logger2.config = null;
    }

    @After
    public void tearDown() {
        Logger2.config = null;
    }

    private String readOnlyLogFile() throws Exception {
        File[] files = directory.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".cxlog"));
        return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void writesPlainLogToTheDayFile() throws Exception {
        Logger2.createConfigBuilder(RuntimeEnvironment.getApplication()).setLogDirectory(directory).apply();

        Logger2.createFileLogBuilder().setPrefix("start").setTextLog("hello disk").enableRotate().enableAsync().write();

        String text = readOnlyLogFile();
        assertTrue(text, text.startsWith("log time: "));
        assertTrue(text, text.contains("\nstart\nhello disk"));
    }

    @Test
    public void encryptedLogDecryptsWithThePlainKey() throws Exception {
        Logger2.createConfigBuilder(RuntimeEnvironment.getApplication()).setLogDirectory(directory).setEncrypted(true).apply();

        Logger2.createFileLogBuilder().setTextLog("secret line").enableAsync().write();
        // An async encrypted write runs on the builder's executor; wait until it is done.
        DiskLogBuilder.writer.submit(() -> { }).get();

        String text = readOnlyLogFile();
        assertFalse(text, text.contains("secret line"));
        assertTrue(text, text.contains("key: " + Logger2.config.encryptedKey));
        String base64 = text.substring(text.indexOf("\nlog: ") + 6).trim();
        String json = CryptoFactory.aesDecryptor(Logger2.config.plainKey.getBytes(StandardCharsets.UTF_8))
                .decrypt(Ciphertext.create_base64(base64).gunzip())
                .getBytesString();
        assertTrue(json, json.contains(DiskLog.class.getName()));
        assertTrue(json, json.contains("secret line"));
    }

    @Test
    public void bufferedLoggerWritesStoredObjectAndLaterWarnings() throws Exception {
        Logger2.createConfigBuilder(RuntimeEnvironment.getApplication()).setLogDirectory(directory).apply();
        AbstractLogger logger = Logger2.getLogger().enableBuffering();

        logger.store("stored", "value", null);
        logger.warn("later warning");
        // The file logger's writes run on the writer's executor; wait until they are done.
        FileLogWriter.writeExecutor.submit(() -> { }).get();

        String text = readOnlyLogFile();
        assertTrue(text, text.contains("W/" + Logger2.tag + ": stored"));
        assertTrue(text, text.contains("W/" + Logger2.tag + ": later warning"));
    }

    @Test
    public void writerStopsAtMaxSize() throws Exception {
        File file = new File(directory, "limited.log");
        FileLogWriter.newBuilder(file, new TextLog("0123456789")).setMaxSize(8).setWriteString(true).setSynchronous(true).build();
        FileLogWriter.newBuilder(file, new TextLog("more")).setMaxSize(8).setWriteString(true).setSynchronous(true).build();

        assertEquals("0123456789", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void withoutConfigNothingIsWritten() {
        assertTrue(Logger2.createFileLogBuilder() instanceof NullDiskLogBuilder);
        Logger2.createFileLogBuilder().setTextLog("lost").enableRotate().enableAsync().write();

        assertFalse(directory.exists());
        assertNull(new DiskLog(null, null, "suffix only").string());
    }
}
