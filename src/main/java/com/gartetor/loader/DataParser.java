package com.gartetor.loader;

import android.content.Context;

import app.imaging.GsonProvider;
import app.util2.CommonUtils2;

import com.gartetor.to.TData;
import com.gartetor.to.TDataListNew;
import com.gartetor.to.TMsg;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Parses the raw JSON a {@link Result} carries. Server answers have the shape
 * {"result":1,"msg":"...","errorMsg":"...","data":...}: result 1 becomes status 1 with the data
 * and "msg", anything else status 0 with "errorMsg" as the message.
 */
public class DataParser {

    /**
     * Builds the generic type rawType&lt;typeArguments&gt; so Gson can parse into it.
     */
    public static ParameterizedType type(final Class rawType, final Type... typeArguments) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    /**
     * Sets only the status and message from the raw JSON.
     */
    public static void parseResultStatus(Context context, Result result) {
        try {
            JSONObject json = new JSONObject(result.getRawData());
            if (json.optInt("result") == 1) {
                result.setStatus(1);
                result.setMessage(json.optString("msg"));
            } else {
                result.setStatus(0);
                result.setMessage(json.optString("errorMsg", json.optString("msg")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(CommonUtils2.getErrorMessage(context, e));
        }
    }

    /**
     * Parses "data" as one object of the given class.
     */
    public static void parseObject(Context context, Result result, Class clazz) {
        try {
            TData data = GsonProvider.get().fromJson(result.getRawData(), type(TData.class, clazz));
            if (data == null) {
                throw new JsonSyntaxException("");
            }
            if (data.getResult() == 1) {
                result.setStatus(1);
                result.setData(data.getData());
                result.setMessage(data.getMsg());
            } else {
                result.setStatus(0);
                result.setMessage(data.getErrorMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(CommonUtils2.getErrorMessage(context, e));
        }
    }

    /**
     * Parses "data" as one page of a list ({@link ListData}) of the given class.
     */
    public static void parseList(Context context, Result result, Class clazz) {
        try {
            TData data = GsonProvider.get().fromJson(result.getRawData(), type(TData.class, type(ListData.class, clazz)));
            if (data == null) {
                throw new JsonSyntaxException("");
            }
            if (data.getResult() == 1) {
                ListData listData = (ListData) data.getData();
                if (listData == null) {
                    listData = new ListData();
                }
                if (listData.getList() == null) {
                    listData.setList(new ArrayList());
                }
                result.setStatus(1);
                result.setData(listData);
                result.setMessage(data.getMsg());
            } else {
                result.setStatus(0);
                result.setMessage(data.getErrorMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(CommonUtils2.getErrorMessage(context, e));
        }
    }

    /**
     * Parses "data" as a plain array of the given class; the result's data is a never-null list,
     * and the answer's "_from" goes to {@link Result#get_from()}.
     */
    public static void parseList3(Context context, Result result, Class clazz) {
        try {
            TDataListNew data = GsonProvider.get().fromJson(result.getRawData(), type(TDataListNew.class, clazz));
            if (data == null) {
                throw new JsonSyntaxException("");
            }
            if (data.getResult() == 1) {
                result.setStatus(1);
                result.setData(data.getData() != null ? data.getData() : new ArrayList());
                result.setMessage(data.getMsg());
                result.set_from(new JSONObject(result.getRawData()).optString("_from", null));
            } else {
                result.setStatus(0);
                result.setMessage(data.getErrorMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(CommonUtils2.getErrorMessage(context, e));
        }
    }

    /**
     * Parses an answer whose payload is in "msg" ({@link TMsg}); the payload becomes the data.
     */
    public static <T> void parseMsgObject(Result<T> result, Class<T> clazz) {
        TMsg<T> msg = GsonProvider.get().fromJson(result.getRawData(), type(TMsg.class, clazz));
        if (msg == null) {
            throw new JsonSyntaxException("");
        }
        if (msg.getResult() == 1) {
            result.setStatus(1);
            result.setData(msg.getMsg());
        } else {
            result.setStatus(0);
            result.setMessage(msg.getErrorMsg());
        }
    }
}
