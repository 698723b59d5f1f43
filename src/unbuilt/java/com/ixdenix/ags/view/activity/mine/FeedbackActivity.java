/*
 * Collects one line of feedback text of up to maxLength (50) characters, keeps a live "n/50"
 * counter under it, and enables the commit button only while the text is non-empty. onCreate sets
 * the title and the initial "0/50" counter, caps the question field with a length filter, then
 * hands that field and a two-argument listener to EditTextBinder. The listener stores the text in
 * content, rewrites the counter and toggles the button. Pressing commit shows the stored content
 * as a message. The static access$ methods let the nested listener classes read and write the
 * private members.
 */
package com.ixdenix.ags.view.activity.mine;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdenix.ags.ViewIds;
import com.ixdenix.ags.utils.AppUtils;
import com.ixdenix.ags.view.activity.BaseActivity2;
import com.ixdenix.ags.view.widget.EditTextBinder;
import com.ixdenix.ags2.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity2 {
    /**
     * View cache keyed by boxed layout id, created on first use by _$_findCachedViewById.
     */
    private HashMap _$_findViewCache;
    private final int maxLength = 50;
    /**
     * Holds the latest text passed to the question listener; it starts as an empty string, so the
     * commit handler has a value even before anything is typed.
     */
    private String content = "";

    public FeedbackActivity() {
        super(R.layout.activity_feedback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView)this._$_findCachedViewById(ViewIds.act_title)).setText(R.string.feed_back_title);
        TextView view = (TextView)this._$_findCachedViewById(ViewIds.text_count);
        // Throws if the layout has no text_count view, so a missing view fails here instead of at
        // the setText call.
        Intrinsics.checkExpressionValueIsNotNull(view, "text_count");
        view.setText((CharSequence)("0/" + this.maxLength));
        view = (EditText)this._$_findCachedViewById(ViewIds.question);
        Intrinsics.checkExpressionValueIsNotNull(view, "question");
        // The length filter rejects input beyond 50 characters, so the counter stops at 50/50.
        view.setFilters(new InputFilter[]{(InputFilter)(new InputFilter.LengthFilter(this.maxLength))});
        EditText[] questionViews = new EditText[1];
        EditText question = (EditText)this._$_findCachedViewById(ViewIds.question);
        Intrinsics.checkExpressionValueIsNotNull(question, "question");
        questionViews[0] = question;
        // Receives (index, text) pairs; the index is ignored because only one field is in the
        // array.
        final class QuestionListener extends Lambda implements Function2 {
            QuestionListener() {
                super(2);
            }

            @Override
            public Object invoke(Object index, Object text) {
                this.onQuestionChanged(((Number)index).intValue(), (String)text);
                return Unit.INSTANCE;
            }

            public final void onQuestionChanged(int index, String text) {
                Intrinsics.checkParameterIsNotNull(text, "text");
                FeedbackActivity.access$setContent$p(FeedbackActivity.this, text);
                TextView view = (TextView)FeedbackActivity.this._$_findCachedViewById(ViewIds.text_count);
                Intrinsics.checkExpressionValueIsNotNull(view, "text_count");
                // content was assigned from text just above, so this check gives the same answer
                // as the text.length() test used for the button.
                boolean hasText = FeedbackActivity.access$getContent$p(FeedbackActivity.this).length() > 0;
                String countText;
                if (hasText) {
                    StringBuilder builder = new StringBuilder();
                    // Example: 7 characters gives "07/50" and 23 gives "23/50". The non-empty case
                    // is also passed through AppUtils.styleText with this activity, while the
                    // empty case sets plain "0/50".
                    countText = FeedbackActivity.access$formatCount(FeedbackActivity.this, FeedbackActivity.access$getContent$p(FeedbackActivity.this).length());
                    view.setText(AppUtils.styleText(builder.append(countText).append("/").append(FeedbackActivity.access$getMaxLength$p(FeedbackActivity.this)).toString(), FeedbackActivity.this));
                } else {
                    countText = "0/" + FeedbackActivity.access$getMaxLength$p(FeedbackActivity.this);
                    view.setText((CharSequence)countText);
                }

                view = (Button)FeedbackActivity.this._$_findCachedViewById(ViewIds.commit);
                Intrinsics.checkExpressionValueIsNotNull(view, "commit");
                view.setEnabled(text.length() > 0);
            }
        }
        new EditTextBinder(questionViews, (Function2)(new QuestionListener()));
        ((Button)this._$_findCachedViewById(ViewIds.commit)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                AppUtils.showMessage(FeedbackActivity.this, "反馈的问题是:" + FeedbackActivity.access$getContent$p(FeedbackActivity.this));
            }
        }));
    }

    /**
     * Static bridges that let the nested listener classes reach the private content, maxLength and
     * formatCount members.
     */
    public static final String access$getContent$p(FeedbackActivity activity) {
        return activity.content;
    }

    public static final String access$formatCount(FeedbackActivity activity, int count) {
        return activity.formatCount(count);
    }

    public static final void access$setContent$p(FeedbackActivity activity, String content) {
        activity.content = content;
    }

    public static final int access$getMaxLength$p(FeedbackActivity activity) {
        return activity.maxLength;
    }

    // Counts below ten get a leading zero; larger counts are capped at the maximum length.
    private final String formatCount(int count) {
        String formatted = count < 10 ? '0' + String.valueOf(count) : String.valueOf(Math.min(this.maxLength, count));
        return formatted;
    }

    /**
     * Checks the map first and falls back to findViewById, storing the answer. A null answer is
     * stored too, but because get then returns null, the next call queries findViewById again.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }
}
