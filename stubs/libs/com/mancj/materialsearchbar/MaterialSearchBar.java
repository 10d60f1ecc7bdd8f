// Replacement for the MaterialSearchBar library: a search field whose keyboard search key confirms its text.
package com.mancj.materialsearchbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class MaterialSearchBar extends EditText {
    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHint("Search");
        setSingleLine();
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Only onSearchConfirmed is called here; the library also reports search opening or closing
     * and button taps.
     */
    public void setOnSearchActionListener(final OnSearchActionListener listener) {
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                listener.onSearchConfirmed(getText());
                return true;
            }
        });
    }

    public interface OnSearchActionListener {
        void onSearchStateChanged(boolean enabled);

        void onSearchConfirmed(CharSequence text);

        void onButtonClicked(int buttonCode);
    }
}
