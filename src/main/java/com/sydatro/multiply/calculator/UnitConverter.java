package com.sydatro.multiply.calculator;

import org.apache.commons.math3.fraction.BigFraction;

import java.util.Locale;
import java.util.Objects;

/**
 * Converts between the units of one quantity exactly. A subclass gives, for each unit, the scale
 * from its default unit: a scale (1, N) means one default unit is 1/N of that unit.
 */
abstract class UnitConverter {

    abstract Unit[] getUnits();

    protected abstract BigFraction getScale(ConversionKey key);

    protected abstract Unit getDefaultUnit();

    /** The unit that has this alias, whatever its case, or null. */
    Unit findUnit(String alias) {
        String wanted = alias.trim().toLowerCase(Locale.US);
        for (Unit unit : getUnits()) {
            for (String candidate : unit.getAliases()) {
                if (candidate.equals(wanted)) {
                    return unit;
                }
            }
        }
        return null;
    }

    BigFraction convert(BigFraction value, Unit from, Unit to) {
        return value.divide(scaleOf(from)).multiply(scaleOf(to));
    }

    private BigFraction scaleOf(Unit unit) {
        if (unit == getDefaultUnit()) {
            return BigFraction.ONE;
        }
        return getScale(new ConversionKey(getDefaultUnit(), unit));
    }

    interface Unit {
        String[] getAliases();

        /** The name a result is told in; an enum of units has it already. */
        String name();
    }

    static final class ConversionKey {
        final Unit from;
        final Unit to;

        ConversionKey(Unit from, Unit to) {
            this.from = from;
            this.to = to;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof ConversionKey)) {
                return false;
            }
            ConversionKey key = (ConversionKey) other;
            return from == key.from && to == key.to;
        }

        @Override
        public int hashCode() {
            return Objects.hash(from, to);
        }
    }
}
