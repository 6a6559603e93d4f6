/*
 * Shows why a withdrawal failed, using the reason passed in the errorReason intent extra and
 * rendering it as HTML. Callers start it through open(). Both the back arrow and the completion
 * button end the whole flow through ProcessController rather than only closing this screen.
 */
package com.teltalio.customer.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.R;
import com.teltalio.customer.controller.ProcessController;

public class SearchResultErrorActivity extends ProcessBaseActivity implements View.OnClickListener {

    private TextView errorReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result_error);
        setLeft(R.drawable.icon_arrow_left);
        findViewById(R.id.completion).setOnClickListener(this);
        errorReason = (TextView) findViewById(R.id.search_result_error_reason);
        // If reading the extra or parsing the HTML throws, the label keeps whatever text the
        // layout gave it.
        try {
            String errorText = getIntent().getStringExtra("errorReason");
            // Built as HTML so the break tag puts the reason on its own line; a missing extra is
            // concatenated as the text null.
            String errorMsg = "失败原因:</br>   " + errorText;
            errorReason.setText(Html.fromHtml(errorMsg));
        } catch (Exception e) {
        }

        setCenter("提现失败");
    }

    @Override
    protected void doLeft() {
        ProcessController.exitProcess();
    }

    /**
     * The extra key must match the one onCreate reads back.
     */
    public static void open(Context context, String response) {
        Intent intent = new Intent(context, SearchResultErrorActivity.class);
        intent.putExtra("errorReason", response);
        context.startActivity(intent);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			doLeft();
			break;
		case R.id.completion:
			doLeft();
			break;
		}
		
	}
}
