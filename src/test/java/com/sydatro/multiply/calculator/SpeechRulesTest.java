/*
 * Plain JUnit tests of the phrase rules behind the voice screens, run without Robolectric.
 * SpeechRecognizerHelper.compute turns a phrase into a line such as "a + b = c", in calculator
 * mode when built with true and in time-unit mode when built with false. TimeUnitConverter handles
 * unit lookup and exact fraction arithmetic. Each helper keeps its last result between calls, so
 * the order of compute calls within a test matters. A refused phrase throws
 * IllegalArgumentException carrying the message the screens show.
 */
package com.sydatro.multiply.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sydatro.multiply.calculator.TimeUnitConverter.TimeUnit;

import org.apache.commons.math3.fraction.BigFraction;
import org.junit.Test;

public class SpeechRulesTest {
    /**
     * JUnit builds these fields anew for each test method, so no test sees another test's last
     * result.
     */
    private final SpeechRecognizerHelper calculator = new SpeechRecognizerHelper(null, null, true);
    private final SpeechRecognizerHelper converter = new SpeechRecognizerHelper(null, null, false);

    private static void assertRefused(SpeechRecognizerHelper helper, String phrase, String reason) {
        try {
            // If compute returns, fail reports what it produced; the AssertionError is not caught
            // below, so the test fails.
            fail("computed " + helper.compute(phrase));
        } catch (IllegalArgumentException e) {
            assertEquals(reason, e.getMessage());
        }
    }

    @Test
    public void timesAndDivisionBindBeforePlusAndMinusAndEachGoesLeftToRight() {
        // The product 3 × 4 = 12 is worked out first, then 2 + 12 = 14.
        assertEquals("2 + 3 × 4 = 14", calculator.compute("2 plus 3 times 4"));
        // Evaluated left to right: (10 - 4) - 3 = 3, not 10 - (4 - 3) = 9.
        assertEquals("10 - 4 - 3 = 3", calculator.compute("10 minus 4 minus 3"));
        assertEquals("8 ÷ 4 ÷ 2 = 1", calculator.compute("8 divided by 4 over 2"));
        // Results that do not end are rounded to ten decimals (1/7 shows as 0.1428571429 below),
        // and trailing zeros are dropped, as in 1.5.
        assertEquals("1 ÷ 3 = 0.3333333333", calculator.compute("1 / 3"));
    }

    @Test
    public void operatorsAreTakenAsWordsOrSymbols() {
        for (String phrase : new String[]{"6 times 7", "6 x 7", "6x7", "6 × 7", "6 * 7", "6 Multiplied by 7"}) {
            assertEquals("6 × 7 = 42", calculator.compute(phrase));
        }
        assertEquals("84 ÷ 2 = 42", calculator.compute("84 ÷ 2"));
        // The thousands comma is removed before parsing, so "1,000" reads as 1000.
        assertEquals("1000 + 2.5 = 1002.5", calculator.compute("1,000 + 2.5"));
    }

    @Test
    public void aPercentIsAHundredthAndOfMultipliesIt() {
        assertEquals("20% of 50 = 10", calculator.compute("20 percent of 50"));
        // A lone percent is a hundredth of its own number: 10% is 0.1, so 200 + 0.1 = 200.1, not
        // 220.
        assertEquals("200 + 10% = 200.1", calculator.compute("200 plus 10 %"));
        // "of" is accepted only after a percent.
        assertRefused(calculator, "20 of 50", "Not a sum: 20 of 50");
    }

    @Test
    public void aPhraseStartingWithAnOperatorGoesOnFromTheLastResult() {
        assertRefused(calculator, "times 2", "No result to go on from: say a number first");
        calculator.compute("5 minus 8");
        // The previous result, -3, takes the place of the missing first number: -3 × 2 = -6, and
        // then -6% = -0.06.
        assertEquals("-3 × 2 = -6", calculator.compute("times 2"));
        assertEquals("-6% = -0.06", calculator.compute("percent"));
    }

    @Test
    public void whatIsNotASumIsRefusedAndKeepsTheLastResult() {
        calculator.compute("7");
        assertRefused(calculator, "hello there", "Not a sum: hello there");
        assertRefused(calculator, "5 plus", "Not a sum: 5 plus");
        assertRefused(calculator, "5 6", "Not a sum: 5 6");
        assertRefused(calculator, "7 divided by 0", "Can't divide by zero");
        // After four refusals, lastResult is still the "7" from the first call, so each refused
        // phrase left it unchanged.
        assertEquals("7", calculator.lastResult);
    }

    @Test
    public void unitsAreFoundByAnyAliasAndConvertedThroughMicroseconds() {
        // Both units are converted through microseconds: 90 minutes is 5,400,000,000 µs and an
        // hour is 3,600,000,000 µs, which gives 1.5.
        assertEquals("90 MINUTES = 1.5 HOURS", converter.compute("90 minutes to hours"));
        assertEquals("1 HOURS = 3600000000 MICROSECONDS", converter.compute("1 Hour in microseconds"));
        // A year counts as 365 days here: 730 / 2 = 365.
        assertEquals("2 YEARS = 730 DAYS", converter.compute("2 years to days"));
        assertEquals("1 DAYS = 0.1428571429 WEEKS", converter.compute("1 day to weeks"));
        assertRefused(converter, "5 parsecs to hours", "Unknown unit: parsecs");
        assertRefused(converter, "five minutes to hours", "Not a number: five");
        assertRefused(converter, "90 minutes", "Say a number, a unit, \"to\" and a unit: 90 minutes");
        // findUnit returns null for a name it does not know rather than throwing.
        assertNull(new TimeUnitConverter(null).findUnit("fortnight"));
    }

    @Test
    public void conversionsAreExactFractions() {
        TimeUnitConverter units = new TimeUnitConverter(null);
        BigFraction weeks = units.convert(BigFraction.ONE, TimeUnit.DAYS, TimeUnit.WEEKS);
        // Fractions stay exact, so converting 1/7 week back gives exactly one day with no rounding
        // loss.
        assertEquals(new BigFraction(1, 7), weeks);
        assertEquals(BigFraction.ONE, units.convert(weeks, TimeUnit.WEEKS, TimeUnit.DAYS));
        assertEquals(new BigFraction(1, 1000), units.convert(BigFraction.ONE, TimeUnit.MICROSECONDS, TimeUnit.MILLISECONDS));
    }
}
