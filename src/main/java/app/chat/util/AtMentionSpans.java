/*
 * Turns @-mention data into clickable, colored spans inside chat text. buildMentionSpannable
 * parses a JSON list of AtToInfo, copies the given text into a SpannableStringBuilder and passes
 * both to highlightMentions. highlightMentions drops repeated names, finds each display name in
 * the text, rewrites it and attaches a ClickableSpan. Every span posts the same
 * AtMentionClickEvent on the default EventBus when tapped.
 */
package app.chat.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.chat.model.AtMentionClickEvent;
import app.imaging.GsonProvider;

import com.elnoren.mobile.group.AtToInfo;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class AtMentionSpans {

  public static void highlightMentions(SpannableStringBuilder builder, List<AtToInfo> atToInfos, int linkColor) {
    // keep only the first entry for each name
    List<AtToInfo> person = new ArrayList<>();
    if (atToInfos != null) {
      for (AtToInfo atTo : atToInfos) {
        boolean isExist = false;
        for (AtToInfo info : person) {
          if (atTo.getName().equals(info.getName())) {
            isExist = true;
            break;
          }
        }
        if (!isExist) person.add(atTo);
      }
    }

    for (AtToInfo mention : person) {
      String[] mentionNames = mention.getDisplayNames();
      // Index 0 of getDisplayNames() is never searched; the name at index 1 is replaced by "@" +
      // getName() + a full-width colon, while later indices keep their own text but still get a
      // span.
      for (int j = 1; j < mentionNames.length; j++) {
        String name = mentionNames[j];
        // only the first occurrence of each display name becomes a span
        for (int i = 0; i < builder.length(); i++) {
          // The builder is read again on each pass, so searches see replacements already made; the
          // first match wins and the break below ends the search for this name.
          int pos = builder.toString().indexOf(name, i);
          if (pos >= 0) {
            String newStr = j == 1 ? "@" + mention.getName() + "：" : name;
            builder.replace(pos, pos + name.length(), newStr);
            builder.setSpan(new ClickableSpan() {
              @Override
              public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                EventBus.getDefault().post(new AtMentionClickEvent());
                NBSActionInstrumentation.onClickEventExit();
              }

              @Override
              public void updateDrawState(TextPaint ds) {
                // A linkColor of 0 selects a fixed fallback color instead of the caller's value.
                if (linkColor == 0) {
                  ds.setColor(0xFF0066CC);
                } else {
                  ds.setColor(linkColor);
                }
              }
            }, pos, pos + newStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            break;
          }
        }

      }
    }

  }

  public static Spannable buildMentionSpannable(Spannable spannable, String atToJson, int linkColor) {
    Type type = new TypeToken<ArrayList<AtToInfo>>() {
    }.getType();
    Gson gson = GsonProvider.getGson();
    // A null atToJson makes Gson return null, which highlightMentions treats as an empty list,
    // leaving the copied text unchanged.
    ArrayList<AtToInfo> atToInfos = (ArrayList<AtToInfo>) (!(gson instanceof Gson) ? gson.fromJson(atToJson, type)
        : NBSGsonInstrumentation.fromJson(gson, atToJson, type));
    SpannableStringBuilder builder = new SpannableStringBuilder(spannable);
    highlightMentions(builder, atToInfos, linkColor);
    return builder;

  }


}
