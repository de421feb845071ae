/*
 * Holds one saved note as strings, in the column order HistoryDatabase reads: id, speech text,
 * note text, language, country, timestamp. It has getters only, so a record never changes after it
 * is built.
 */
package app.speech.core.model;

/**
 * One saved speech note, a row of tbl_records.
 */
public class HistoryRecord {
    private String id = "";
    private String speechText = "";
    private String noteText = "";
    private String language = "";
    private String country = "";
    private String timestamp = "";

    /**
     * Every field starts as the empty string, so this builds the empty record that
     * HistoryDatabase.getRecord returns when no row has the id.
     */
    public HistoryRecord() {
    }

    public HistoryRecord(String id, String speechText, String noteText, String language,
                         String country, String timestamp) {
        this.id = id;
        this.speechText = speechText;
        this.noteText = noteText;
        this.language = language;
        this.country = country;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public String getSpeechText() {
        return speechText;
    }

    public String getNoteText() {
        return noteText;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
