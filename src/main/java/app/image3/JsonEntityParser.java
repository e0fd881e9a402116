/*
 * Streams a JSON object from an HTTP entity into a new bean through fastjson's JSONReader and sets
 * its fields by reflection through their setters. createReader opens the body, gunzipping it when
 * needed, and parseEntity hands it to parseObject. For each key, parseObject calls setFieldValue,
 * which reads scalars directly and recurses into parseObject or parseList for nested values. Keys
 * with no matching field or setter have their values read and dropped, so the reader stays in
 * step. Parse errors are printed and make the object null.
 */
package app.image3;

import app.util2.Logger2;
import com.alibaba.fastjson.JSONReader;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.protocol.HTTP;

public class JsonEntityParser {
    public static<T> T parseEntity(HttpEntity entity, Class<T> type, Class<?> typeEx) {
        Logger2.info("FastJsonUtil", "开始解析：" + Thread.currentThread().getName());
        // The timing brackets only the parse. The reader is closed afterwards whether parsing
        // returned normally or threw.
        long start = System.currentTimeMillis();
        JSONReader reader = createReader(entity);
        if (reader != null) {
            try {
                // typeEx supplies the concrete class for fields and list elements declared with a
                // type variable.
                T t = (T) parseObject(type, reader, typeEx);
                long end = System.currentTimeMillis();
                long diff = end - start;
                Logger2.info("FastJsonUtil", "解析时间：" + diff + "   ;  " + Thread.currentThread().getName());
                return  t;
            } finally {
                reader.close();
            }
        } else {
            return null;
        }
    }

    public static Object parseObject(Class<?> type, JSONReader reader, Class<?> typeEx) {
        Object bean = null;
        try {
            // Consumes an object start, then walks keys until the object ends; the object end
            // is consumed after the last key.
            reader.startObject();
            // newInstance needs an accessible no-argument constructor; without one, the catch
            // returns null for the whole object.
            bean = type.newInstance();
            while(reader.hasNext()) {
                Field field = ReflectUtils.getField(type, reader.readString());
                if (field != null) {
                    setFieldValue(type, field, bean, reader, typeEx);
                } else {
                    reader.readObject();
                }
            }
            reader.endObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bean;
    }

    public static void setFieldValue(Class<?> type, Field f, Object bean, JSONReader reader, Class<?> typeEx) {
        String fieldName = f.getName();
        Type genericType = f.getGenericType();
        Class<?> fieldType = f.getType();
        // 首字母大写的名字
        fieldName = fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
        // For a field named userName, the setter looked up is setUserName taking exactly the
        // field's declared class. A setter with any other parameter type is not found, and the
        // value is skipped.
        String setMethodName = "set" + fieldName;
        try {
            Method m = ReflectUtils.getMethod(type, setMethodName, new Class[]{fieldType});
            if (m == null) {
                reader.readObject();
                return;
            }
            // int and long use the reader's typed reads. float and double go through readObject
            // with the field's class, so fastjson does the conversion.
            if (fieldType == int.class || fieldType == Integer.class) {
                m.invoke(bean, reader.readInteger());
            } else if (fieldType == long.class || fieldType == Long.class){
                m.invoke(bean, reader.readLong());
            } else if (fieldType == float.class || fieldType == Float.class
                    || fieldType == double.class || fieldType == Double.class) {
                m.invoke(bean, reader.readObject(fieldType));
            } else if (fieldType == String.class) {
                m.invoke(bean, reader.readString());
            } else if (List.class.isAssignableFrom(fieldType)) {
                m.invoke(bean, parseList(f, reader, typeEx));
            } else {
                // A field declared with a type variable, such as T data, is parsed as typeEx, and
                // typeEx is not passed further down. An ordinary class field passes typeEx on to
                // its own nested fields.
                if (genericType instanceof TypeVariable) {
                    m.invoke(bean, parseObject(typeEx, reader, null));
                } else {
                    m.invoke(bean, parseObject(fieldType, reader, typeEx));
                }
            }
        } catch (Exception e) {
            // A failing setter or read is printed and leaves the field unset, and parseObject goes
            // on with the next key.
            e.printStackTrace();
        }
    }

    public static<T> List<T> parseList(Field f, JSONReader reader, Class<T> type) {
        Type fieldType = f.getGenericType();
        if (fieldType == null) return null;
        // Only a parameterized declaration such as List<Item> yields a list; a raw List field is
        // given null.
        if (fieldType instanceof ParameterizedType) {
            // A given type replaces a declared element type that is a type variable.
            ParameterizedType pt = (ParameterizedType) fieldType;
            Type actualType = pt.getActualTypeArguments()[0];
            if (type != null && actualType instanceof TypeVariable) {
                actualType = type;
            }
            List<T> list = new ArrayList<T>();
            reader.startArray();
            while (reader.hasNext()) {
                T bean = reader.readObject(actualType);
                list.add(bean);
            }
            reader.endArray();
            return list;
        } else {
            return null;
        }
    }

    public static JSONReader createReader(HttpEntity entity) {
        // A missing entity or a declared length of 0 gives null. An unknown, negative length still
        // goes on to open the stream.
        if (entity == null || entity.getContentLength() == 0) return null;
        JSONReader reader = null;
        try {
        	boolean gzip = false;
    		if (entity != null) {
    			Header header = entity.getContentEncoding();
    			if (header != null) {
    				HeaderElement[] headers = header.getElements();
    				for (int i = 0; i < headers.length; ++i) {
    					// Content-Encoding elements are compared without regard to case, so GZIP
    					// and gzip both switch to decompression.
    					if (headers[i].getName().equalsIgnoreCase("gzip")) {
    						gzip = true;
    						break;
    					}
    				}
    			}
    		}
    		if (gzip) {
                GZIPInputStream gis = new GZIPInputStream(entity.getContent());
                // The gzip branch decodes with the platform default charset, while the plain
                // branch fixes UTF-8.
                reader = new JSONReader(new InputStreamReader(gis));
            } else {
                reader = new JSONReader(new InputStreamReader(entity.getContent(), Charset.forName(HTTP.UTF_8)));
            }

        }catch (Exception e){
        	e.printStackTrace();
        }
        return reader;
    }
}
