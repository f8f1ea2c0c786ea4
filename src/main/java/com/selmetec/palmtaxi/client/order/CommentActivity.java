/*
 * Lets the user type a free-text comment and returns it to the calling activity. startForResult
 * seeds the edit field with an existing comment. Pressing Done on the keyboard finishes with
 * RESULT_OK and the text, and the back button finishes with RESULT_CANCELED and no data. Callers
 * read the text with getCommentFromIntent.
 */
package com.selmetec.palmtaxi.client.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.activities.BaseActivity;

public class CommentActivity extends BaseActivity {
	/**
	 * The same public key carries the comment both into the screen and back out in the result.
	 */
	public static final String RESULT_KEY_COMMENT = "RESULT_KEY_COMMENT";

	@Bind(R.id.toolbar)
	RelativeLayout toolbar;
	@Bind(R.id.commentEditText)
	EditText commentEditText;

	public static void startForResult(Activity activity, @Nullable String currentComment, int requestCode) {
		Intent intent = new Intent(activity, CommentActivity.class);
		if (currentComment != null && currentComment.length() > 0) {
			intent.putExtra(RESULT_KEY_COMMENT, currentComment);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Returns null when the extra is missing; a Done press always sets it, even to an empty
	 * string.
	 */
	public static String getCommentFromIntent(Intent intent) {
		return intent.getStringExtra(RESULT_KEY_COMMENT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		ButterKnife.bind(this);

		final Intent intent = getIntent();
		if (intent.hasExtra(RESULT_KEY_COMMENT)) {
			commentEditText.setText(intent.getStringExtra(RESULT_KEY_COMMENT));
		}
		commentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action is consumed; other editor actions return false so their
				// default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Intent intent = new Intent();
					intent.putExtra(RESULT_KEY_COMMENT, commentEditText.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
					return true;
				}
				return false;
			}
		});
	}

	@OnClick(R.id.backButton)
	public void back() {
		setResult(RESULT_CANCELED);
		finish();
	}

}
