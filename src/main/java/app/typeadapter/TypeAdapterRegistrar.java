package app.typeadapter;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.gson.AttachmentTypeAdapter;
import com.google.gson.GsonBuilder;

import app.json.GsonConfigurator;

/**
 * Adds the app's own type adapters to the shared Gson of GsonFactory.
 */
public class TypeAdapterRegistrar implements GsonConfigurator {

    @Override
    public void configure(GsonBuilder builder) {
        builder.registerTypeAdapter(Attachment.class, new AttachmentTypeAdapter());
    }
}
