/*
 * Checks that CommentActivity shows the text passed under RESULT_KEY_COMMENT. When the keyboard's
 * Done action fires, the screen must finish with RESULT_OK and the edited text, read back through
 * getCommentFromIntent; the same key serves for input and output.
 */
package com.selmetec.palmtaxi.client.order;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @Test
    public void doneReturnsTheEditedComment() throws Exception {
        CommentActivity screen = Host.launch(CommentActivity.class,
                new Intent().putExtra(CommentActivity.RESULT_KEY_COMMENT, "Шлагбаум"));
        EditText edit = (EditText) screen.findViewById(R.id.commentEditText);
        assertEquals("Шлагбаум", edit.getText().toString());

        edit.setText("Позвоните, как подъедете");
        // Done arrives through onEditorAction, as from the keyboard. The asserts follow with no
        // settling, so the screen is expected to finish within this call.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Позвоните, как подъедете", CommentActivity.getCommentFromIntent(shadowOf(screen).getResultIntent()));
    }
}
