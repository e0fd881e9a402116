/*
 * Decodes a topic list answer held as raw JSON inside a loader Result and writes the outcome back
 * into that same Result. newParameterizedType builds TopicOffsetListData<clazz> at runtime so Gson
 * can decode the element type the caller chooses. parseTopicList sets status 1 with data and
 * message on success, or status 0 with an error message.
 */
package group.topic.loader;

import android.content.Context;

import app.imaging.GsonProvider;
import app.util2.CommonUtils2;

import com.elnoren.mobile.group.module.TopicOffsetData;
import com.elnoren.mobile.group.module.TopicOffsetListData;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

@NBSInstrumented
public class TopicDataLoader {

    // Builds a generic type such as TopicOffsetListData<clazz> so Gson can parse it.
    public static ParameterizedType newParameterizedType(
            final Class rawTypeClass, final Type... childTypes) {
        // The owner is null, which fits a top-level generic class. The childTypes array is
        // returned exactly as passed in.
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return childTypes;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return rawTypeClass;
            }
        };
    }

    /**
     * result must be non-null. With a null context it is only marked status 0 and gets no message.
     */
    public static void parseTopicList(Context context, Result result, Class clazz) {
        if (context == null) {
            result.setStatus(0);
            return;
        }
        // The application context is used only for error message lookups below.
        context = context.getApplicationContext();
        try {
            Type type = newParameterizedType(TopicOffsetListData.class, clazz);
            Gson gson = GsonProvider.get();
            String rawData = result.getRawData();
            // Parsing goes through the instrumentation wrapper whenever gson is a Gson instance. A
            // null rawData makes Gson return null, and result then keeps whatever it held before.
            TopicOffsetListData listData = (TopicOffsetListData) (!(gson instanceof Gson) ? gson.fromJson(rawData, type)
                    : NBSGsonInstrumentation.fromJson(gson, rawData, type));
            if (listData != null) {
                if (listData.getResult() == 1) {
                    if (listData.getData() != null) {
                        result.setStatus(1);
                        result.setData(listData.getData());
                        result.setMessage(listData.getMsg());
                        if (result.getData() == null) {
                            result.setData(new ListData<>());
                        }
                        TopicOffsetData topicOffsetData = (TopicOffsetData) result.getData();
                        // A missing list is replaced with an empty ArrayList, so readers of the
                        // data can iterate it without a null check.
                        if (topicOffsetData.getList() == null) {
                            topicOffsetData.setList(new ArrayList());
                        }
                    } else {
                        result.setStatus(0);
                        // A success flag with no data is reported as a parse failure, through the
                        // same message lookup a thrown JsonSyntaxException would get.
                        result.setMessage(CommonUtils2.getErrorMessage(context, new JsonSyntaxException("")));
                    }
                } else {
                    result.setStatus(0);
                    // The server's own error text is passed through as the message.
                    result.setMessage(listData.getErrorMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception thrown in the block, including a JSON syntax error or a failed cast,
            // ends as status 0 with a message built from that exception.
            result.setStatus(0);
            result.setMessage(CommonUtils2.getErrorMessage(context, e));
        }
    }
}
