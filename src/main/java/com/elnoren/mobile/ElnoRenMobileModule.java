/*
 * Configures Guice to bind the preference name "ssreader" for @SharedPreferencesName injection and
 * a "uniqueId" string read from UniqueIdStore when configure runs; getSharedPreferences opens that
 * same preferences file directly.
 */
package com.elnoren.mobile;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import app.zenvario.UniqueIdStore;

import roboguice.inject.SharedPreferencesName;

public class ElnoRenMobileModule extends AbstractModule {
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("ssreader", Context.MODE_PRIVATE);
    }

    @Override
    public void configure() {
        this.bindConstant().annotatedWith(SharedPreferencesName.class).to("ssreader");
        this.bindConstant().annotatedWith(Names.named("uniqueId")).to(String.valueOf(
                UniqueIdStore.peekInstance().getUniqueInt()));
    }
}
