package app.speech.notes.model;

/**
 * A speech language of the language list: its name, as the spinner shows it, and its codes.
 */
public class Language {
    private String languageName;
    private String languageCode;
    private String countryCode;

    public String getLanguageCode() {
        return languageCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String toString() {
        return languageName;
    }
}
