/*
 * Builds the whole search bar in code: a row holding a back button, hint text, input field and
 * clear button, above a RecyclerView of recent searches fed by SearchHistoryAdapter. enableSearch
 * and disableSearch swap the hint for the other three views and tell the SearchStateListener.
 * confirmSearch records the query and tells the SearchActionListener. Every change to the open
 * state, the history or the maximum count ends in updateSuggestions, which alone decides whether
 * the list is shown.
 */
package com.bramerel.collage.photo.grid.view.materialsearchbar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.collage.photo.grid.view.materialsearchbar.suggestion.BaseSuggestionAdapter;
import com.bramerel.collage.photo.grid.view.materialsearchbar.suggestion.SearchHistoryAdapter;

import app.picker.util.DisplayUtils;
import poster.maker.art.design.R;

/**
 * Search bar of the Frames tab. Closed, it shows a hint; a tap opens it for typing. The search key
 * confirms the query and keeps it in the recent-search list, shown under the bar while open when
 * the suggestion count allows; back closes it.
 */
public class MaterialSearchBar extends LinearLayout implements BaseSuggestionAdapter.SuggestionListener {

    /**
     * Told when the bar opens for typing and when it closes again.
     */
    public interface SearchStateListener {
        void onSearchClosed();

        void onSearchOpened();
    }

    private final ImageView backButton;
    private final TextView hintText;
    private final EditText inputText;
    private final ImageView clearButton;
    private final RecyclerView suggestionList;
    private final SearchHistoryAdapter historyAdapter;
    private final GradientDrawable background = new GradientDrawable();
    private SearchStateListener stateListener;
    private SearchActionListener actionListener;
    /**
     * Read by confirmSearch and updateSuggestions. Zero or less both stops recording queries and
     * keeps the list hidden.
     */
    private int maxSuggestionCount = 3;
    /**
     * Whether the bar is open for typing. The guards in enableSearch and disableSearch turn
     * repeated calls into no-ops, so listeners hear each change only once.
     */
    private boolean searchEnabled;

