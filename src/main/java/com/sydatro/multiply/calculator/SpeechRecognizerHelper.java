/*
 * Drives a speech session and turns its text into a result. startListening creates the recognizer
 * once, the RecognitionListener callbacks report state to the SpeechListener, and onResults tries
 * each heard alternative through compute. compute either parses a sum by recursive descent (sum,
 * product and factor share a position cursor) or matches a unit conversion. Arithmetic stays exact
 * in BigFraction and is rounded only by format. Each success sets lastResult, and a later sum that
 * starts with an operator goes on from it.
 */
package com.sydatro.multiply.calculator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import org.apache.commons.math3.fraction.BigFraction;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens through the platform's SpeechRecognizer and turns what was said into a result: a sum
 * and its value in calculator mode ("12 + 30 × 2 = 72"), a time conversion in converter mode
 * ("90 MINUTES = 1.5 HOURS"). A phrase it cannot compute is reported as ERROR_NO_MATCH.
 */
public class SpeechRecognizerHelper implements RecognitionListener {
    /**
     * Group 1 is a number such as 12, 1.5 or .5, group 2 a word, group 3 an operator sign, and
     * group 4 any other character, which makes the phrase not a sum.
     */
    private static final Pattern TOKEN =
            Pattern.compile("(\\d+(?:\\.\\d+)?|\\.\\d+)|([a-z]+)|([-+*/×÷%])|(\\S)");
    /**
     * "90 minutes to hours" gives 90, minutes and hours; the lazy middle group ends at the first "
     * to " or " in ".
     */
    private static final Pattern CONVERSION = Pattern.compile("(\\S+)\\s+(.+?)\\s+(?:to|in)\\s+(.+)");

    /** The value of the last result, which a phrase starting with an operator goes on from. */
    public String lastResult;

    private final Activity activity;
    private final SpeechListener listener;
    private final boolean calculator;
    private final TimeUnitConverter timeConverter;
    private SpeechRecognizer recognizer;

    public SpeechRecognizerHelper(Activity activity, SpeechListener listener, boolean calculator) {
        this.activity = activity;
        this.listener = listener;
        this.calculator = calculator;
        // Only converter mode has a TimeUnitConverter, and compute sends a phrase to convert only
        // in that mode, so the null is never reached.
        this.timeConverter = calculator ? null : new TimeUnitConverter(activity);
    }

    public void startListening() {
        // The recognizer is created on first use and kept, so later sessions reuse it with this
        // object as its listener.
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
            recognizer.setRecognitionListener(this);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The operator and unit words are English.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        recognizer.startListening(intent);
        listener.onStateChanged(SpeechListener.RecognizerState.LISTENING);
    }

    public void stopListening() {
        if (recognizer != null) {
            recognizer.stopListening();
        }
        listener.onStateChanged(SpeechListener.RecognizerState.PROCESSING);
    }

    public void cancel() {
        if (recognizer != null) {
            recognizer.cancel();
        }
    }

    /** The result text for a phrase; throws IllegalArgumentException, with the reason, when none. */
    String compute(String phrase) {
        // Commas are removed only between digits, so "1,250" becomes 1250, while "3, 4" keeps its
        // comma and later fails as a stray character.
        String text = phrase.toLowerCase(Locale.US).trim().replaceAll("(?<=\\d),(?=\\d)", "");
        return calculator ? calculate(text) : convert(text);
    }

