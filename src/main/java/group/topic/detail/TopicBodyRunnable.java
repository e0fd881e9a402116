package group.topic.detail;

import app.util2.StringUtils3;

class TopicBodyRunnable implements Runnable {
    final TopicPostListener listener;

    TopicBodyRunnable(TopicPostListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Newlines in the title become <br> so they survive as HTML line breaks; a null or empty
        // title becomes "".
        String title = listener.body.getTitle();
        if (!StringUtils3.isEmpty(title))
            title = title.replaceAll("\\n", "<br>");
        else
            title = "";
        if (listener.fragment.getPresenter() != null) {
            // Line breaks, both escaped and literal, are flattened to spaces, backslashes doubled,
            // quotes re-escaped and apostrophes turned into entities so the content can be
            // embedded in a single-quoted script string.
            String rtf = listener.fragment.buildContentHtml(listener.body,
                    listener.body
                            .getRtf_content()).replaceAll("\\\\n", " ")
                    .replaceAll("\n", " ").replaceAll("\\\\r", " ")
                    .replaceAll("\r", " ").replace("\\", "\\\\")
                    .replaceAll("\\&quot;", "\\\\&quot;")
                    .replaceAll("'", "&apos;");
            listener.fragment.evaluateContent(rtf,
                    new HtmlValueCallback(this, title));
        }
        // Attachments are shown even when there is no presenter and the content is never
        // evaluated.
        listener.fragment.showAttachments(listener.body.getAttachment());
    }
}
