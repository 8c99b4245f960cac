/*
 * Stand-in for the Zendesk Support SDK 1.x (com.zendesk.sdk.support.ViewArticleActivity), which no
 * registry serves: shows one help-center article, read by HelpCenterProvider from the URL given to
 * ZendeskConfig.init. The intent carries the article as a SimpleArticle under "article_simple".
 */
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendesk.sdk.model.helpcenter.Article;
import com.zendesk.sdk.model.helpcenter.SimpleArticle;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

public class ViewArticleActivity extends Activity {
    private static final String EXTRA_SIMPLE_ARTICLE = "article_simple";

    private TextView titleView;
    private TextView bodyView;

    public static void startActivity(Context context, SimpleArticle article) {
        Intent intent = new Intent(context, ViewArticleActivity.class);
        intent.putExtra(EXTRA_SIMPLE_ARTICLE, article);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        titleView = new TextView(this);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        bodyView = new TextView(this);
        bodyView.setPadding(0, padding, 0, 0);
        content.addView(titleView);
        content.addView(bodyView);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        setContentView(scroll);

        SimpleArticle article = (SimpleArticle) getIntent().getSerializableExtra(EXTRA_SIMPLE_ARTICLE);
        if (article == null) {
            finish();
            return;
        }
        if (article.getTitle() != null) titleView.setText(article.getTitle());
        ZendeskConfig.INSTANCE.provider().helpCenterProvider().getArticle(article.getId(), new ZendeskCallback<Article>() {
            @Override
            public void onSuccess(Article result) {
                titleView.setText(result.getTitle());
                // The body goes through Html.fromHtml into a TextView, so images and scripts in
                // the article are not loaded, unlike the SDK, which shows articles in a WebView.
                bodyView.setText(Html.fromHtml(result.getBody() == null ? "" : result.getBody()));
            }

            @Override
            public void onError(ErrorResponse error) {
                bodyView.setText(error.getReason());
            }
        });
    }
}
