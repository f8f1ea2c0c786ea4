/*
 * Shows the user's saved payment cards, marks the active one, and lets the user switch the active
 * card with a tap or delete cards through a long-press action mode. onResume loads the cards in
 * the background and rebuilds data, the list of row maps that SelectableAdapter draws. Taps and
 * deletions change data and selectedItem in place and then notify the adapter. Server calls for
 * activating and removing a card run in their own AsyncTasks and wait neither for each other nor
 * for a reload.
 */
package com.selmetec.palmtaxi.client.payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.activities.BaseActivity;
import com.selmetec.palmtaxi.sdk.Card;
import com.selmetec.palmtaxi.sdk.PalmTaxiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardListActivity extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.cardsListView)
    ListView cardsListView;

    private SelectableAdapter adapter;

    /**
     * Keys of each row map. OBJECT keeps the Card itself for later server calls and is never
     * displayed. TYPE, NUMBER and CHECK are bound to the row's views through the from array.
     */
    private final String ATTRIBUTE_OBJECT = "object";
    private final String ATTRIBUTE_TYPE = "type";
    private final String ATTRIBUTE_NUMBER = "number";
    /**
     * CHECK holds the check mark drawable id on the active card's row and null on the other rows.
     */
    private final String ATTRIBUTE_CHECK = "check";

    /**
     * Index in data of the row that shows the check mark, or -1 when no card is active. Taps,
     * deletions and reloads keep it in step with data.
     */
    private int selectedItem = -1;

    /**
     * The backing list shared with the adapter. It is cleared and refilled in place, never
     * replaced, so the adapter always reads the current rows.
     */
    private ArrayList<Map<String, Object>> data = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_list);
        ButterKnife.bind(this);


        // These keys pair by position with the view ids passed to the adapter below, so their
        // order matters.
        String[] from = {ATTRIBUTE_TYPE, ATTRIBUTE_NUMBER, ATTRIBUTE_CHECK};

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new SelectableAdapter(this, data, R.layout.item_card, from,
                new int[] {R.id.cardTypeTextView, R.id.cardNumberTextView, R.id.checkmarkImageView});
        cardsListView.setAdapter(adapter);

        // A tap makes that card active. The request goes out without waiting for a reply, the mark
        // moves from the old row to the new one, and the list redraws. Example: with row 2 active,
        // tapping row 0 clears CHECK on row 2, sets it on row 0 and sets selectedItem to 0.
        cardsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> item = data.get(position);
                if (item != null) {
                    Card card = (Card) item.get(ATTRIBUTE_OBJECT);
                    setActiveCard(card.card_id);
                    if (selectedItem >= 0)
                        data.get(selectedItem).put(ATTRIBUTE_CHECK, null);
                    item.put(ATTRIBUTE_CHECK, R.drawable.check_circle_outline);
                    selectedItem = position;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // A long press enters a contextual action mode in which rows are checked for deletion
        // instead of tapped.
        cardsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        cardsListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The active card cannot be picked for deletion. Unchecking it in action mode
                // fires this callback again with checked false; that call takes the else branch
                // and keeps the title count and the highlight in step.
                if (data.get(position).get(ATTRIBUTE_CHECK) != null && checked) {
                    cardsListView.setItemChecked(position, false);
                } else {
                    int checkedCount = cardsListView.getCheckedItemCount();
                    mode.setTitle("Выбрано: " + checkedCount);
                    adapter.selectItem(position, checked);
                }
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_settings:
                        // Uses the adapter's own record, which can hold false entries for rows
                        // that were unchecked. The loop skips those entries.
                        SparseBooleanArray selected = adapter.getSelectedPositions();
                        //Loop all selected positions
                        for (int i = (selected.size() - 1); i >= 0; i--) {
                            if (selected.valueAt(i)) {
                                Card card = (Card)data.get(selected.keyAt(i)).get(ATTRIBUTE_OBJECT);
                                removeCard(card.card_id);
                                data.remove(selected.keyAt(i));
                                if (selected.keyAt(i) < selectedItem) selectedItem--;
                            }
                        }
                        //Close action mode
                        mode.finish();
                        // mode.finish has already run onDestroyActionMode, which cleared the
                        // highlight record. This redraw shows the removed rows gone.
                        adapter.notifyDataSetChanged();
                        return true;
                    default:
                        return false;
                }
            }

            // The toolbar stays hidden while the selection bar is shown; onDestroyActionMode
            // brings it back.
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                //Inflate the menu for the CAB
                toolbar.setVisibility(View.GONE);
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_favorite, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                //Here you can make any necessary updates to the activity when
                //the CAB is removed. By default, selected items are deselected/unchecked.
                toolbar.setVisibility(View.VISIBLE);
                // Clears the highlight record so the next action mode starts empty. Old positions
                // would no longer match rows after removals.
                adapter.removeSelection();

            }

            // Returning false tells the framework that the menu did not change.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Here you can perform updates to the CAB due to
                // an invalidate() request
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume also picks up a card that was just added in NewCardActivity.
        getCards();
    }

    @OnClick(R.id.addCardButton)
    public void addNewCard() {
        Intent intentAddNewCard = new Intent(this, NewCardActivity.class);
        startActivity(intentAddNewCard);
    }

    /**
     * Fetches the cards on a background thread and shows a progress dialog until the result
     * arrives. An exception gives a null response, which is reported as a runtime error. An
     * unsuccessful response shows its detail. In both failure cases data stays as it was.
     */
    private void getCards() {
        showProgressDialog();
        new AsyncTask<Void, Void, PalmTaxiResponse<List<Card>>>() {

            @Override
            protected PalmTaxiResponse<List<Card>> doInBackground(Void... params) {
                PalmTaxiResponse<List<Card>> response = null;
                try {
                    response = palmTaxi.getCards();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(PalmTaxiResponse<List<Card>> palmTaxiResponse) {
                super.onPostExecute(palmTaxiResponse);
                if (palmTaxiResponse != null) {
                    if (palmTaxiResponse.isSuccess()) {
                        List<Card> cards = palmTaxiResponse.getData();
                        int i = 0;
                        // On success the list is rebuilt from scratch and selectedItem is reset,
                        // so rows from an earlier load or from a failed delete do not linger.
                        data.clear();
                        selectedItem = -1;
                        for (Card card : cards) {
                            Map<String, Object> m = new HashMap<>();
                            m.put(ATTRIBUTE_OBJECT, card);
                            m.put(ATTRIBUTE_NUMBER, card.card_number);
                            m.put(ATTRIBUTE_TYPE, card.card_type);
                            // A card whose card_active is above zero gets the mark. If several
                            // cards qualify, selectedItem ends on the last of them.
                            if (card.card_active > 0) {
                                m.put(ATTRIBUTE_CHECK, R.drawable.check_circle_outline);
                                selectedItem = i;
                            }
                            data.add(m);
                            i++;
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        showSnackbar(toolbar, palmTaxiResponse.getDetail(getResources()));
                    }
                } else {
                    showSnackbar(toolbar, R.string.palmtaxi_error_runtime);
                }
                // Runs on every path, so the dialog shown at the start always closes.
                hideProgressDialog();

            }
        }.execute();
    }

    /**
     * The result is discarded and exceptions are only printed, so the mark that already moved in
     * the list stays even if the server refuses the change.
     */
    private void setActiveCard(final int card_id) {
        new AsyncTask<Integer, Void, Void>() {
            @Override
            protected Void doInBackground(Integer... params) {
                try {
                    palmTaxi.setActiveCard(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute(card_id);
    }

    /**
     * Each deleted row starts its own task, so deleting several rows sends one request per card.
     */
    private void removeCard(final int card_id) {
        new AsyncTask<Integer, Void, PalmTaxiResponse<List<Void>>>() {
            @Override
            protected PalmTaxiResponse<List<Void>> doInBackground(Integer... params) {
                PalmTaxiResponse<List<Void>> response = null;
                try {
                    response = palmTaxi.deleteCard(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(PalmTaxiResponse<List<Void>> response) {
                super.onPostExecute(response);
                // The row left the list before the request: a failed delete shows why and brings the list back
                if (response == null || !response.isSuccess()) {
                    showSnackbar(toolbar, response != null ? response.getDetail(getResources()) : getString(R.string.palmtaxi_error_runtime));
                    getCards();
                }
            }
        }.execute(card_id);
    }

    /**
     * A SimpleAdapter that also records which positions are selected in the action mode and paints
     * those rows grey.
     */
    private class SelectableAdapter extends SimpleAdapter {
        private SparseBooleanArray selected = new SparseBooleanArray();
        SelectableAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Both colours are set on every call because list rows are recycled; otherwise a
            // reused view would keep the previous row's grey.
            view.setBackgroundColor(selected.get(position, false) ? Color.LTGRAY : Color.WHITE);
            return view;
        }

        void selectItem(int position, boolean value) {
            // Stores false as well as true, which is why callers check the stored value and not
            // only the key.
            selected.put(position, value);
            notifyDataSetChanged();
        }

        void removeSelection() {
            selected.clear();
            notifyDataSetChanged();
        }

        SparseBooleanArray getSelectedPositions() {
            // Returns the adapter's own array rather than a copy, so callers see any later change.
            return selected;
        }
    }
}
