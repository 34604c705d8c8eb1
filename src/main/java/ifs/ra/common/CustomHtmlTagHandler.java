package ifs.ra.common;

import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.AlignmentSpan;
import android.text.style.TypefaceSpan;

import org.xml.sax.XMLReader;

/**
 * Tags of the legal texts and notifications that Html.fromHtml leaves to a handler: tables become
 * one line per row with cells apart, hr breaks the line, center centres its text and code is
 * monospaced. Any other unknown tag keeps its text, as before.
 */
public class CustomHtmlTagHandler implements Html.TagHandler {

    private static class Center { }
    private static class Code { }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        String t = tag.toLowerCase();
        if (t.equals("tr") || t.equals("table") || t.equals("hr")) {
            if (!opening || !t.equals("tr")) newLine(output);
        } else if (t.equals("td") || t.equals("th")) {
            // Cells after the first of a row are set apart by a tab.
            if (opening && output.length() > 0 && output.charAt(output.length() - 1) != '\n') output.append('\t');
        } else if (t.equals("center")) {
            // An alignment holds whole paragraphs, so the centred text gets lines of its own.
            newLine(output);
            if (opening) start(output, new Center());
            else end(output, Center.class, new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER));
        } else if (t.equals("code")) {
            if (opening) start(output, new Code());
            else end(output, Code.class, new TypefaceSpan("monospace"));
        }
    }

    private static void newLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') output.append('\n');
    }

    private static void start(Editable output, Object mark) {
        int len = output.length();
        output.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
    }

    private static void end(Editable output, Class<?> kind, Object span) {
        Object[] marks = output.getSpans(0, output.length(), kind);
        if (marks.length == 0) return;
        Object mark = marks[marks.length - 1];
        int from = output.getSpanStart(mark);
        output.removeSpan(mark);
        if (from < output.length()) {
            output.setSpan(span, from, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
