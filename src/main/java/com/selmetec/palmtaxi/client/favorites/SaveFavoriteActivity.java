/*
 * Shows the Favorite passed in the starting Intent, lets the user rename it, and saves it to the
 * server, choosing edit or add by its id. start stores the favorite as a parcelable extra, and
 * onCreate reads it back. Two fixed descriptions lock the field and save at once; otherwise saving
 * waits for the keyboard Done action. Back opens EditFavoriteActivity with the current favorite
 * and closes this screen.
 */
package com.selmetec.palmtaxi.client.favorites;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.selmetec.palmtaxi.sdk.Favorite;
import com.selmetec.palmtaxi.sdk.PalmTaxiResponse;

public class SaveFavoriteActivity extends BaseActivity {

    /**
     * Extra key shared by start and getFavoriteFromIntent.
     */
    private static final String INTENT_FAVORITE_KEY = "INTENT_FAVORITE_KEY";

    @Bind(R.id.toolbar) RelativeLayout toolbar;

    @Bind(R.id.descriptionEditText) EditText descriptionEditText;
    @Bind(R.id.addressTextView) TextView addressTextView;

    private Favorite favorite;

    public static void start(@NonNull Activity context, @NonNull Favorite favorite) {
        Intent intent = new Intent(context, SaveFavoriteActivity.class);
        intent.putExtra(INTENT_FAVORITE_KEY, favorite);
        context.startActivity(intent);
    }

    public static Favorite getFavoriteFromIntent(Intent data) {
        return data.getParcelableExtra(INTENT_FAVORITE_KEY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_favorite);
        ButterKnife.bind(this);

        favorite = getFavoriteFromIntent(getIntent());
        descriptionEditText.setText(favorite.description);
        addressTextView.setText(favorite.address);

        // Favorites with either of these two labels cannot be renamed, and their save starts
        // directly from onCreate.
        if (favorite.description.equals("Работа") || favorite.description.equals("Дом")) {
            descriptionEditText.setEnabled(false);
            save();
        }

        descriptionEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Only the Done action copies the edited text into favorite, so leaving with
                    // back after typing keeps the previous description.
                    favorite.description = descriptionEditText.getText().toString();
                    save();
                    return true;
                }
                return false;
            }
        });
    }

    @OnClick(R.id.backButton)
    public void back() {
        // The favorite is handed on as it is now, including any description already committed with
        // Done.
        EditFavoriteActivity.start(this, favorite);
        finish();
    }

    /**
     * The progress dialog shown here is hidden in onPostExecute whatever the outcome.
     */
    public void save() {
        showProgressDialog();
        new AsyncTask<Favorite, Void, PalmTaxiResponse<Favorite>>() {
            @Override
            protected PalmTaxiResponse<Favorite> doInBackground(Favorite... params) {
                try {
                    Favorite favorite = params[0];
                    // A positive id is treated as an existing favorite and edited; an id of zero
                    // or below is added as new.
                    if (favorite.id > 0)
                        return palmTaxi.editFavorite(favorite);
                    else
                        return palmTaxi.addFavorite(favorite);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(PalmTaxiResponse<Favorite> response) {
                super.onPostExecute(response);
                hideProgressDialog();
                // Success closes the screen. A null response from an exception hides the dialog
                // with the runtime error message.
                if (response != null && response.isSuccess()) {
                    finish();
                } else if (response != null) {
                    // A non-success response shows the server's detail text, resolved with the app
                    // resources.
                    showSnackbar(toolbar, response.getDetail(getResources()));
                } else {
                    showSnackbar(toolbar, R.string.palmtaxi_error_runtime);
                }
            }
        }.execute(favorite);
    }
}