    private String calculate(String text) {
        // The two-word operators are replaced before tokenizing, since "by" on its own is not a
        // known word.
        text = text.replace("multiplied by", "*").replace("divided by", "/");
        List<String> tokens = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(text);
        while (matcher.find()) {
            // A word maps to its operator, a sign keeps its ASCII form, a number stays as spoken,
            // and anything else throws through notASum.
            tokens.add(matcher.group(2) != null ? operatorWord(matcher.group(2), text)
                    : matcher.group(3) != null ? operatorSymbol(matcher.group(3))
                    : matcher.group(1) != null ? matcher.group(1) : notASum(text));
        }
        if (tokens.isEmpty()) {
            notASum(text);
        }
        // A first operator continues from the last result: after 72, "plus 8" becomes 72 + 8 = 80,
        // and "-5" means 72 minus 5, not negative five.
        if ("+-*/%".contains(tokens.get(0))) {
            if (lastResult == null) {
                throw new IllegalArgumentException("No result to go on from: say a number first");
            }
            tokens.add(0, lastResult);
        }
        // A one-element array serves as the read position that sum, product and factor share and
        // advance.
        int[] position = {0};
        BigFraction value = sum(tokens, position, text);
        // Tokens left after the sum mean that two numbers stood side by side, as in "2 3".
        if (position[0] < tokens.size()) {
            notASum(text);
        }
        // lastResult changes only here, after the whole phrase has parsed, so an alternative that
        // fails leaves it as it was.
        lastResult = format(value);
        return display(tokens) + " = " + lastResult;
    }

    private static String operatorWord(String word, String text) {
        switch (word) {
            case "plus":
                return "+";
            case "minus":
                return "-";
            case "x":
            case "times":
                return "*";
            case "over":
                return "/";
            case "percent":
                return "%";
            case "of":
                return "of";
            default:
                return notASum(text);
        }
    }

    private static String operatorSymbol(String symbol) {
        return symbol.equals("×") ? "*" : symbol.equals("÷") ? "/" : symbol;
    }

    /**
     * Declared to return String so it fits in the ternaries and returns above, but it always
     * throws.
     */
    private static String notASum(String text) {
        throw new IllegalArgumentException("Not a sum: " + text);
    }

    /** Terms joined by + and -, which bind last. */
    private static BigFraction sum(List<String> tokens, int[] position, String text) {
        // Each term is a whole product, so × binds first: "12 + 30 × 2" reads 12, then the product
        // 30 × 2 = 60, giving 72.
        BigFraction value = product(tokens, position, text);
        while (position[0] < tokens.size() && "+-".contains(tokens.get(position[0]))) {
            String operator = tokens.get(position[0]++);
            BigFraction term = product(tokens, position, text);
            value = operator.equals("+") ? value.add(term) : value.subtract(term);
        }
        return value;
    }

    /** Factors joined by ×, ÷ and the "of" that follows a percent. */
    private static BigFraction product(List<String> tokens, int[] position, String text) {
        BigFraction value = factor(tokens, position, text);
        while (position[0] < tokens.size()) {
            String operator = tokens.get(position[0]);
            // "of" is accepted only right after a percent: "50% of 80" multiplies 0.5 by 80 for
            // 40, while "5 of 8" is rejected.
            if (operator.equals("of") && !tokens.get(position[0] - 1).equals("%")) {
                notASum(text);
            }
            // The substring test accepts *, / and of; any other token ends the product and returns
            // control to sum.
            if (!"*/of".contains(operator)) {
                break;
            }
            position[0]++;
            BigFraction factor = factor(tokens, position, text);
            if (operator.equals("/")) {
                if (factor.equals(BigFraction.ZERO)) {
                    throw new IllegalArgumentException("Can't divide by zero");
                }
                value = value.divide(factor);
            } else {
                value = value.multiply(factor);
            }
        }
        return value;
    }

    /** A number, and a hundredth of it for each percent after it. */
    private static BigFraction factor(List<String> tokens, int[] position, String text) {
        // The token has to end in a digit. That accepts 12, .5 and a negative lastResult such as
        // -3, and rejects an operator, "of", or a phrase that ends early, as in "5 +".
        if (position[0] >= tokens.size() || !Character.isDigit(tokens.get(position[0]).charAt(
                tokens.get(position[0]).length() - 1))) {
            notASum(text);
        }
        BigFraction value = fraction(tokens.get(position[0]++));
        while (position[0] < tokens.size() && tokens.get(position[0]).equals("%")) {
            // Each percent divides by 100 again, so "5%%" is 0.0005.
            value = value.divide(100);
            position[0]++;
        }
        return value;
    }

