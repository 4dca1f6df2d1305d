package org.vellania.medicshandbook.util;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import java.util.Locale;

import org.xml.sax.XMLReader;

/**
 * Handles the tags that Html.fromHtml leaves to a TagHandler, so that an article body using them
 * stays readable: table rows, definition lists, rules and preformatted text start their own lines,
 * table cells are set apart, header cells are bold and code is monospace.
 */
public class MyTagHandler implements Html.TagHandler {

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		String name = tag.toLowerCase(Locale.ROOT);
		if (name.equals("table") || name.equals("tr") || name.equals("dl") || name.equals("dt")
				|| name.equals("dd") || name.equals("hr") || name.equals("pre")) {
			startLine(output);
		} else if ((name.equals("td") || name.equals("th")) && !opening) {
			output.append("\t");
		}
		if (name.equals("th")) {
			span(opening, output, new StyleSpan(Typeface.BOLD));
		} else if (name.equals("code") || name.equals("pre") || name.equals("kbd") || name.equals("samp")) {
			span(opening, output, new TypefaceSpan("monospace"));
		}
	}

	private static void startLine(Editable output) {
		if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
			output.append("\n");
		}
	}

	/** Marks where a styled run starts, and styles the run from that mark when it closes. */
	private static void span(boolean opening, Editable output, Object style) {
		int length = output.length();
		if (opening) {
			output.setSpan(style, length, length, Spanned.SPAN_MARK_MARK);
			return;
		}
		Object[] marks = output.getSpans(0, length, style.getClass());
		for (int i = marks.length - 1; i >= 0; i--) {
			if (output.getSpanFlags(marks[i]) == Spanned.SPAN_MARK_MARK) {
				int start = output.getSpanStart(marks[i]);
				output.removeSpan(marks[i]);
				if (start < length) {
					output.setSpan(style, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				return;
			}
		}
	}
}
