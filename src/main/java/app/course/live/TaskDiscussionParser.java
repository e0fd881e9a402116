/*
 * Parses responses for class tasks, discussion details and task actions into Result wrappers. Each
 * starts at status 0 with the raw text attached and rises to 1 only on a success flag. Discussion
 * details are read with org.json, which checks result before the data object goes to Gson. Action
 * replies go through SimpleData. Class tasks go through fillData, which reads the stored raw text
 * into a generic Data1 built by createParameterizedType, so the raw data must be set on the Result
 * before fillData runs.
 */
package app.course.live;

import com.elnoren.mobile.course.bean.DiscussionDetail;
import com.elnoren.mobile.fanya.ClassTask;
import com.gartetor.loader.Data1;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;

import app.json.GsonFactory;
import app.base2.util.StringUtils2;
import app.imaging.GsonProvider;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDiscussionParser {

    /**
     * Status 1 requires result to be 1. The discussion detail is then mapped from the data object
     * by GsonFactory.
     */
    public Result parseDiscussionDetailResult(String rawdata) {
        Result result = new Result();
        result.setRawData(rawdata);
        result.setStatus(0);

        if (StringUtils2.isInvalid(rawdata)) {
            return result;
        }

        try {
            JSONObject jsonObject = new JSONObject(rawdata);
            JSONObject data = null;
            int resultFlag = jsonObject.optInt("result");
            if (resultFlag == 1) {
                data = jsonObject.getJSONObject("data");
                // getJSONObject throws a JSONException when "data" is missing or not an object,
                // which this catch handles and leaves the status at 0.
                DiscussionDetail discussionDetail = GsonFactory.fromJson(data.toString(), DiscussionDetail.class);
                result.setStatus(1);
                result.setData(discussionDetail);
            } else {
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Result 1 gives status 1 with msg, and other values give status 0 with errorMsg. Any
     * exception while parsing resets status to 0.
     */
    public Result parseOperationResult(String rawdata) {
        Result result = new Result();
        result.setRawData(rawdata);
        result.setStatus(0);
        if (StringUtils2.isInvalid(rawdata)) {
            return result;
        }
        try {
            SimpleData simpleData = GsonProvider.getGson().fromJson(result.getRawData(), SimpleData.class);
            if (simpleData != null) {
                if (simpleData.getResult() == 1) {
                    result.setStatus(1);
                    result.setMessage(simpleData.getMsg());
                } else {
                    result.setStatus(0);
                    result.setMessage(simpleData.getErrorMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
        }
        return result;
    }

    /**
     * Same steps and outcomes as parseOperationResult.
     */
    public Result parseActionResult(String rawdata) {
        Result result = new Result();
        result.setRawData(rawdata);
        result.setStatus(0);
        if (StringUtils2.isInvalid(rawdata)) {
            return result;
        }
        try {
            SimpleData simpleData = GsonProvider.getGson().fromJson(result.getRawData(), SimpleData.class);
            if (simpleData != null) {
                if (simpleData.getResult() == 1) {
                    result.setStatus(1);
                    result.setMessage(simpleData.getMsg());
                } else {
                    result.setStatus(0);
                    result.setMessage(simpleData.getErrorMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
        }
        return result;
    }

    public Result parseClassTask(String rawdata) {
        Result result = new Result();
        result.setRawData(rawdata);
        result.setStatus(0);

        if (StringUtils2.isInvalid(rawdata)) {
            return result;
        }
        // The raw text must already be set, because fillData reads it back with getRawData instead
        // of taking the string as an argument.
        fillData(result, ClassTask.class);

        return result;
    }

    public Result parseDiscussionDetail(String rawdata) {
        Result result = new Result();
        result.setRawData(rawdata);
        result.setStatus(0);

        if (StringUtils2.isInvalid(rawdata)) {
            return result;
        }

        try {
            JSONObject jsonObject = new JSONObject(rawdata);
            JSONObject data = null;
            int resultFlag = jsonObject.optInt("result");
            if (resultFlag == 1) {
                data = jsonObject.getJSONObject("data");
                // Same flow as parseDiscussionDetailResult, with the same "data" handling.
                DiscussionDetail discussionDetail = GsonFactory.fromJson(data.toString(), DiscussionDetail.class);
                result.setStatus(1);
                result.setData(discussionDetail);
            } else {
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Deserializes the raw text as Data1 of cls. Status 1 needs result 1 and non-null data, and
     * then data and msg are copied. Result 1 without data gives status 0 with no message, and
     * other results give status 0 with errorMsg. A null parse leaves the Result as the caller set
     * it.
     */
    public static void fillData(Result result, final Class cls) {
        try {
            // Data1 of cls is built at runtime because cls is known only as a Class value, so Gson
            // can map data onto ClassTask or any other given type.
            ParameterizedType parameterizedType = createParameterizedType(Data1.class, cls);
            Data1 data = GsonProvider.getGson().fromJson(result.getRawData(), parameterizedType);
            if (data != null) {
                if (data.getResult() == 1) {
                    if (data.getData() != null) {
                        result.setStatus(1);
                        result.setData(data.getData());
                        result.setMessage(data.getMsg());
                    } else {
                        result.setStatus(0);
                    }
                } else {
                    result.setStatus(0);
                    result.setMessage(data.getErrorMsg());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
        }
    }

    //region public methods
    public static ParameterizedType createParameterizedType(final Class rawType, final Type... typeArguments) {
        // Same anonymous type as in CourseJsonParser: the given raw type and arguments, with a
        // null owner meaning the type is not nested.
        ParameterizedType parameterizedType = new ParameterizedType() {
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
        return parameterizedType;
    }

}
