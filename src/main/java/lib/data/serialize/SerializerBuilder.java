package lib.data.serialize;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import data.parse.base.annotation.ApiField;
import lib.data.serialize.annotation.DbColumn;
import support.util.bean.annotation.BeanField;

/**
 * Builds the Gson that stores beans as JSON. After configure(), only fields marked with DbColumn,
 * BeanField or ApiField are written and read; view state such as spans, tags and SDK objects
 * stays out of the stored text.
 */
public class SerializerBuilder {
    public GsonBuilder gsonBuilder = new GsonBuilder();

    public SerializerBuilder configure() {
        gsonBuilder.setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getAnnotation(DbColumn.class) == null
                        && f.getAnnotation(BeanField.class) == null
                        && f.getAnnotation(ApiField.class) == null;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        });
        return this;
    }

    public Gson build() {
        return gsonBuilder.create();
    }
}
