/*
 * Turns formatting taps from an editor panel into JSON command strings, tracking two
 * EditingItemStatus snapshots: originalStatus, the formatting last reported for the selection, and
 * editingStatus, the state the buttons have moved to. Each build*Script method first writes its
 * argument into editingStatus. Toggles and justification then emit a command only when the new
 * value differs from originalStatus, while text color and font size always emit one.
 * buildActionList compares every tracked property at once and gathers the pending commands. Every
 * builder returns null until both snapshots are set, and clear drops them again.
 */
package app.live;

import android.content.Context;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.util2.Logger2;
import app.image3.ParcelUtil;
import app.imaging.GsonProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class JsonEditJsBridge extends app.datalist.BaseManager {
    /**
     * Reference state the builders compare against; no builder writes to it.
     */
    public EditingItemStatus originalStatus; //原始状态
    /**
     * State moved by the panel buttons; each builder stores its argument here before comparing.
     */
    public EditingItemStatus editingStatus; //按钮切换变化状态
    /**
     * Single shared instance, created lazily by getInstance.
     */
    public static JsonEditJsBridge instance;

    public JsonEditJsBridge(Context context) {
        super(context);
    }

    /**
     * Builds the instance on the first call from the application context, so the shared object
     * does not keep an Activity alive; later calls ignore the context argument.
     */
    public static JsonEditJsBridge getInstance(Context context) {
        if (instance == null)
            instance = new JsonEditJsBridge(context.getApplicationContext());
        return instance;
    }

    public EditingItemStatus getOriginalStatus() {
        return originalStatus;
    }

    /**
     * Example: with originalStatus italic false, italic=true gives {"setItalic":1}; a later call
     * with false makes the two match and returns null, though editingStatus still records false.
     */
    public String buildItalicScript(boolean italic) {
        if (editingStatus == null || originalStatus == null)
            return null;
        editingStatus.setItalic(italic);
        if (editingStatus.isItalic() != originalStatus.isItalic()) {
            JSONObject object = new JSONObject();
            // If put throws, the stack trace is printed and the object is serialized without the
            // key.
            try {
                object.put("setItalic", italic ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return NBSJSONObjectInstrumentation.toString(object);
        }
        return null;
    }


    public EditingItemStatus getEditingStatus() {
        return editingStatus;
    }

    /**
     * Rebuilds editingStatus from originalStatus through ParcelUtil.copyParcelable; with no
     * original yet a new EditingItemStatus is used, and builders still return null until
     * originalStatus is set.
     */
    public void resetEditingStatus() {
        if (originalStatus != null) {
            editingStatus = (EditingItemStatus) ParcelUtil.copyParcelable(originalStatus);
        } else {
            editingStatus = new EditingItemStatus();
        }
    }

    public void setEditingStatus(EditingItemStatus editingStatus) {
        this.editingStatus = editingStatus;
    }

    /**
     * Same rule as italic: {"setStrikeThrough":1} or 0 only while the value differs from
     * originalStatus.
     */
    public String buildStrikeThroughScript(boolean strikeThrough) {
        if (editingStatus == null || originalStatus == null)
            return null;
        editingStatus.setStrikeThrough(strikeThrough);

        if (editingStatus.isStrikeThrough() != originalStatus.isStrikeThrough()) {
            JSONObject object = new JSONObject();
            try {
                object.put("setStrikeThrough", strikeThrough ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return NBSJSONObjectInstrumentation.toString(object);
        }
        return null;
    }

    /**
     * Returns a zss_editor JavaScript call rather than JSON. Example: original justify 0 and type
     * 1 gives "zss_editor.setJustifyCenter()"; type 0 matches and gives null; a differing type
     * outside 0 to 2 is stored but also gives null.
     */
    public String buildJustifyScript(int type) {
        if (editingStatus == null || originalStatus == null)
            return null;
        editingStatus.setJustifyType(type);
        if (editingStatus.getJustifyType() != originalStatus.getJustifyType()) {
            if (editingStatus.getJustifyType() == 0) {
                return "zss_editor.setJustifyLeft()";
            } else if (editingStatus.getJustifyType() == 1) {
                return "zss_editor.setJustifyCenter()";
            } else if (editingStatus.getJustifyType() == 2) {
                return "zss_editor.setJustifyRight()";
            }
        }

        return null;
    }

    /**
     * Pulls undo, redo and justify from the new original into an existing editingStatus, so the
     * next justify comparison starts from equal values; bold, italic and the other toggles in
     * editingStatus keep their values.
     */
    public void setOriginalStatus(EditingItemStatus originalStatus) {
        this.originalStatus = originalStatus;
        if (editingStatus != null) {
            editingStatus.setHasUndo(originalStatus.isHasUndo());
            editingStatus.setHasRedo(originalStatus.isHasRedo());
            editingStatus.setJustifyType(originalStatus.getJustifyType());
        }
    }

    public String buildUnderlineScript(boolean underline) {
        if (editingStatus == null || originalStatus == null)
            return null;
        editingStatus.setUnderline(underline);
        if (editingStatus.isUnderline() != originalStatus.isUnderline()) {
            JSONObject object = new JSONObject();
            try {
                object.put("setUnderline", underline ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return NBSJSONObjectInstrumentation.toString(object);
        }
        return null;
    }

    /**
     * Unlike the toggles, text color is always emitted, even when it equals the original, as the
     * raw int under setTextColor.
     */
    public String buildTextColorScript(int textColor) {
        if (editingStatus == null || originalStatus == null)
            return null;
        editingStatus.setTextcolor(textColor);
        JSONObject object = new JSONObject();
        try {
            object.put("setTextColor", textColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return NBSJSONObjectInstrumentation.toString(object);
    }

    /**
     * Logs the tap before the null check, so it shows in the log even when no status is set.
     */
    public String buildBoldScript(boolean bold) {
        Logger2.log("EDITOR_A_PANNEL", "setBold====" + bold);
        if (editingStatus == null || originalStatus == null)
            return null;
        Logger2.log("EDITOR_A_PANNEL", "newEditingItemStatus.setBold====" + bold);
        editingStatus.setBold(bold);
        if (editingStatus.isBold() != originalStatus.isBold()) {
            JSONObject object = new JSONObject();
            try {
                object.put("setBold", bold ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return NBSJSONObjectInstrumentation.toString(object);
        }
        return null;
    }

    /**
     * Highlight is sent under the setBackgroundColor key as 1 or 0, not as a color value.
     */
    public String buildHighlightScript(boolean highlight) {
        if (editingStatus == null || originalStatus == null)
            return null;
        editingStatus.setHighlight(highlight);
        if (editingStatus.isHighlight() != originalStatus.isHighlight()) {
            JSONObject object = new JSONObject();
            try {
                object.put("setBackgroundColor", highlight ? 1 : 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return NBSJSONObjectInstrumentation.toString(object);
        }
        return null;
    }

    /**
     * Builds one JSON command per property that differs, in fixed order: font size, bold, italic,
     * highlight, strike-through, underline, text color; justification is not included. Returns an
     * empty list when nothing differs and null when either status is missing. Example: only bold
     * turned on gives ["{\"setBold\":1}"].
     */
    public List<String> buildActionList() {
        if (editingStatus == null || originalStatus == null)
            return null;
        List<String> actionList = new ArrayList<>();
        if (editingStatus.getFontsize() != originalStatus.getFontsize()) {
            try {
                JSONObject object = new JSONObject();
                object.put("setFontSize", editingStatus.getFontsize());
                actionList.add(NBSJSONObjectInstrumentation.toString(object));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (editingStatus.isBold() != originalStatus.isBold()) {
            try {
                JSONObject object = new JSONObject();
                object.put("setBold", editingStatus.isBold() ? 1 : 0);
                actionList.add(NBSJSONObjectInstrumentation.toString(object));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (editingStatus.isItalic() != originalStatus.isItalic()) {
            try {
                JSONObject object = new JSONObject();
                object.put("setItalic", editingStatus.isItalic() ? 1 : 0);
                actionList.add(NBSJSONObjectInstrumentation.toString(object));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (editingStatus.isHighlight() != originalStatus.isHighlight()) {
            try {
                JSONObject object = new JSONObject();
                object.put("setBackgroundColor", editingStatus.isHighlight() ? 1 : 0);
                actionList.add(NBSJSONObjectInstrumentation.toString(object));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (editingStatus.isStrikeThrough() != originalStatus.isStrikeThrough()) {
            try {
                JSONObject object = new JSONObject();
                object.put("setStrikeThrough", editingStatus.isStrikeThrough() ? 1 : 0);
                actionList.add(NBSJSONObjectInstrumentation.toString(object));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (editingStatus.isUnderline() != originalStatus.isUnderline()) {
            try {
                JSONObject object = new JSONObject();
                object.put("setUnderline", editingStatus.isUnderline() ? 1 : 0);
                actionList.add(NBSJSONObjectInstrumentation.toString(object));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (editingStatus.getTextcolor() != originalStatus.getTextcolor()) {
            try {
                JSONObject object = new JSONObject();
                object.put("setTextColor", editingStatus.getTextcolor());
                actionList.add(NBSJSONObjectInstrumentation.toString(object));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Logs the whole list serialized as a JSON array.
        Gson gson = GsonProvider.getGson();
        // Serialization goes through the monitoring agent's wrapper when it is a plain Gson
        Logger2.log("EDITOR_A_PANNEL", "getJsActionList4Web====" + (!(gson instanceof Gson) ? gson.toJson(actionList) : NBSGsonInstrumentation.toJson(gson, actionList)));
        return actionList;
    }


    /**
     * Like text color, font size is always emitted, whether or not it changed.
     */
    public String buildFontSizeScript(int fontSize) {
        if (editingStatus == null || originalStatus == null)
            return null;
        editingStatus.setFontsize(fontSize);
        JSONObject object = new JSONObject();
        try {
            object.put("setFontSize", fontSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return NBSJSONObjectInstrumentation.toString(object);
    }

    /**
     * After this every builder returns null until both statuses are set again.
     */
    public void clear(){
        originalStatus = null;
        editingStatus = null;
    }
}
