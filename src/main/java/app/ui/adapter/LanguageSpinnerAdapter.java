package app.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import app.speech.notes.model.Language;

import java.util.List;

/**
 * Shows each language by its name in the given item layout, a TextView.
 */
public class LanguageSpinnerAdapter extends ArrayAdapter<Language> {
    public LanguageSpinnerAdapter(Context context, int resource, List<Language> languages) {
        super(context, resource, languages);
    }
}
