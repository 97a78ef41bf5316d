package com.mg.usercentersdk.platform.custom;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Browser;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.mg.usercentersdk.library.R;
import com.mg.usercentersdk.util.EventHandler;

import java.util.ArrayList;

public class HyperLinkTextView extends AppCompatTextView {
    /**
     * Each CustomUrlSpan copies these references when it is created. Assigning a new EventHandler
     * to either field after the text is set leaves the existing links on the old handler.
     */
    public EventHandler cmdHandler = new EventHandler<>();
    public EventHandler linkHandler = new EventHandler<>();

    /**
     * Holds the original spans to drop. They are removed only after every replacement is set, and
     * the list is cleared on entry and exit so no span lingers between calls.
     */
    private ArrayList<URLSpan> listToRemove = new ArrayList<>(8);

    public HyperLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSelf(attrs);
    }

    public HyperLinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSelf(attrs);
    }

    public HyperLinkTextView(Context context) {
        this(context, null);
    }

    void initSelf(AttributeSet attrs) {
        // Without this movement method, URLSpan clicks never reach onClick.
        setMovementMethod(LinkMovementMethod.getInstance());

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HyperLinkTextViewAttr);
        // Without the htmlText attribute the view keeps its plain text.
        String html = a.getString(R.styleable.HyperLinkTextViewAttr_htmlText);
        a.recycle();
        if (html != null) {
            setText(Html.fromHtml(html));
        }

        interceptHyperLink(this);
    }

    public void setHtmlText(String text) {
        setText(Html.fromHtml(text));
        interceptHyperLink(this);
    }

    /** 
    * 设置超链接文字颜色
    * RGB颜色参数字符串格式(字符串长度<=7) "#RRGGBB"
    * ARGB颜色参数字符串格式(字符串长度=9) "#AARRGGBB"
    */
    public void setColor(String color) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, for
        // example a missing leading '#'.
        setLinkTextColor(Color.parseColor(color));
    }

    /**
     * 网页导航
     * @param url 网页导航
     */
    public void navigationTo(String url) {
        Uri uri = Uri.parse(url);
        Context ctx = getContext();

        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // The package name is passed as the browser application id. If no activity handles the
        // URI, the failure is only logged and not rethrown.
        it.putExtra(Browser.EXTRA_APPLICATION_ID, ctx.getPackageName());

        try {
            ctx.startActivity(it);
        } catch (ActivityNotFoundException e) {
            Log.w("URLSpan", "Actvity was not found for intent, " + it.toString());
        }
    }

    private void interceptHyperLink(TextView tv) {
        listToRemove.clear();
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tv.getText();

        // Plain String text carries no spans, so nothing is swapped.
        if (text instanceof Spannable) {
            int end = text.length();
            SpannableStringBuilder style;
            Spannable sp = (Spannable) tv.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

            if (urls.length == 0) {
                return;
            }

            // The builder copies the text together with its spans. Replacements are added to this
            // copy, the originals are removed from it, and the copy is then set back on the view.
            style = new SpannableStringBuilder(text);

            // replace old spans with own spans
            for (URLSpan span : urls) {
                String url = span.getURL();

                // Only these three schemes are rerouted. A mailto: link, for example, keeps its
                // stock URLSpan and bypasses both handlers.
                if ((url.indexOf("http://") == 0)
                    || (url.indexOf("app://") == 0)
                    || (url.indexOf("https://") == 0)
                ) {
                    listToRemove.add(span);
                    CustomUrlSpan customSpan = new CustomUrlSpan(this, getContext(), url);

                    // The new span covers exactly the range of the span it replaces.
                    style.setSpan(customSpan, sp.getSpanStart(span), sp.getSpanEnd(span),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }

            // remove old spans
            for (URLSpan span : listToRemove) {
                style.removeSpan(span);
            }

            tv.setText(style);
            listToRemove.clear();
        }
    }

    public static class CustomUrlSpan extends URLSpan{
        static final String AppCommandString = "app://command/";
        static final int AppCommandStringSize = AppCommandString.length();

        private Context context;
        private HyperLinkTextView hyperLinkTextView;
        private EventHandler cmdHandler;
        private EventHandler linkHandler;

        public CustomUrlSpan(HyperLinkTextView hyperLinkTextView, Context ctx, String url) {
            super(url);
            context = ctx;
            this.hyperLinkTextView = hyperLinkTextView;
            cmdHandler = hyperLinkTextView.cmdHandler;
            linkHandler = hyperLinkTextView.linkHandler;
        }

        @Override
        public void onClick(View widget) {
            boolean callSuper = false;
            String url = getURL();

            // When a link handler exists, the default open is skipped for every click, whatever
            // the scheme.
            if (!this.linkHandler.isEmpty()) {
                linkHandler.execute(this, url);
            } else {
                callSuper = true;
            }

            // app commands are handled here and never open the default target
            if (!cmdHandler.isEmpty()) {
                if (url != null && (url.indexOf(AppCommandString) == 0)) {
                    String cmd = url.substring(AppCommandStringSize);

                    if (cmd != null && !cmd.isEmpty()) {
                        cmdHandler.execute(this, cmd);
                    }
                    callSuper = false;
                }
            }

            // This is true only when linkHandler is empty and the click was not an app command
            // with a cmdHandler present. In that case URLSpan opens the URL itself.
            if (callSuper) {
                super.onClick(widget);
            }
        }
    }

}