    private static String display(List<String> tokens) {
        StringBuilder text = new StringBuilder();
        for (String token : tokens) {
            // No space goes before a percent, so the display reads "50% of 80".
            if (!token.equals("%") && text.length() > 0) {
                text.append(' ');
            }
            text.append(token.equals("*") ? "×" : token.equals("/") ? "÷" : token);
        }
        return text.toString();
    }

    private String convert(String text) {
        Matcher matcher = CONVERSION.matcher(text);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Say a number, a unit, \"to\" and a unit: " + text);
        }
        BigFraction value;
        try {
            // The first word may be any non-space text, so text that BigDecimal cannot parse is
            // reported as not a number.
            value = fraction(matcher.group(1));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a number: " + matcher.group(1));
        }
        UnitConverter.Unit from = findUnit(matcher.group(2));
        UnitConverter.Unit to = findUnit(matcher.group(3));
        // The converter divides by the source unit's scale and multiplies by the target unit's,
        // all in fractions.
        lastResult = format(timeConverter.convert(value, from, to));
        return format(value) + " " + from.name() + " = " + lastResult + " " + to.name();
    }

    private UnitConverter.Unit findUnit(String alias) {
        UnitConverter.Unit unit = timeConverter.findUnit(alias);
        if (unit == null) {
            throw new IllegalArgumentException("Unknown unit: " + alias);
        }
        return unit;
    }

    private static BigFraction fraction(String number) {
        BigDecimal decimal = new BigDecimal(number);
        // A decimal with no fraction digits becomes an integer; otherwise it becomes its digits
        // over a power of ten, so 1.25 is exactly 125/100, with no binary rounding.
        if (decimal.scale() <= 0) {
            return new BigFraction(decimal.toBigIntegerExact());
        }
        return new BigFraction(decimal.unscaledValue(), BigDecimal.TEN.pow(decimal.scale()).toBigInteger());
    }

    /** At most ten decimals, with no trailing zeros. */
    private static String format(BigFraction value) {
        // 1/3 gives 0.3333333333; stripping zeros turns 1.50 into 1.5, and toPlainString prints a
        // stripped 100 (1E+2) as 100.
        return value.bigDecimalValue(10, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String errorMessage(int error) {
        switch (error) {
            case SpeechRecognizer.ERROR_NO_MATCH:
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return "Nothing was recognized, please try again";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return "Microphone permission is needed";
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return "Speech recognition needs a network connection";
            default:
                return "Speech recognition failed (error " + error + ")";
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        listener.onStateChanged(SpeechListener.RecognizerState.PROCESSING);
    }

    @Override
    public void onError(int error) {
        // IDLE is reported first, so the screen leaves the listening state before it shows the
        // error.
        listener.onStateChanged(SpeechListener.RecognizerState.IDLE);
        listener.onSpeechError(error, errorMessage(error));
    }

    /** The first alternative that computes is the result; the first one's reason if none does. */
    @Override
    public void onResults(Bundle results) {
        listener.onStateChanged(SpeechListener.RecognizerState.IDLE);
        List<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        String reason = null;
        if (matches != null) {
            for (String phrase : matches) {
                String result;
                try {
                    result = compute(phrase);
                } catch (IllegalArgumentException e) {
                    reason = reason != null ? reason : e.getMessage();
                    continue;
                }
                listener.onSpeechResult(result, true);
                return;
            }
        }
        // When there are no alternatives at all, the generic no-match message is used.
        listener.onSpeechError(SpeechRecognizer.ERROR_NO_MATCH,
                reason != null ? reason : errorMessage(SpeechRecognizer.ERROR_NO_MATCH));
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