    public MaterialSearchBar(Context context) {
        this(context, null);
    }

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 40 dp is the bar height and the square size of each button. 10 dp pads the icons inside
        // that square and, doubled, indents the hint.
        int size = Math.round(DisplayUtils.dpToPx(context, 40.0F));
        int padding = Math.round(DisplayUtils.dpToPx(context, 10.0F));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        background.setColor(0xFFFFFFFF);
        bar.setBackground(background);
        backButton = new ImageView(context);
        backButton.setImageResource(R.drawable.home_back);
        backButton.setPadding(padding, padding, padding, padding);
        backButton.setVisibility(GONE);
        backButton.setOnClickListener(v -> disableSearch());
        bar.addView(backButton, new LayoutParams(size, size));
        hintText = new TextView(context);
        hintText.setText(R.string.home_search_frames_hint);
        hintText.setTextColor(0xFF8A8F99);
        hintText.setGravity(Gravity.CENTER_VERTICAL);
        hintText.setPadding(padding * 2, 0, 0, 0);
        hintText.setOnClickListener(v -> enableSearch());
        // The hint and the input each take weight 1 with zero width, so whichever one is visible
        // fills the space between the two buttons.
        bar.addView(hintText, new LayoutParams(0, size, 1));
        inputText = new EditText(context);
        inputText.setBackground(null);
        inputText.setSingleLine(true);
        inputText.setHint(R.string.home_search_frames_hint);
        inputText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        inputText.setVisibility(GONE);
        // Any editor action confirms, not only search. Returning true marks the action as handled.
        inputText.setOnEditorActionListener((v, actionId, event) -> {
            confirmSearch();
            return true;
        });
        bar.addView(inputText, new LayoutParams(0, size, 1));
        clearButton = new ImageView(context);
        clearButton.setImageResource(R.drawable.home_delete);
        clearButton.setPadding(padding, padding, padding, padding);
        clearButton.setVisibility(GONE);
        // Clearing empties the field but leaves the bar open. The listener is told through
        // onButtonClicked, not onSearchConfirmed.
        clearButton.setOnClickListener(v -> {
            inputText.setText("");
            if (actionListener != null) {
                actionListener.onButtonClicked();
            }
        });
        bar.addView(clearButton, new LayoutParams(size, size));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The adapter reports row taps and delete taps back to this bar through the
        // SuggestionListener callbacks below.
        historyAdapter = new SearchHistoryAdapter(LayoutInflater.from(context), context);
        historyAdapter.setListener(this);
        suggestionList = new RecyclerView(context);
        suggestionList.setLayoutManager(new LinearLayoutManager(context));
        suggestionList.setAdapter(historyAdapter);
        suggestionList.setBackgroundColor(0xFFFFFFFF);
        suggestionList.setVisibility(GONE);
        addView(suggestionList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setChangeStateListener(SearchStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setOnSearchActionListener(SearchActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * 0 shows no recent searches at all.
     */
    public void setMaxSuggestionCount(int count) {
        // Both the local count and the adapter's cap change here. Visibility is recomputed at
        // once, so setting 0 while the bar is open hides the list immediately.
        maxSuggestionCount = count;
        historyAdapter.setMaxSize(count);
        updateSuggestions();
    }

    public void setRoundedSearchBarEnabled(boolean rounded) {
        // A 20 dp radius on a 40 dp tall bar gives pill-shaped ends; false gives square corners.
        background.setCornerRadius(rounded ? DisplayUtils.dpToPx(getContext(), 20.0F) : 0);
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    public void enableSearch() {
        if (searchEnabled) return;
        searchEnabled = true;
        hintText.setVisibility(GONE);
        backButton.setVisibility(VISIBLE);
        inputText.setVisibility(VISIBLE);
        clearButton.setVisibility(VISIBLE);
        inputText.requestFocus();
        updateSuggestions();
        if (stateListener != null) {
            stateListener.onSearchOpened();
        }
    }

    public void disableSearch() {
        if (!searchEnabled) return;
        searchEnabled = false;
        // The text is cleared on close, so the next open starts empty. The keyboard is hidden and
        // the list re-evaluated before the listener hears of the close.
        inputText.setText("");
        hintText.setVisibility(VISIBLE);
        backButton.setVisibility(GONE);
        inputText.setVisibility(GONE);
        clearButton.setVisibility(GONE);
        hideKeyboard();
        updateSuggestions();
        if (stateListener != null) {
            stateListener.onSearchClosed();
        }
    }

    private void confirmSearch() {
        CharSequence text = inputText.getText();
        // An empty query is still passed to the listener but is not recorded. With a count of 0,
        // nothing is recorded. For example, "cat" with count 3 is added to the history and then
        // confirmed.
        if (!TextUtils.isEmpty(text) && maxSuggestionCount > 0) {
            historyAdapter.addSuggestion(text.toString());
        }
        hideKeyboard();
        updateSuggestions();
        if (actionListener != null) {
            actionListener.onSearchConfirmed(text);
        }
    }

    private void updateSuggestions() {
        // The list shows only when all three conditions hold. For example, open with count 3 but
        // an empty history keeps it hidden.
        boolean show = searchEnabled && maxSuggestionCount > 0 && historyAdapter.getItemCount() > 0;
        suggestionList.setVisibility(show ? VISIBLE : GONE);
    }

    private void hideKeyboard() {
        // The keyboard is hidden through the input field's window token, since that field is the
        // one that took focus in enableSearch.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        }
    }

    @Override
    public void onItemClick(int position, View v) {
        // A tapped row's tag becomes the query, and the cursor moves to its end. It is then
        // confirmed as if typed, so it also goes through the history again.
        inputText.setText((String) v.getTag());
        inputText.setSelection(inputText.length());
        confirmSearch();
    }

    @Override
    public void onDeleteClick(int position, View v) {
        // The entry is removed by both position and tag. Visibility is then recomputed, so
        // deleting the last entry hides the list.
        historyAdapter.removeSuggestion(position, (String) v.getTag());
        updateSuggestions();
    }
}
