package app.speech.notes.model;

import java.util.ArrayList;

/**
 * The language list as JSON gives it; a list with no languages reads as empty.
 */
public class LanguageList {
    private ArrayList<Language> languages = new ArrayList<>();

    public ArrayList<Language> getLanguages() {
        return languages;
    }
}
