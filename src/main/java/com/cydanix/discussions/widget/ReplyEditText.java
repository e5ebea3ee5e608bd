package com.cydanix.discussions.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;

import java.util.regex.Matcher;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The post's text field. Tells when a web link appears in the text: once per link typed or pasted,
 * and again on {@link #findUrlInText()}; a new observer hears the last link at once.
 */
public class ReplyEditText extends AppCompatEditText {

    private final BehaviorSubject<String> urlAddedSubject = BehaviorSubject.create();
    private String lastUrl;

    public ReplyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String url = firstUrl();
                if (url != null && !url.equals(lastUrl)) {
                    urlAddedSubject.onNext(url);
                }
                lastUrl = url;
            }
        });
    }

    public Observable<String> urlAddedObservable() {
        return urlAddedSubject;
    }

    public void findUrlInText() {
        lastUrl = firstUrl();
        if (lastUrl != null) {
            urlAddedSubject.onNext(lastUrl);
        }
    }

    /** The first complete link, one followed by a space or line break, or ending a text it was pasted into. */
    private String firstUrl() {
        String text = getText().toString();
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            if ((url.startsWith("http://") || url.startsWith("https://"))
                    && (matcher.end() < text.length() || url.length() == text.trim().length())) {
                return url;
            }
        }
        return null;
    }
}
