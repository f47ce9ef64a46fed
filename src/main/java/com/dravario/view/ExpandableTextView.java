/*
 * Shows text cut to a configurable length with a "...更多" suffix, and each click toggles to the
 * full text with a "...收起" suffix. setText keeps both the full and the shortened version.
 * updateText picks one of them from the expanded flag and hands it to TextView's own setText.
 */
package com.dravario.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dravario.R;

public class ExpandableTextView extends TextView {

	private int maxLength;
	/**
	 * True selects the shortened displayText and false the full text; it starts true, so text is
	 * first shown shortened.
	 */
	private boolean expanded = true;
	private CharSequence displayText;
	private CharSequence fullText;
	private BufferType bufferType;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ExpandableTextView);
		// Number of characters kept before the suffix; defaults to 100.
		maxLength = a.getInt(R.styleable.ExpandableTextView_trimLength, 100);

		a.recycle();
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				expanded = !expanded;
				updateText();
				requestFocusFromTouch();
			}
		});
	}

	private void updateText() {
		// Calls super directly, because this class's setText would overwrite fullText and
		// displayText.
		super.setText(getDisplayableText(), bufferType);
	}

	private CharSequence getDisplayableText() {
		// Full text of maxLength characters or fewer is shown without a suffix.
		return expanded ? displayText : fullText == null || fullText.length() <= maxLength ? fullText
				: new SpannableStringBuilder(fullText).append(Html
						.fromHtml("<font color=#1fa196>...收起</font>"));
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		fullText = text;
		// ellipsize reads fullText rather than its argument, so fullText must be assigned first.
		displayText = ellipsize(text);
		bufferType = type;
		updateText();
	}

	private CharSequence ellipsize(CharSequence text) {

		// Keeps maxLength + 1 characters (101 by default) and then the suffix; text of up to
		// maxLength characters is returned unchanged.
		return fullText != null && fullText.length() > maxLength ? new SpannableStringBuilder(
				fullText, 0, maxLength + 1).append(Html
				.fromHtml("<font color=#1fa196>...更多</font>")) : fullText;
	}

}
