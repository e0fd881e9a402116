// Stand-in for the one-key (carrier) login SDK's authorisation page configuration (c_2) and its
// builder (c_2.b_2), under the SDK's own short names. Each builder call records its value; the
// stand-in SDK never shows the page.
package fenronia.auth;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class c_2 {

    public final Map<String, Object> settings;

    c_2(Map<String, Object> settings) {
        this.settings = settings;
    }

    public static class b_2 {

        private final Map<String, Object> settings = new HashMap<>();

        private b_2 put(String key, Object value) {
            settings.put(key, value);
            return this;
        }

        public b_2 H(boolean value) {
            return put("H:boolean", value);
        }

        public b_2 E(boolean value) {
            return put("E:boolean", value);
        }

        public b_2 j(boolean value) {
            return put("j:boolean", value);
        }

        public b_2 g(boolean value) {
            return put("g:boolean", value);
        }

        public b_2 a(Drawable value) {
            return put("a:Drawable", value);
        }

        public b_2 a(boolean value) {
            return put("a:boolean", value);
        }

        public b_2 x(int value) {
            return put("x:int", value);
        }

        public b_2 z(int value) {
            return put("z:int", value);
        }

        public b_2 A(int value) {
            return put("A:int", value);
        }

        public b_2 u(int value) {
            return put("u:int", value);
        }

        public b_2 y(int value) {
            return put("y:int", value);
        }

        public b_2 m(boolean value) {
            return put("m:boolean", value);
        }

        public b_2 W(int value) {
            return put("W:int", value);
        }

        public b_2 X(int value) {
            return put("X:int", value);
        }

        public b_2 Y(int value) {
            return put("Y:int", value);
        }

        public b_2 D(boolean value) {
            return put("D:boolean", value);
        }

        public b_2 C(boolean value) {
            return put("C:boolean", value);
        }

        public b_2 d(int value) {
            return put("d:int", value);
        }

        public b_2 g(int value) {
            return put("g:int", value);
        }

        public b_2 a(int value) {
            return put("a:int", value);
        }

        public b_2 c(Drawable value) {
            return put("c:Drawable", value);
        }

        public b_2 e(int value) {
            return put("e:int", value);
        }

        public b_2 f(int value) {
            return put("f:int", value);
        }

        public b_2 c(String value) {
            return put("c:String", value);
        }

        public b_2 N(int value) {
            return put("N:int", value);
        }

        public b_2 v(boolean value) {
            return put("v:boolean", value);
        }

        public b_2 r(boolean value) {
            return put("r:boolean", value);
        }

        public b_2 u(boolean value) {
            return put("u:boolean", value);
        }

        public b_2 p(boolean value) {
            return put("p:boolean", value);
        }

        public b_2 K(int value) {
            return put("K:int", value);
        }

        public b_2 L(int value) {
            return put("L:int", value);
        }

        public b_2 n(boolean value) {
            return put("n:boolean", value);
        }

        public b_2 e(String value) {
            return put("e:String", value);
        }

        public b_2 d(boolean value) {
            return put("d:boolean", value);
        }

        public b_2 b(Drawable value) {
            return put("b:Drawable", value);
        }

        public b_2 g(Drawable value) {
            return put("g:Drawable", value);
        }

        public b_2 w(boolean value) {
            return put("w:boolean", value);
        }

        public b_2 s(boolean value) {
            return put("s:boolean", value);
        }

        public b_2 A(boolean value) {
            return put("A:boolean", value);
        }

        public b_2 b(View value) {
            return put("b:View", value);
        }

        public b_2 a(View view, boolean dynamic, boolean closeOnClick, View.OnClickListener listener) {
            return put(dynamic ? "a:customView:dynamic" : "a:customView", view);
        }

        public b_2 a(String prefix, String and1, String and2, String and3, String suffix) {
            return put("a:protocolText", new String[]{prefix, and1, and2, and3, suffix});
        }

        public b_2 b(String name, String url) {
            return put("b:protocol1", new String[]{name, url});
        }

        public b_2 d(String name, String url) {
            return put("d:protocol2", new String[]{name, url});
        }

        public b_2 a(int baseColor, int protocolColor) {
            return put("a:protocolColors", new int[]{baseColor, protocolColor});
        }

        public b_2 a(int left, int top, int right, int bottom) {
            return put("a:checkBoxMargins", new int[]{left, top, right, bottom});
        }

        public b_2 c(int width, int height) {
            return put("c:checkBoxSize", new int[]{width, height});
        }

        /**
         * Builds the configuration.
         */
        public c_2 a() {
            return new c_2(new HashMap<>(settings));
        }
    }
}
